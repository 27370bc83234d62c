/**
 * Shows a scrolling Board as a menu in one of two modes, chosen by menuType: category choice or
 * high scores. The canvas calls load when the scene is pushed and not yet shown, then begin, which
 * starts the loop. Key codes from GameCanvas arrive in handleKey, which sets a held direction.
 * advance then keeps moving the board each tick until the matching release code clears it. init
 * releases the scene through GameCanvas.destroyScreen, so the next push reloads it.
 */
public final class ListScreen extends Scene {

	public Board board;

	public byte direction;

	//type of selection menu
	public byte menuType		= 0;
	/** Menu types */
	final static int MODE_CHOOSE_CAT 	= 4, MODE_HIGH_SCORES = 6;

	
	public ListScreen() {
		board = new Board((byte) 0);
	}
	
	public final boolean enter() {
		layoutHUD();
		//set board delay
		board.delay = 10;
		initHS();
		return true;
	}

	/**
	 * High scores leave 15 px below the board for the bar drawn in update, and other modes leave
	 * 19. Only modes 4 and 6 set labels; any other menuType sets bounds alone.
	 */
	public final boolean load() {
		if(menuType==MODE_HIGH_SCORES){
			board.setBounds(Layout.contentX,
					Layout.contentY,
					Layout.contentWidth,
					Layout.contentHeight-15);
		} else {
			board.setBounds(Layout.contentX,
					Layout.contentY,
					Layout.contentWidth,
					Layout.contentHeight-11-8);
		}

		switch (menuType) {
		case MODE_CHOOSE_CAT:
			board.clearHighlight();
			board.select(107);
			setHudState(108);
			setTopLabelById(110);
			setBottomLabelById(111);
			break;
		case MODE_HIGH_SCORES:
			setTopLabel("");
			setBottomLabel("Back");
			break;
		}
		
		//reset direction move to 0			
		this.direction = 0;	

		return true;
	}
	
	public final void unload() {
		clearLabels();
		board.retreat();
	}

	public final void begin() {
		//begin animation trigger
		startLoop(100);
	}

	public final void init() {
		GameCanvas.destroyScreen(this);		
		stopLoop();
	}
	
	public final void dispose() {
		direction = 0;
		stopLoop();
	}
	
	/**
	 * Codes 13 and 14 are up and down presses, 20 and 21 their releases, 17 and 18 fire and left
	 * soft key, 19 right soft key. Returns false only for unlisted codes.
	 */
	public final boolean handleKey(int key) {
		boolean update = true;
		switch (key) {
		
		case 13:
			direction = -1;
			if (board.moveLeft()) {
				needsRepaint = true;
			}
			break;
			
		case 14:
			direction = 1;
			if (board.moveRight()) {
				needsRepaint = true;
			}
			break;
			
		case 17:
		case 18:
			if(this.menuType == MODE_HIGH_SCORES){
				break;
			}
			selectItem();
			break;
			
		case 19:
			if(this.menuType == MODE_HIGH_SCORES){
				JeopardyApplet.highScoresShown = false;
				canvas.popScreen();
			}
			break;
		case 11:
			System.out.println("Toggle info");
			JeopardyApplet.game.toggleInfo();
			break;
			
		// Clears only a matching direction: pressing down, then releasing up, keeps direction at
		// 1.
		case 20:
			if (direction < 0) {
				direction = 0;
			}
			break;
			
		case 21:
			if (direction > 0) {
				direction = 0;
			}
			break;

		default:
			update = false;
			break;
		}
		return update;
	}
	
	public final void advance() {
		if (direction != 0) {
			if (direction > 0) {
				if (board.moveRight()) {
					needsRepaint = true;
				}
			} else if (direction < 0) {
				if (board.moveLeft()) {
					needsRepaint = true;
				}
			}
		}
		
		if (board.update()) {
			needsRepaint = true;
		}	
	}
	
	public final void update() {	

		//reset screen
		JeopardyApplet.game.clearScreen();
		//redraw all components
		board.load();

		int[] coords = new int[4];
		coords[0] = 0;
		coords[1] = Layout.screenHeight - 15;
		coords[2] = Layout.screenWidth;
		coords[3] = 15;
		canvas.fillRectangle(coords, 0xF2D95);
		//draw info box
		infoPanel.draw();
		//draw hint box
		hintPanel.draw();
		
	}
	
	/**
	 * pushScreen calls init on this scene and pops it before showing nextScreen.
	 */
	private void selectItem(){
		switch(this.menuType){
			case MODE_CHOOSE_CAT:
				JeopardyApplet.game.mode = 1;
				canvas.pushScreen(JeopardyApplet.game.nextScreen);
				break;
		}
	}
	
	
	
	public final void setSelected(int section) {
		board.select(section);
	}

	public final void setHighlight(boolean state) {
		if (state) {
			board.highlight();
		} else {
			board.clearHighlight();
		}
	}
}
