/*
 * Runs one quiz game, for one human alone or against two computer opponents, as a state machine
 * held in the state field. tick() first turns the key flags of the current frame into moves of
 * that machine, then advances timers, opponent logic and animations, while refreshScreen() paints
 * the widgets that the same state selects. loadScreen() runs the setup steps, and step 9 either
 * restores a saved game or creates the players and the first round; createPlayers and that step
 * read playerMode, skill and restoreSnapshot, which newGame sets. A round goes from the board
 * picture, through the cell fill and the category slide, to choosing, growing the cell, reading
 * the clue, answering and showing the result; when turnsLeft reaches zero nextTurn moves on to the
 * second round and then the final. cursorColumn and cursorRow pick the category and clue for every
 * text getter at the bottom, so most methods depend on them being set first.
 */
import javax.microedition.lcdui.Image;

public final class JeopardyGameScreen extends ScreenBase{

	/**
	 * Values of state. tick and refreshScreen switch on them in several places, and many cases
	 * share handling, so a new value has to be added to each of those switches.
	 */
	static final byte STATE_SHOW_BOARD = 0; // board picture before the round starts
	static final byte STATE_FILL_BOARD = 1; // clue cells appear one by one

	static final byte STATE_CATEGORY_SLIDE = 2; // category names slide past
	static final byte STATE_CHOOSE_QUESTION = 3; // player chooses the clue

	static final byte STATE_GROW_CELL = 4; // selected cell grows into the clue box
	static final byte STATE_DAILY_DOUBLE = 5; // daily double picture
	static final byte STATE_OPPONENT_WAGER = 6; // an opponent's wager is shown

	static final byte STATE_WAGER = 7; // player enters the wager
	static final byte STATE_CLUE = 8; // clue text while the timer runs
	static final byte STATE_PICK_ANSWER = 9; // player picks an answer

	static final byte STATE_OPPONENT_ANSWERS = 10; // an opponent is answering
	static final byte STATE_WAIT_ANSWER = 11; // the clue text again while the player answers
	static final byte STATE_WRONG_ANSWER = 12; // wrong answer, the others may still answer

	static final byte STATE_SHOW_ANSWER = 13; // result of the clue
	static final byte STATE_DROPOUTS = 14; // opponents that dropped out
	static final byte STATE_OPPONENT_FINAL = 15; // an opponent's final answer
	static final byte STATE_SHOW_RESULT = 16; // result of the game

	static final byte STATE_GROW_DAILY_DOUBLE = 17; // selected daily double cell grows

	static final byte STATE_GROW_DAILY_DOUBLE_PICTURE = 18; // the daily double picture grows to the full screen

	/**
	 * Values of roundStage. The categories array holds three categories per normal round and one
	 * for the final: indices 0-2, 3-5 and 6, as getCategoryIndex maps them.
	 */
	static final byte ROUND_FIRST = 0;
	static final byte ROUND_SECOND = 1;
	static final byte ROUND_FINAL = 2;
	
	/**
	 * Values of playerMode; createPlayers turns PLAYERS_ONE into playerCount 1 and PLAYERS_THREE
	 * into 3.
	 */
	static final byte PLAYERS_ONE = 0;
	static final byte PLAYERS_THREE = 1;

	/**
	 * Ticks between two steps of the answer clock. The check runs before frameTimer++, so a step
	 * fires every 17 ticks (51 in the final); each step hides two of the nine strip sprites (2, 4,
	 * 6, 8, 9), and the sixth step finds revealedCount at 9 and times the answer out, about 102
	 * ticks in a normal round.
	 */
	static final int ANSWER_CLOCK_TICKS = 16;
	static final int ANSWER_CLOCK_TICKS_FINAL = 50;

	/**
	 * Tick counter of the category slide; pause resets it and it restarts after each slide.
	 */
	public byte timer;
	
	/**
	 * During the category slide, the index of the category shown in the left box, counted up from
	 * 0 by tick after each slide.
	 */
	public byte round;
	/**
	 * Sprites hidden so far by the clue countdown; delay counts the ticks between its steps.
	 */
	public byte hiddenCount;
	public byte delay;
	/**
	 * Sprites hidden so far by the answer clock; frameTimer counts the ticks between its steps.
	 */
	public byte revealedCount;
	public byte frameTimer;
	/**
	 * Ticks the board or daily double picture has been on screen; tick moves on after 21 ticks, or
	 * 31 in the final.
	 */
	public byte wait;
	/**
	 * Generic countdown set by setDuration: elapsed counts up to duration, and a duration of 0
	 * means no countdown is running.
	 */
	public byte elapsed;
	public int duration;
	
	/**
	 * While true, tick sends every key to the pause menu and skips all timers, opponent logic and
	 * animations.
	 */
	public boolean menuOpen;

	/**
	 * Badge chosen in single-player clues: 1 is the right badge (answer), 0 the left one (pass);
	 * pause sets it to -1.
	 */
	public byte badgeChoice = 1;

	/**
	 * Set once the first clue of a game has been counted by showQuestionText.
	 */
	public boolean statsRecorded;

	/**
	 * tier is the rating of this game from tierForScore and lastRating the one stored before it;
	 * both lie in 0-10 and appendRating draws them.
	 */
	public byte tier;
	public byte lastRating;
	/**
	 * Step of the focus rectangle animation: -1 when idle, 0 to 6 while growing, and above 6
	 * animateRect ends the animation.
	 */
	public short slideStep = -1;

	/**
	 * Together with cellCol, the order in which the fill animation reveals the 15 board cells;
	 * each pair of a category 0-2 and a value row 0-4 appears exactly once, so revealNextCell
	 * fills the whole board in 15 calls.
	 */
	public byte[] cellRow = {0, 0, 1, 1, 2, 2, 0, 0, 0, 1, 2, 1, 1, 2, 2};

	public byte[] cellCol = {1, 3, 2, 4, 2, 3, 0, 2, 4, 0, 4, 3, 1, 0, 1};

	/**
	 * Next index into cellRow and cellCol for revealNextCell.
	 */
	public byte cellIndex;

	/**
	 * Wager being typed, or the one an opponent rolled; confirmWager and startClue copy it into
	 * clueValue.
	 */
	public int wager;
	/**
	 * When true, the next digit key starts a new number instead of appending to the shown one, so
	 * the preset minimum is overwritten by typing.
	 */
	public boolean replaceWagerOnDigit;

	/**
	 * Segment index of the wager line in wagerPanel's text; the minimum line is wagerLine+1 and
	 * the maximum line lastWagerLine, which bound the wager cursor in tick.
	 */
	public int wagerLine;
	public int lastWagerLine;

	public Panel headerPanel = new Panel();

	public Panel cluePanel = new Panel();

	public Panel questionPanel = new Panel();

	public TextPanel categoryTitle = new TextPanel((byte) 2);
	public TextPanel answerPanel = new TextPanel((byte) 0);
	public TextPanel choicePanel = new TextPanel((byte) 0);

	public TextPanel clockPanel = new TextPanel((byte) 0);
	public TextPanel choiceList = new TextPanel((byte) 1);

	public TextPanel wagerPanel = new TextPanel((byte) 1);

	/**
	 * cellLayer shows the clue tiles, and highlightLayer sits under them with 1 on the cursor
	 * cell. In both grids -1 marks a cell that is empty or already played, and the cursor searches
	 * skip such cells.
	 */
	public TileGrid cellLayer = new TileGrid();
	public TileGrid highlightLayer = new TileGrid();

	public TextPanel leftScoreBox = new TextPanel((byte) 0);
	public TextPanel rightScoreBox = new TextPanel((byte) 0);
	/**
	 * Holds the title strip sprite and the nine countdown sprites created by initBoard.
	 */
	public TileGrid overlayLayer = new TileGrid();

	public Panel dividerPanel = new Panel();

	/**
	 * The two selectable badges of a single-player clue; layoutBadges places them and the fill
	 * colour shows which is chosen.
	 */
	public TextPanel leftBadge = new TextPanel((byte) 0);
	public TextPanel rightBadge = new TextPanel((byte) 0);

	/**
	 * Backdrop panels above and below the category cards; the right pair starts one screen width
	 * to the right and slides in with the cards.
	 */
	public Panel topLeftPanel = new Panel(), bottomLeftPanel = new Panel(), topRightPanel = new Panel(), bottomRightPanel = new Panel();

	/* Geometry used by drawing functions */
	public int headerRect[] = new int[4];

	/**
	 * Endpoints of the line drawn under the clock while answering; [1] and [3] hold the same y, so
	 * it is a horizontal line across the screen.
	 */
	public int clueRect[] = new int[4];

	/**
	 * Bounds of the chosen board cell, the start of the grow animation.
	 */
	public int cellRect[] = new int[4];

	/**
	 * The full screen above the 14-pixel soft-key strip, the end point of the grow animations.
	 */
	public int currentRect[] = new int[4];

	/**
	 * Rectangle drawn by drawFocusRect; animateRect moves it, and resetRect sets it to
	 * currentRect.
	 */
	public int fromRect[] = new int[4];

	/**
	 * Copy of the question panel bounds from setup step 4; setupRound later moves questionPanel
	 * but does not update this copy.
	 */
	public int targetRect[] = new int[4];

	/**
	 * Left category card of the slide, 165 wide and centred, leaving 43 pixels above and below to
	 * match the backdrop panels; rightRect is the same card one screen width to the right.
	 */
	public int leftRect[] = new int[4];

	public int rightRect[] = new int[4];

	/**
	 * Outer box of the pause menu and the separator line under its header.
	 */
	public int menuBounds[] = new int[4];

	public int menuItemBounds[] = new int[4];

	/**
	 * players holds playerCount boards, index 0 the human; the opponents' listeners act for them.
	 */
	public TileGrid playerLayer;
	public Board players[];
	public int playerCount;

	public Image selectorImage, selectorHighlight, backdropImage;

	public SpriteFrame titleSprite;
	/**
	 * Countdown strip under the board; hiding them one pair at a time shows the time left for a
	 * clue or an answer.
	 */
	public SpriteFrame cellSprites[] = new SpriteFrame[9];

	/**
	 * For moveCursorHorizontal, row r of this table is the chain of value rows tried when the
	 * current row has no open cell in the chosen direction. Starting in row 2 the chain is 2, 1,
	 * 3, 0, 4 and then -1 ends it, so the nearest rows are tried first and each row once.
	 */
	public byte[][] moveTable = new byte[][]{{1, 2, 3, 4, -1}, {2, 0, 3, 4, -1}, {4, 3, 1, 0, -1},
			{-1, 0, 4, 2, 1}, {-1, 0, 1, 2, 3}};

	/* Pause menu widgets */
	public TextPanel menuPanel = new TextPanel((byte) 1);
	public TextPanel menuHeader = new TextPanel((byte) 0);
	public TileGrid menuLayer;
	public Image menuImageA, menuImageB;
	public SpriteFrame menuItemA, menuItemB;
	
	/**
	 * -1 when nothing is pending; isPending and stopTicking read it.
	 */
	public short pendingId = -1;

	public byte state;
	public byte roundStage;
	public byte playerMode;

	/**
	 * Set when the game was saved before leaving for the help page, so setup step 9 restores it
	 * and reopens the pause menu.
	 */
	public boolean restoreSnapshot;
	public boolean reopenPauseMenu;
	public byte skill;

	/**
	 * Index of the player who holds the turn; 0 is the human, and opponent-only paths check for
	 * non-zero.
	 */
	public int currentPlayer;

	/**
	 * Last player to answer a normal clue correctly; control of the board returns to this player
	 * after a clue nobody solved.
	 */
	public int lastPlayer;

	/**
	 * Set when an opponent drops out with a score of zero or less; such a player is no longer
	 * painted or asked in the final.
	 */
	public boolean player1Out;
	public boolean player2Out;
	/**
	 * Points won or lost on the current clue: (row+1) times 200 or 400 in normal clues, or the
	 * wager for daily doubles and the final.
	 */
	public int clueValue;

	public int cursorColumn, cursorRow;

	/**
	 * Returns the board of player idx, where 0 is the human.
	 */
	final public Board getPlayer(final int idx) {
		return players[idx];
	}

	/**
	 * Seven categories: 0-2 for the first round, 3-5 for the second and 6 for the final.
	 */
	public QuestionSet categories[] = new QuestionSet[7];

	/**
	 * Clues still to be played in the current round; beginClue takes one off, and advanceCursor
	 * calls nextTurn once it is zero.
	 */
	public short turnsLeft;

	/**
	 * Positions of three daily doubles as category index and value row; entry 0 lies in the first
	 * round's categories 0-2, entries 1 and 2 in 3-5.
	 */
	public int dailyDoubleColumn[] = new int[3];
	public int dailyDoubleRow[] = new int[3];

	/**
	 * Answer indices already given wrongly on the current clue; only the first wrongChoiceCount
	 * entries count.
	 */
	public int wrongChoices[] = new int[3];
	public byte wrongChoiceCount;

	/**
	 * Bytes appended to some score messages when the language setting is 2.
	 */
	public byte[] suffixText = {86, 69, 82, 76, 79, 82, 69, 78};

	/**
	 * True while pendingId holds a value other than -1.
	 */
	public final boolean isPending()
	{
		if(pendingId != -1) return true;
		return false;
	}
	
	/**
	 * Fills all seven category slots so that the getters below can read any of them.
	 */
	public JeopardyGameScreen() {
		for(byte i=0;i<categories.length;i++) categories[i] = new QuestionSet();
	}

	/**
	 * Builds the layout that does not change during a game; it has to run before loadScreen, whose
	 * steps use the widgets placed here.
	 */
	public final boolean initBoard(){

		categoryTitle._step = 1;

	    Image bitmap = imageBank.loadImageById(12);
	    Image tile = imageBank.loadImageById(13);

	    titleSprite = new SpriteFrame(bitmap, 1);
	    // Title strip 240 pixels wide, centred and placed in the bottom 14 pixels.
	    titleSprite.setOffset((Layout.screenWidth - 240) / 2, Layout.screenHeight - 14);
	    overlayLayer.addChild(titleSprite);

	    /* Nine cell sprites across the bottom strip, filled alternately from both ends */
	    for(int i = 0;i < 9;i++) {
	    	// Even indices count down from the right end and odd ones up from the left: i = 0, 1,
	    	// 2, 3 give slots 8, 0, 7, 1, ending with slot 4 in the middle, so hiding the sprites
	    	// in index order shrinks the strip from both ends towards the centre.
	    	int slot = (i % 2) == 0 ? (8 - i/2) : (i/2);

	    	cellSprites[i] = new SpriteFrame(tile, 1);
	    	// Slots are 26 pixels apart from x = 11, so slot 0 is at 11 and slot 8 at 219.
	    	cellSprites[i].setOffset(11 + 26*slot, Layout.screenHeight - 14 + 3);
	    	overlayLayer.addChild(cellSprites[i]);
	    }

		// Strip 13 pixels high just above the bottom two 14-pixel bands, behind the three player
		// cards.
		dividerPanel.setBounds(0, Layout.screenHeight - 14 - 14 + 1, Layout.screenWidth, 13);

	    // Line on the top edge of that strip; y appears in both [1] and [3], making it horizontal.
	    headerRect[0] = 0;
	    headerRect[1] = Layout.screenHeight - 14 - 14;
	    headerRect[2] = Layout.screenWidth;
	    headerRect[3] = Layout.screenHeight - 14 - 14;

		categoryTitle.setBounds(12, 8, Layout.screenWidth - 24, 23);

	    leftRect[0] = ( Layout.screenWidth - 165)/2;
	    leftRect[1] = 43;
	    leftRect[2] = 165;
	    leftRect[3] = Layout.screenHeight - 86;

	    rightRect[0] = Layout.screenWidth + ( Layout.screenWidth - 165)/2;
	    rightRect[1] = 43;
	    rightRect[2] = 165;
	    rightRect[3] = Layout.screenHeight - 86;

		/* Panels above and below the category cards during the slide */
		topLeftPanel.setBounds(0, 0, Layout.screenWidth, 43);
		bottomLeftPanel.setBounds(0, Layout.screenHeight - 43, Layout.screenWidth, 43);
		topRightPanel.setBounds(Layout.screenWidth, 0, Layout.screenWidth, 43);
		bottomRightPanel.setBounds(Layout.screenWidth, Layout.screenHeight - 43, Layout.screenWidth, 43);
		
		topLeftPanel.setAlignLeft();
		topLeftPanel.setAlignTop();

		bottomLeftPanel.setAlignLeft();
		bottomLeftPanel.setAlignBottom();

		topRightPanel.setAlignLeft();
		topRightPanel.setAlignTop();

		bottomRightPanel.setAlignLeft();
		bottomRightPanel.setAlignBottom();

		// Category text sits 7 pixels inside each card frame.
		leftScoreBox.setBounds(leftRect[0] + 7, leftRect[1] + 7, leftRect[2] - 14, leftRect[3] - 14);
		rightScoreBox.setBounds(rightRect[0] + 7, leftRect[1] + 7, rightRect[2] - 14, leftRect[3] - 14);

		// Both badges start in the same bottom-left spot; layoutBadges spreads them apart before
		// each single-player clue and pause moves them back.
		leftBadge.setBounds(3, Layout.screenHeight - 14 - 3 - 28, 96, 28);

		rightBadge.setBounds(3, Layout.screenHeight - 14 - 3 - 28, 96, 28);

		rightBadge.setSpreadColumns();
		rightBadge.setAlignMiddle();
		rightBadge.setFillColor(0x1941B3);
		rightBadge.setBorderColor(0xFFFFFF);

		leftBadge.setSpreadColumns();
		leftBadge.setAlignMiddle();
		leftBadge.setFillColor(0x1941B3);
		leftBadge.setBorderColor(0xFFFFFF);

		cluePanel.setAlignLeft();
		headerPanel.setAlignLeft();
		questionPanel.setAlignLeft();
		questionPanel.setAlignMiddle();

	    cellLayer.setSpreadColumns();
	    cellLayer.setSpreadRows();

	    highlightLayer.setSpreadColumns();
	    highlightLayer.setSpreadRows();

	    categoryTitle.setAlignMiddle();
	    categoryTitle.setAlignLeft();
	    categoryTitle.resetAnimation();

		answerPanel.setAlignMiddle();
		answerPanel.setSpreadColumns();
		
		choicePanel.setAlignMiddle();
		choicePanel.setAlignCentre();
		
		choiceList.setSpreadRows();
		choiceList.setAlignLeft();
		choiceList.m_showMarks = true;

		wagerPanel.setAlignMiddle();
		wagerPanel.setSpreadColumns();
		
		clockPanel.setSpreadRows();
		clockPanel.setAlignLeft();

		leftScoreBox.setAlignMiddle();
		leftScoreBox.setAlignLeft();

		rightScoreBox.setAlignMiddle();
		rightScoreBox.setAlignLeft();

		menuHeader.setAlignMiddle();
		menuHeader.setSpreadColumns();
		menuHeader.resetAnimation();

		menuPanel.setAlignMiddle();
		menuPanel.setAlignLeft();

		// Soft keys are placed after the widgets so they use the final layout.
		layoutSoftKeys();
	    return true;
	}

	/**
	 * Runs the setup steps 0 to 10 in order; any step returning false frees everything loaded so
	 * far and fails the load. Only step 9 can fail, when a restore is asked for and no saved game
	 * exists.
	 */
	public final boolean loadScreen() {

		/* Staged loading of every picture and widget */
		for(byte i=0;i<11;i++) if(!applySetupStep(i)){
			releaseScreen();
			return false;
		}
		
		setLeftText("Ok");
		setRightText("Back");
		
		return true;
	}

	/**
	 * One stage of loadScreen; steps 0 and 10 do nothing.
	 */
	private boolean applySetupStep(final short step) {

	    // Cleared before step 9 runs, whether that step then restores, starts a new game or fails.
	    if(step == 9) Navigator.locked = false;

		switch(step)
		{

			case 1: {
				selectorImage = imageBank.loadImageById(10);
				selectorHighlight = imageBank.loadImageById(11);
				break;
			}
			
			case 2:{
				// Both grids are 3 categories by 5 value rows, matching cursorColumn 0-2 and
				// cursorRow 0-4.
				cellLayer.initGrid(3, 5, 2, 5, selectorImage);
				highlightLayer.initGrid(3, 5, 2, 1, selectorHighlight);
				break;
			}

			case 3: {
				/* Header sized according to the strip height */

				Image image;
				image = imageBank.loadImageById(8);
				// Header starts 10 pixels above the bottom of image 8 and ends at screenHeight-14:
				// with top 40 and height 320 it gets y 30 and height 276, so 30+276 = 306.
				int top = ImageUtil.getCachedHeight(image);
				int height = Layout.screenHeight - top - 14 + 10;
				headerPanel.setBounds(0, top-10, Layout.screenWidth, height);

				break;
			}
			
			case 4: {
				// The board picture is 214 by 144 and centred; cellLayer fits inside its frame, 14
				// pixels in and 5 down.
				questionPanel.setBounds((Layout.screenWidth - 214)/2, 38, 214, 144);

				/* Board interior inside the frame of the board picture */
				cellLayer.setBounds((Layout.screenWidth - 214)/2 + 14, 43, 186, 134);

				highlightLayer.setBounds((Layout.screenWidth - 214) / 2, 38, 214, 144);

				currentRect[0] = 0;
				currentRect[1] = 0;
				currentRect[2] = Layout.screenWidth;
				currentRect[3] = Layout.screenHeight - 14;

				// targetRect keeps these step-4 bounds as the rectangle the daily double grows
				// into and from.
				targetRect[0] = questionPanel.bounds[0];
				targetRect[1] = questionPanel.bounds[1];
				targetRect[2] = questionPanel.bounds[2];
				targetRect[3] = questionPanel.bounds[3];

				layoutAnswerBox();
				
				choicePanel.setBounds(Layout.margin, Layout.margin, Layout.screenWidth - 2*Layout.margin, Layout.screenHeight - 14 - 2*Layout.margin);
								
				clockPanel.setBounds(Layout.margin, Layout.margin, Layout.screenWidth - 2*Layout.margin, 16);
				choiceList.setBounds(Layout.margin, Layout.margin + 16, Layout.screenWidth - 2*Layout.margin, Layout.screenHeight - 14 - 2*Layout.margin - 16);
								
				wagerPanel.setBounds(Layout.margin, Layout.margin, Layout.screenWidth - 2*Layout.margin, Layout.screenHeight - 14 - 2*Layout.margin);
				
				// Both y values come to margin+16, just under the 16-pixel clock panel, and step 6
				// moves them 3 pixels lower.
				clueRect[0] = Layout.margin;
				clueRect[1] = (Layout.margin + 16 + Layout.margin+16)/2;
				clueRect[2] = Layout.margin + Layout.screenWidth - 2*Layout.margin;
				clueRect[3] = (Layout.margin + 16 + Layout.margin+16)/2;

				break;
			}
			
			case 5: {
				headerPanel.setGradient(0x47515A, 0xC7D3DD, 0x47515A, true);
				break;
			}
			
			case 6: {
				clueRect[1] += 3;
				clueRect[3] += 3;

				cluePanel.loadImage(imageBank, 8);
				break;
			}
			
			case 7: {
				dividerPanel.setGradient(0xC9DAE9, 0xFFFFFF, 0xC9DAE9, false);
				break;
			}
			
			case 8: {
				resetRect();
				break;
			}
			
			case 9:
			{

			    // On a restore the saved game fills the fields, and the menu is reopened if the
			    // player left through the menu's help item.
			    if(restoreSnapshot){

			        if(JeopardyApplet.instance.getSavedGame() != null){
			        	JeopardyApplet.instance.getSavedGame().applyTo(this);
			        	if(reopenPauseMenu){
			        		reopenPauseMenu = false;
			        		openMenu();
			        	}
			        	break;
			        }
			        // No saved game: loadScreen sees false and releases the screen.
			        return false;
			    }
			    
			    /* New game: players and the first round */
				JeopardyApplet.instance.loadCategories();

				statsRecorded = false;
				// Null arguments make createPlayers pick fresh opponents and keep default scores.
				createPlayers(null, null, null);

				setupRound();
				hideSprites();
				clearTimer();
				// Fill animation restarts from the first cell of cellRow and cellCol.
				cellIndex = 0;

				break;
			}

			default:
				break;
		}

		return true;
	}

	private void clearPlayers() {
		playerLayer = null;
		players = null;
	}

	/**
	 * Builds the boards, either from saved ids, scores and confidences or, for a new game, from
	 * the human's id plus random opponents. The third opponent is drawn again while it equals the
	 * second.
	 */
	public final void createPlayers(final int ids[], final int values[], final int confidences[]) {

		clearPlayers();
		playerLayer = new TileGrid();

	    int index = 0;
		final int[] currentIds = new int[3];

		// Saved arrays must hold at least playerCount entries for this mode.
		playerCount = (playerMode == PLAYERS_ONE? 1 : 3);

		if(ids != null) for(byte i=0; i<playerCount; i++) currentIds[i] = ids[i];
		else {
			currentIds[index++] = JeopardyApplet.instance.currentPlayer;

			if(playerCount >= 2){
				int id = midlet.nextRandom(JeopardyApplet.instance.opponentCount);
				currentIds[index++] = id;
			}

			if(playerCount >= 3){
				int id2 = midlet.nextRandom(JeopardyApplet.instance.opponentCount);
				while(id2 == currentIds[index-1])
					id2 = midlet.nextRandom(JeopardyApplet.instance.opponentCount);

				currentIds[index++] = id2;
			}
		}

		players = new Board[playerCount];

		// Cards are placed so that their avatar ends 12 pixels below the soft-key line; buildBoard
		// gets this y plus 19.
		final int statusY = (Layout.screenHeight - 14 + 12) - JeopardyApplet.instance.avatarHeight;

		for(byte i=0;i<playerCount;i++){

			final byte playerId = (byte) i;

			int x;

			// Cards sit a third of the screen apart around the centre: on a 240-wide screen i = 0,
			// 1, 2 give 40, 120 and 200, which the offsets below turn into 35, 120 and 203. In
			// single player the lone card stays at 40.
			x = (Layout.screenWidth/2) + ((i*2-3+1)) * (Layout.screenWidth/3)/2;

			if(playerCount > 1){

				if(playerId == 0) x -= 5;
				else if(playerId == 2) x += 3;
			}

			players[i] = JeopardyApplet.instance.buildBoard(playerId, currentIds[i], skill, playerLayer, x, statusY+19);
		}

		// Restored scores are written back, and a negative one also calls select(3, 1) on that
		// board.
		if(values != null) for(byte i=0;i<playerCount;i++){
			getPlayer(i).value = values[i];
			if(values[i] < 0) getPlayer(i).select((byte) 3, (byte) 1);
		}

		// Confidences are restored only for the opponents, starting at index 1.
		if(confidences != null) for(byte i=1;i<playerCount;i++) getPlayer(i).listener.confidence = confidences[i];
	}

	/**
	 * Closes the menu and drops the players and the large images so they can be collected.
	 */
	public final void releaseScreen()
	{
		closeMenu();
		clearPlayers();

		selectorImage = null;
		selectorHighlight = null;
		backdropImage = null;

		headerPanel.clearImage();
		cluePanel.clearImage();
		dividerPanel.clearImage();
		questionPanel.clearImage();

	}

	public final void playSound(){
		JeopardyApplet.instance.sound.stopAll();
		startLoop(100);
	}

	public final void onConfirm() {
		JeopardyApplet.instance.sound.stopAll();
		Navigator.unloadMenu(this);
		stopLoop();
	}

	/**
	 * Paints in layers, each pass drawing over the one before: header and clue strip, the board
	 * parts of the state, the player cards, the overlay strip, then focus box and texts, the
	 * single-player badges and finally the pause menu on top.
	 */
	public final void refreshScreen() {

	    // The slide fills the whole screen black itself, so the header and clue strip are skipped
	    // there.
	    if(state != STATE_CATEGORY_SLIDE) {
			headerPanel.paint();
			cluePanel.paint();
		}

		switch(state)
		{
			case STATE_SHOW_BOARD:
			case STATE_DAILY_DOUBLE:
			{
				questionPanel.paint();
				break;
			}

			case STATE_FILL_BOARD:
			{
				questionPanel.paint();
				highlightLayer.paint();
				cellLayer.paint();
				break;
			}

			case STATE_CATEGORY_SLIDE:
			{
				canvas.fillScreen(0);

				JeopardyApplet.instance.drawPanel(leftRect, 1);
				JeopardyApplet.instance.drawPanel(rightRect, 1);
				
				topLeftPanel.paint();
				bottomLeftPanel.paint();
				topRightPanel.paint();
				bottomRightPanel.paint();

				leftScoreBox.paint();
				rightScoreBox.paint();

				if(!menuOpen) drawSoftKeys();
				break;
			}

			case STATE_CHOOSE_QUESTION:
			{
				categoryTitle.paint();
				highlightLayer.paint();
				cellLayer.paint();
				break;
			}

			case STATE_GROW_CELL:
			case STATE_GROW_DAILY_DOUBLE:
			{
				categoryTitle.paint();
				highlightLayer.paint();
				cellLayer.paint();

				break;
			}
			
			case STATE_GROW_DAILY_DOUBLE_PICTURE:
			{

				highlightLayer.paint();
				cellLayer.paint();
				break;
			}

			default:
				break;
		}

		switch(state)
		{
			case STATE_SHOW_BOARD:
			case STATE_FILL_BOARD:
			case STATE_CHOOSE_QUESTION:
			case STATE_GROW_CELL:
			case STATE_DAILY_DOUBLE:
			case STATE_GROW_DAILY_DOUBLE:
			case STATE_GROW_DAILY_DOUBLE_PICTURE:
			{

				// Divider and its line appear only with three players.
				if(playerMode == PLAYERS_THREE){

					dividerPanel.paint();
					canvas.drawLine(headerRect, 0xCF947F);
				}

				playerLayer.paint();
				
				for(byte i=0; i<playerCount;i++){
					// Player 0 is always painted; an opponent's bar only while that opponent is
					// still in.
					if(i==0 || (i==1 && !player1Out) || (i==2 && !player2Out)) players[i].bar.paint();
				}

				break;
			}

			default:
				break;
		}

		// Title strip and countdown sprites stay visible in every state but the slide.
		if(state != STATE_CATEGORY_SLIDE) overlayLayer.paint();

		switch(state)
		{
			case STATE_GROW_CELL:
			case STATE_GROW_DAILY_DOUBLE:
			case STATE_GROW_DAILY_DOUBLE_PICTURE:
			{
				drawFocusRect();
				break;
			}

			case STATE_OPPONENT_WAGER:
			case STATE_CLUE:
			case STATE_OPPONENT_ANSWERS:
			case STATE_WAIT_ANSWER:
			case STATE_WRONG_ANSWER:
			case STATE_SHOW_ANSWER:
			case STATE_DROPOUTS:
			case STATE_OPPONENT_FINAL:
			case STATE_SHOW_RESULT:
			{
				drawFocusRect();
				answerPanel.paint();
				choicePanel.paint();

				break;
			}
			
			case STATE_WAGER:
			{
				drawFocusRect();
				wagerPanel.paint();
				choicePanel.paint();
				break;
			}

			case STATE_PICK_ANSWER:
			{
				drawFocusRect();
				clockPanel.paint();
				choiceList.paint();
				canvas.drawLine(clueRect, 0xFFFFFF);
				break;
			}
			
			default:
			{
				break;
			}
		}

		// Pass and answer badges appear only while a single player reads a normal clue.
		if(state == STATE_CLUE && playerMode == PLAYERS_ONE && !isDailyDouble()){
			leftBadge.paint();
			rightBadge.paint();
		}

		if(menuOpen){

			JeopardyApplet.instance.drawPanel(menuBounds, 0);
			canvas.drawLine(menuItemBounds, 0xFFFFFF);
			
			menuHeader.paint();
			menuPanel.paint();
			
			if(menuLayer != null) menuLayer.paint();
		}
	}
	
	/**
	 * Handles one frame. Keys are checked first through isFlagSet, then clearFlags drops them;
	 * unless the menu is open or the screen is being left, the timed part then advances counters
	 * and animations. Flags 17 and 18 both act as confirm in every state, 13 and 14 as up and
	 * down, 15 and 16 as left and right, 19 opens or closes the menu and 11 toggles the sound.
	 */
	public final void tick(){

		boolean handled = true;
		boolean leave = false;

		if(menuOpen){

			// The two sound sprites share one place and the one matching the new setting is shown:
			// A while sound is on, B while it is off, so they are swapped before the toggle.
			if(isFlagSet(11)){

				if(JeopardyApplet.instance.sound.soundEnabled){
					menuItemA.hasImage = false;
					menuItemB.hasImage = true;
				}
				else {
					menuItemA.hasImage = true;
					menuItemB.hasImage = false;
				}

				JeopardyApplet.instance.toggleSound();
			}
			else if(!isFlagSet(18) && !isFlagSet(17)){

				if(isFlagSet(19)) closeMenu();
				else if(isFlagSet(14)) menuPanel.moveDown();
				else if(isFlagSet(13)) menuPanel.moveUp();
				else handled = false;
			}
			else {

				// Menu items by cursor: 0 resumes, 1 toggles the sound, 2 saves and opens help, 3
				// quits.
				switch(menuPanel.m_cursor)
				{
					case 0: {
						closeMenu();
						break;
					}

					/* Sound toggle */
					case 1: {
						if(JeopardyApplet.instance.sound.soundEnabled){
							menuItemA.hasImage = false;
							menuItemB.hasImage = true;
						}
						else {
							menuItemA.hasImage = true;
							menuItemB.hasImage = false;
						}

						JeopardyApplet.instance.toggleSound();

						break;
					}

					case 2: {
						// The snapshot and the two flags let the next loadScreen restore this game
						// and reopen the menu; leave skips the timed part of this frame.
						JeopardyApplet.instance.createSavedGame();
						JeopardyApplet.instance.getSavedGame().loadFrom(this);
						restoreSnapshot = true;
						reopenPauseMenu = true;
						JeopardyApplet.helpFromGame = true;
						JeopardyApplet.instance.showHelpPage(1);

						leave = true;

						break;
					}

					case 3: {
						JeopardyApplet.instance.quitToMenu();
						leave = true;

						break;
					}

					default:
						break;
				}
			}
		}
		else if(isFlagSet(11)){
			// Outside the menu the toggle forces no repaint.
			JeopardyApplet.instance.toggleSound();
			handled = false;
		}
		else if(isFlagSet(19)) openMenu();
		else {

			switch(state) {

				case STATE_SHOW_BOARD: {
					if(!isFlagSet(18) && !isFlagSet(17)) { handled = false; break; }
					startRoundIntro();
					break;
				}
				
				case STATE_FILL_BOARD: {
					if(!isFlagSet(18) && !isFlagSet(17)) { handled = false; break; }
					// Confirm skips the fill animation: all cells are set at once and the slide
					// starts.
					fillBoard();
					highlightCursor();
					pause();
					break;
				}

				case STATE_CATEGORY_SLIDE: {
					if(!isFlagSet(18) && !isFlagSet(17)) { handled = false; break; }
					finishIntro();
					break;
				}

				case STATE_CHOOSE_QUESTION: {

					// Only the human moves the cursor; opponents choose their clue through
					// takeTurn in the timed part.
					if(currentPlayer == 0){
						if(!isFlagSet(18) && !isFlagSet(17)){
							if(isFlagSet(13)) moveCursorVertical(-1);
							else if(isFlagSet(14)) moveCursorVertical(1);
							else if(isFlagSet(15)) moveCursorHorizontal(-1);
							else if(isFlagSet(16)) moveCursorHorizontal(1);
							else handled = false;
							break;
						}
						beginCellAnimation();
						break;
					}
					handled = false;
					break;
				}
				
				case STATE_GROW_CELL:
				case STATE_GROW_DAILY_DOUBLE:
				case STATE_GROW_DAILY_DOUBLE_PICTURE: {
					if(!isFlagSet(18) && !isFlagSet(17)) { handled = false; break; }

					// Confirm skips the grow animations. A normal cell goes straight to the clue,
					// the daily double cell to its picture, and the growing picture to the wager.
					if(state == STATE_GROW_CELL) {
						resetRect();
						beginClue();
						break;
					}
					if(state == STATE_GROW_DAILY_DOUBLE) {
						beginClue();
						break;
					}
					if(state == STATE_GROW_DAILY_DOUBLE_PICTURE) {
						resetRect();
						startClue();
					}
					break;
				}

				case STATE_DAILY_DOUBLE:
				{
					if(!isFlagSet(18) && !isFlagSet(17)) { handled = false; break; }

					// The picture grows from the question panel rectangle to the full screen, like
					// the timed path below.
					state = STATE_GROW_DAILY_DOUBLE_PICTURE;
					slideStep = 0;
					fromRect[0] = targetRect[0];
					fromRect[1] = targetRect[1];
					fromRect[2] = targetRect[2];
					fromRect[3] = targetRect[3];
					break;
				}
				
				case STATE_OPPONENT_WAGER: {
					
					if(!isFlagSet(18) && !isFlagSet(17)){
						if(isFlagSet(13)) answerPanel.scrollUp();
						else if(isFlagSet(14)) answerPanel.scrollDown();
						else handled = false;
						break;
					}

					// Confirm cuts short the opponent's wager message and shows the clue at once.
					state = STATE_CLUE;
					resetPlayerIcons();
					resetSprites(false);
					wrongChoiceCount = 0;
					showQuestionText();
					break;
				}

				case STATE_WAGER: {

					if(isFlagSet(13)){
						// The cursor stays between the wager line and the maximum line.
						if(wagerPanel.m_cursor > wagerLine) wagerPanel.moveUp();
						break;
					}
					if(isFlagSet(14)) {
						if(wagerPanel.m_cursor < lastWagerLine) wagerPanel.moveDown();
						break;
					}
					// Confirm on the minimum or maximum line takes that bound as the wager and
					// ends wagering.
					if((isFlagSet(17) || isFlagSet(18)) && wagerPanel.m_cursor != wagerLine) {
						/* The two lines below the wager line pick the minimum or the maximum */
						if(wagerPanel.m_cursor == wagerLine+1) wager = computeMinBet();
						else wager = computeMaxBet();
						confirmWager();
						break;
					}
					// Frames without any of these keys are left alone; flags 1 to 10 are the
					// digits that handleWagerInput reads.
					if(!isFlagSet(17) && !isFlagSet(18) && !isFlagSet(1) && !isFlagSet(2) && !isFlagSet(3) && !isFlagSet(4)
							&& !isFlagSet(5) && !isFlagSet(6) && !isFlagSet(7) && !isFlagSet(8) && !isFlagSet(9)
							&& !isFlagSet(10) && !isFlagSet(15) && !isFlagSet(16)) {
						handled = false;
						break;
					}
					if(handleWagerInput()) confirmWager();
					break;
				}

				case STATE_CLUE:
				{

					/* Single player: the badges choose between passing and answering */
					if(playerMode == PLAYERS_ONE && !isDailyDouble()
							&& (isFlagSet(17) || isFlagSet(18) || isFlagSet(15) || isFlagSet(16))) {

						// Left and right only move the choice; confirm on the right badge rings
						// in, confirm on the left one passes the clue.
						if(!isFlagSet(17) && !isFlagSet(18) || badgeChoice != 0) {

							if(!isFlagSet(17) && !isFlagSet(18)) {
								// The chosen badge gets the lighter fill 0x2390D3 and the other
								// 0x6E.
								if(isFlagSet(15)) {badgeChoice = 0;rightBadge.setFillColor(0x6E);leftBadge.setFillColor(0x2390D3);}
								else if(isFlagSet(16)) {badgeChoice = 1;rightBadge.setFillColor(0x2390D3);leftBadge.setFillColor(0x6E);}
								break;
							}

							layoutAnswerBox();
							selectPlayer(0);
							break;
						}

						// Passing drops all ring-in marks and moves on, as when time runs out on a
						// single-player clue.
						layoutAnswerBox();
						clearPlayerFlags();
						advanceCursor();
						hideSprites();
						break;
					}

					// Confirm rings the human in, unless an opponent holds the daily double or the
					// human already rang in on this clue; otherwise up and down scroll the clue
					// text.
					if(!isFlagSet(18) && !isFlagSet(17) || isDailyDouble() && currentPlayer != 0 || players[0].rangIn){
						if(isFlagSet(13)) answerPanel.scrollUp();
						else if(isFlagSet(14)) answerPanel.scrollDown();
						else handled = false;

						break;
					}
					
					selectPlayer(0);
					break;
				}

				case STATE_PICK_ANSWER:
				{
					// Left shows the clue text again; the answer clock keeps running, since tick
					// times both states the same way.
					if(isFlagSet(15)) {state = STATE_WAIT_ANSWER;break;}

					if(!isFlagSet(18) && !isFlagSet(17)) {
						if(isFlagSet(13)){
							if(choiceList.m_cursor > 0) choiceList.moveUp();
							else handled = false;
						}
						else if(isFlagSet(14)){
							// The list has four answers, so the cursor stays in 0-3; flags 2 to 5
							// pick answers 0 to 3 directly.
							if(choiceList.m_cursor < 3) choiceList.moveDown();
							else handled = false;
						}
						else if(isFlagSet(2)) resolveAnswer(0);
						else if(isFlagSet(3)) resolveAnswer(1);
						else if(isFlagSet(4)) resolveAnswer(2);
						else if(isFlagSet(5)) resolveAnswer(3);
						else handled = false;
						break;
					}

					resolveAnswer(choiceList.m_cursor);
					break;
				}

				case STATE_OPPONENT_ANSWERS:
				{
					if(isFlagSet(13)) answerPanel.scrollUp();
					else if(isFlagSet(14)) answerPanel.scrollDown();
					else handled = false;
					break;
				}

				case STATE_WAIT_ANSWER: {
					if(!isFlagSet(16) && !isFlagSet(18) && !isFlagSet(17)) {
						if(isFlagSet(13)) answerPanel.scrollUp();
						else if(isFlagSet(14)) answerPanel.scrollDown();
						else handled = false;
						break;
					}

					// An opponent's daily double cannot be taken over by the human.
					if(isDailyDouble() && currentPlayer != 0) break;

					state = STATE_PICK_ANSWER;
					break;
				}

				case STATE_WRONG_ANSWER: {
					if(!isFlagSet(18) && !isFlagSet(17)) {
						if(isFlagSet(13)) answerPanel.scrollUp();
						else if(isFlagSet(14)) answerPanel.scrollDown();
						else handled = false;
						break;
					}
					finishTurn();
					break;
				}

				case STATE_SHOW_ANSWER: {
					if(!isFlagSet(18) && !isFlagSet(17)) {
						if(isFlagSet(13)) answerPanel.scrollUp();
						else if(isFlagSet(14)) answerPanel.scrollDown();
						else handled = false;
						break;
					}
					advanceCursor();
					break;
				}

				case STATE_DROPOUTS: {
					if(!isFlagSet(18) && !isFlagSet(17)) {
						if(isFlagSet(13)) answerPanel.scrollUp();
						else if(isFlagSet(14)) answerPanel.scrollDown();
						else handled = false;
						break;
					}

					// Opponents with zero or less are marked out and locked. Since at least one is
					// now out, nextTurn goes straight to the final.
					for(byte i=1;i<playerCount;i++){
						if(getPlayer(i).value <= 0){
							if(i == 1) player1Out = true;
							else if(i == 2) player2Out = true;
							getPlayer(i).lock();
						}
					}

					nextTurn();
					break;
				}

				case STATE_OPPONENT_FINAL: {
					if(!isFlagSet(18) && !isFlagSet(17)) {
						if(isFlagSet(13)) answerPanel.scrollUp();
						else if(isFlagSet(14)) answerPanel.scrollDown();
						else handled = false;
						break;
					}

					// In the final, player 1 answers first and player 2 follows if still in; after
					// the last one the result is shown.
					if(currentPlayer == 1 && !player2Out) {
						promptPlayer(2);
						break;
					}
					clearPlayerActive();
					showResult();
					break;
				}

				case STATE_SHOW_RESULT: {
					if(!isFlagSet(18) && !isFlagSet(17)) {
						if(isFlagSet(13)) answerPanel.scrollUp();
						else if(isFlagSet(14)) answerPanel.scrollDown();
						else handled = false;
						break;
					}
					JeopardyApplet.instance.quitToMenu();
					break;
				}

				default: break;
			}
		}

		// Keys count for one frame only; everything below runs on time alone.
		clearFlags();

		if(handled) needsRepaint = true;
		if(leave){
			needsRepaint = true;
			return;
		}

		// An open menu freezes every timer and all opponent activity.
		if(menuOpen) return;

		switch(state){
			case STATE_SHOW_BOARD:
			case STATE_DAILY_DOUBLE:{
				// && binds before ||, so only the matching branch increments wait: the picture
				// stays 21 ticks, or 31 in the final.
				if(roundStage != ROUND_FINAL && wait++ >= 20 || roundStage == ROUND_FINAL && wait++ >= 30){

					wait = 0;

					if(state == STATE_SHOW_BOARD) startRoundIntro();
					else {
						state = STATE_GROW_DAILY_DOUBLE_PICTURE;
						slideStep = 0;
						fromRect[0] = targetRect[0];
						fromRect[1] = targetRect[1];
						fromRect[2] = targetRect[2];
						fromRect[3] = targetRect[3];
					}
					needsRepaint = true;
				}
				break;
			}

			case STATE_FILL_BOARD: {
				// Reveals one cell per tick; after the 15th, revealNextCell returns false and the
				// 15-tick pause from startRoundIntro runs out before the slide starts.
				byte revealed = 0;
				while(revealed < 1){
					if(revealNextCell()){
						revealed++;
						continue;
					}
					if(duration <= 0 || elapsed++ >= duration){
						clearTimer();
						highlightCursor();
						pause();
					}
					break;
				}
				needsRepaint = true;
				break;
			}
			
			case STATE_CATEGORY_SLIDE: {
				// Each category is shown for 15 ticks and then slides left over 10 ticks, diff =
				// width*(timer-15)/11; on a 240-wide screen timer 16 gives 21 and timer 25 gives
				// 218. At tick 26 the next pair is shown and round goes up by one.
				timer++;
				// After the third category of a round, or after 15 ticks in the final, the intro
				// ends.
				if(round != 2 && roundStage != ROUND_FINAL || timer <= 15){

					if(timer <= 25) {

						if(timer > 15) {

							final int diff = Layout.screenWidth * (timer-15)/11;

							topLeftPanel.setBounds(0 -diff, 0, Layout.screenWidth, 43);
							bottomLeftPanel.setBounds(0 -diff, Layout.screenHeight - 43, Layout.screenWidth, 43);
							topRightPanel.setBounds(Layout.screenWidth -diff, 0, Layout.screenWidth, 43);
							bottomRightPanel.setBounds(Layout.screenWidth - diff, Layout.screenHeight - 43, Layout.screenWidth, 43);

							leftRect[0] = ( Layout.screenWidth - 165)/2 - diff;
							rightRect[0] = Layout.screenWidth + ( Layout.screenWidth - 165)/2 - diff;
						    leftScoreBox.setPosition(leftRect[0] + 7, leftRect[1] + 7);
						    rightScoreBox.setPosition(rightRect[0] + 7, rightRect[1] + 7);

						    needsRepaint = true;
						}

						break;
					}

					round++;
					timer = 0;
					JeopardyApplet.instance.sound.playSound(3);

					topLeftPanel.setBounds(0, 0, Layout.screenWidth, 43);
					bottomLeftPanel.setBounds(0, Layout.screenHeight - 43, Layout.screenWidth, 43);
					topRightPanel.setBounds(Layout.screenWidth, 0, Layout.screenWidth, 43);
					bottomRightPanel.setBounds(Layout.screenWidth, Layout.screenHeight - 43, Layout.screenWidth, 43);

					leftRect[0] = ( Layout.screenWidth - 165)/2;
					rightRect[0] = Layout.screenWidth + ( Layout.screenWidth - 165)/2;

				    leftScoreBox.setPosition(leftRect[0] + 7, leftRect[1] + 7);
				    rightScoreBox.setPosition(rightRect[0] + 7, leftRect[1] + 7);

				    // getCategoryBytes reads cursorColumn, so it is borrowed to pick categories
				    // round and round+1 and then restored.
				    final int selection = cursorColumn;

					cursorColumn = round;
					leftScoreBox.setData(getCategoryBytes());
					rightScoreBox.clear();

					if(round < 2){
						cursorColumn = round + 1;
						rightScoreBox.setData(getCategoryBytes());
					}

					cursorColumn = selection;

					needsRepaint = true;
					break;
				}

				finishIntro();
				needsRepaint = true;
				break;
			}

			case STATE_GROW_CELL:
			case STATE_GROW_DAILY_DOUBLE:
			case STATE_GROW_DAILY_DOUBLE_PICTURE:{
				
				animateRect();
				needsRepaint = true;
				break;
			}
			
			case STATE_OPPONENT_WAGER: {
				
				// An opponent's wager stays on screen for the 20 ticks set by startClue.
				if(elapsed++ >= duration){
					state = STATE_CLUE;
					resetPlayerIcons();
					resetSprites(false);
					wrongChoiceCount = 0;
					showQuestionText();
					needsRepaint = true;
				}
				break;
			}

			case STATE_CLUE: {
				
				// First the reading time from setDurationFromTotal runs with the strip untouched;
				// then every 17 ticks two sprites go, and after the fifth step the next one ends
				// the clue.
				if(duration > 0){
					if(elapsed >= duration){
						clearTimer();
						break;
					}
					elapsed++;
					break;
				}

				if(delay++ >= 16){

					delay = 0;

					if(hiddenCount >= 9){

						clearPlayerFlags();

						layoutAnswerBox();

						// Nobody rang in. A daily double makes its owner answer, a single player
						// moves on, and with three players the answer is shown and the board
						// returns to lastPlayer.
						if(isDailyDouble()) selectPlayer(currentPlayer);
						else {

							JeopardyApplet.instance.sound.playSound(9);

							if(playerMode == PLAYERS_ONE) advanceCursor();
							else {
								state = STATE_SHOW_ANSWER;
								buildMessage(0, 0);
								currentPlayer = lastPlayer;
							}

							hideSprites();
						}
					}
					else revealSprites(false);

					needsRepaint = true;
				}

				break;
			}
			
			case STATE_PICK_ANSWER:
			case STATE_OPPONENT_ANSWERS:
			case STATE_WAIT_ANSWER: {

				boolean due = false;

				// Answer clock; after five steps the next one calls resolveAnswer(-1) as a
				// timeout.
				if(roundStage == ROUND_FINAL){
					if(frameTimer >= ANSWER_CLOCK_TICKS_FINAL) due = true;
				} else {
					if(frameTimer >= ANSWER_CLOCK_TICKS) due = true;
				}
				
				frameTimer++;

				if(due){

					frameTimer = 0;

					if(revealedCount >= 9) resolveAnswer(-1);
					else revealSprites(true);

					needsRepaint = true;
				}

				break;
			}

			case STATE_WRONG_ANSWER: {
				// The wrong-answer message stays for its reading time, then finishTurn reopens the
				// clue or shows the answer.
				if(elapsed++ >= duration){
					clearTimer();
					finishTurn();
					needsRepaint = true;
				}
				break;
			}

			default: break;
		}

		/* Opponents think while a clue is open */
		if((state == STATE_CHOOSE_QUESTION || state == STATE_CLUE || state == STATE_PICK_ANSWER
				|| state == STATE_OPPONENT_ANSWERS || state == STATE_WAIT_ANSWER || state == STATE_WRONG_ANSWER) && players != null) {
			// Each opponent may act every tick while a board or clue is open; takeTurn returns
			// true when something changed.
			for(byte i=0;i<playerCount;i++) if(i > 0 && players[i].listener.takeTurn(this)) needsRepaint = true;
		}

		if(answerPanel.tick()) needsRepaint = true;
		if(choiceList.tick()) needsRepaint = true;
		if(menuPanel.tick()) needsRepaint = true;

		// Player card animations run only outside the clue and result texts.
		switch(state)
		{
			case STATE_OPPONENT_WAGER:
			case STATE_WAGER:
			case STATE_CLUE:
			case STATE_PICK_ANSWER:
			case STATE_OPPONENT_ANSWERS:
			case STATE_WAIT_ANSWER:
			case STATE_WRONG_ANSWER:
			case STATE_SHOW_ANSWER:
			case STATE_DROPOUTS:
			case STATE_OPPONENT_FINAL:
			case STATE_SHOW_RESULT:
			{
				break;
			}

			default: {

				/* Player cards animation */
				if(players != null) for(byte i=0;i<playerCount;i++) if(players[i].applyPending()) needsRepaint = true;

				if(playerLayer != null && playerLayer.updateChildren()) needsRepaint = true;
				break;
			}
		}

		switch(state)
		{
			case STATE_FILL_BOARD:
			case STATE_CHOOSE_QUESTION:
			case STATE_OPPONENT_WAGER:
			case STATE_WAGER:
			case STATE_CLUE:
			case STATE_PICK_ANSWER:
			case STATE_OPPONENT_ANSWERS:
			case STATE_WAIT_ANSWER:
			case STATE_WRONG_ANSWER:
			case STATE_SHOW_ANSWER:
			case STATE_OPPONENT_FINAL: {

				if(categoryTitle.tick()) needsRepaint = true;
				break;
			}

			default: break;
		}
	}

	/**
	 * Loads the board picture of the current round, puts the cursor on the first cell, shows its
	 * category title and empties the board for the fill animation.
	 */
	private void setupRound(){

		switch(roundStage)
		{
		case ROUND_FIRST:{
			questionPanel.loadImage(imageBank, 4);

			questionPanel.setBounds((Layout.screenWidth - 214)/2 + 1, 22, 214, 144);
			break;
		}
		case ROUND_SECOND:{
			questionPanel.loadImage(imageBank, 5);

			questionPanel.setBounds((Layout.screenWidth - 214)/2 + 1, 34, 214, 144);
			break;
		}
		case ROUND_FINAL: {
			questionPanel.loadImage(imageBank, 6);

			questionPanel.setBounds((Layout.screenWidth - 214)/2 + 1, 39, 214, 144);
			break;
		}
		default:
			break;
		}

		wait = 0;
		
		cursorColumn = 0;
		cursorRow = 0;

		categoryTitle.setData(getCategoryBytes());

		clearBoard();
	}

	/**
	 * Returns false once all 15 cells are shown, which tells tick to start the pause.
	 */
	private boolean revealNextCell(){
		if(cellIndex >= 15) return false;

		setCell(cellRow[cellIndex], cellCol[cellIndex]);
		cellIndex++;
		
		return true;
	}

	/**
	 * Tile image is the round offset plus twice the value row: first round 0, 2, 4, 6, 8, second
	 * round 1, 3, 5, 7, 9, so row 3 of the second round shows image 7. The final has no board and
	 * returns false.
	 */
	public final boolean setCell(final byte row, final byte col){

		int imageId = 0;

		switch(roundStage)
		{
			case ROUND_FIRST: imageId = 0;break;
			case ROUND_SECOND: imageId = 1;break;
			case ROUND_FINAL: return false;
			default: break;
		}

		/* Tile picture depends on the round and on the clue's value row */
		cellLayer.setCell(row, col, imageId + 2*col);
		highlightLayer.setCell(row, col, 0);
				
		return true;

	}
	
	/**
	 * Sets all 15 cells at once with the same image numbering as setCell.
	 */
	private void fillBoard(){
		int imageId = 0;

		switch(roundStage)
		{
			case ROUND_FIRST: imageId = 0;break;
			case ROUND_SECOND: imageId = 1;break;
			case ROUND_FINAL: return;
			default: break;
		}
		
		for(int col = 0; col < 5; col++){
			for(int row = 0; row < 3; row++){
						
				cellLayer.setCell(row, col, imageId);
				highlightLayer.setCell(row, col, 0);
			}
							
			imageId += 2;
		}
	}
	
	/**
	 * Marks every cell as played; the cursor searches treat -1 as unavailable.
	 */
	public final void clearBoard(){
		
		for(int col = 0; col < 5; col++){
			for(int row = 0; row < 3; row++){
						
				cellLayer.setCell(row, col, -1);
				highlightLayer.setCell(row, col, -1);
			}
		}
		
	}
	
	private void highlightCursor(){
		highlightLayer.setCell(cursorColumn, cursorRow, 1);
	}

	/**
	 * Starts the category slide rather than a pause: resets the badges and soft keys, frees the
	 * board pictures and puts the backdrop on the four slide panels. finishIntro undoes the
	 * picture swap.
	 */
	public final void pause(){

		state = STATE_CATEGORY_SLIDE;

	    rightBadge.clear();
	    leftBadge.setPosition(3, Layout.screenHeight - 14 - 3 - 28);
		rightBadge.setPosition(3, Layout.screenHeight - 14 - 3 - 28);
		rightBadge.setTextId(5);
		rightBadge.setFillColor(0x1941B3);

	    setLeftIconId(5);
		setRightText("PAUSE");
		
		badgeChoice = -1;

		timer = 0;
		round = 0;

		JeopardyApplet.instance.sound.playSound(3);
		
		leftRect[0] = (Layout.screenWidth - 165)/2;
		rightRect[0] = Layout.screenWidth + (Layout.screenWidth - 165)/2;

		leftScoreBox.setPosition(leftRect[0]+7, leftRect[1]+7);
		rightScoreBox.setPosition(rightRect[0]+7, rightRect[1]+7);
		
		topLeftPanel.setBounds(0, 0, Layout.screenWidth, 43);
		bottomLeftPanel.setBounds(0, Layout.screenHeight - 43, Layout.screenWidth, 43);
		topRightPanel.setBounds(Layout.screenWidth, 0, Layout.screenWidth, 43);
		bottomRightPanel.setBounds(Layout.screenWidth, Layout.screenHeight - 43, Layout.screenWidth, 43);
		
		headerPanel.clearImage();
		cluePanel.clearImage();
		questionPanel.clearImage();

		backdropImage = imageBank.loadImageById(9);

		topLeftPanel.setImage(backdropImage);
		bottomLeftPanel.setImage(backdropImage);
		topRightPanel.setImage(backdropImage);
		bottomRightPanel.setImage(backdropImage);
	
		final int selection = cursorColumn;
		cursorColumn = round;
		leftScoreBox.clear();
		leftScoreBox.setData(getCategoryBytes());
		rightScoreBox.clear();
		
		if(round < 2){
			cursorColumn = round + 1;
			rightScoreBox.setData(getCategoryBytes());
		}
		
		cursorColumn = selection;
		
	}
	
	/**
	 * Makes the strip match a counter: the first count sprites hidden, the rest shown. finishTurn
	 * uses it to bring back the clue countdown after the wrong-answer screen hid the whole strip.
	 */
	public final void setScrolled(final boolean flag)
	{
		byte start;

		if(flag) start = (byte) revealedCount;
		else start = (byte) hiddenCount;

		for(byte i=0;i<start;i++)
			cellSprites[i].hasImage = false;
		
		for(byte i=start;i<9;i++)
			cellSprites[i].hasImage = true;
	
	}

	/* Show every cell sprite again; only the counters of the requested reveal are cleared. */
	private void resetSprites(boolean scrolled){

		for(byte i = 0;i < 9;i++) cellSprites[i].hasImage = true;

		// The chained assignment clears both counters of the chosen countdown.
		if(scrolled) frameTimer = revealedCount = 0;
		else delay = hiddenCount = 0;

	}

	public final void hideSprites(){
		for(byte i = 0;i < 9;i++) cellSprites[i].hasImage = false;
	}

	/**
	 * Hides the next two sprites of the chosen countdown and counts them; with the counter at 8
	 * only one is left, so the counter stops at 9.
	 */
	private void revealSprites(boolean scrolled){

		int num;
		if(scrolled) num = revealedCount;
		else num = hiddenCount;
		
		/* Two more sprites per step */
		for(byte i = 0;i < 2;i++){

			if(num >= 9) break;

			cellSprites[num++].hasImage = false;
			if(scrolled) revealedCount++;
			else hiddenCount++;
		}

	}

	/* Text of the correct answer */
	private byte[] buildCellBytes(){
		return TextPanel.getSegment(getClueBytes(), getCorrectChoice());
	}

	/* Text of the answer at the given index */
	private byte[] buildIndexBytes(final int index){
		return TextPanel.getSegment(getClueBytes(), index);
	}

	/**
	 * Outside the final a score below 1000 can still wager up to 1000; in the final the limit is
	 * the score, and at least 0. A score of 400 in round one gives 1000, a final score of -200
	 * gives 0.
	 */
	private int computeMaxBet(){

		int max;
		if((max = players[currentPlayer].value) < 1000 && roundStage != ROUND_FINAL) max = 1000;
		if(max < 0) max = 0;

		return max;
	}

	/**
	 * At least 5 in normal rounds, 0 in the final.
	 */
	private int computeMinBet(){

		int min = 5;
		if(roundStage == ROUND_FINAL) min = 0;

		return min;

	}

	/**
	 * Wager starts at the minimum; the first digit replaces it.
	 */
	public final void openWager(){

		wager = computeMinBet();
		replaceWagerOnDigit = true;

		updateWagerText();
		wagerPanel.scrollToLine(wagerLine);

	}

	/* Digit keys edit the wager; returns true when the wager is confirmed */
	private boolean handleWagerInput(){

		boolean value = false;
		
		final int max = computeMaxBet();
		final int min = computeMinBet();

	    int digit = -1;

	    if(!isFlagSet(17) && !isFlagSet(18)) {
	        if(isFlagSet(1)) digit = 0;
	        else if(isFlagSet(2)) digit = 1;
	        else if(isFlagSet(3)) digit = 2;
	        else if(isFlagSet(4)) digit = 3;
	        else if(isFlagSet(5)) digit = 4;
	        else if(isFlagSet(6)) digit = 5;
	        else if(isFlagSet(7)) digit = 6;
	        else if(isFlagSet(8)) digit = 7;
	        else if(isFlagSet(9)) digit = 8;
	        else if(isFlagSet(10)) digit = 9;
	        else if(isFlagSet(16)){
	            wager += 100;
	            wager -= wager%100;
	        }
	        else if(isFlagSet(15)){
	            wager /= 10;
	            if(wager < min) {wager = min;replaceWagerOnDigit = true;}
	        }
	    } else if(wager < min) wager = min;
	    else value = true;
	    
	    if(digit != -1){

	        if(replaceWagerOnDigit){
	            wager = 0;
	            replaceWagerOnDigit = false;
	        } 

	        wager *= 10;
	        wager += digit;
	    }

	    if(wager < 0){
	        wager = min;
	        replaceWagerOnDigit = true;
	    }
	    if(wager > max) wager = max;

	    updateWagerText();

		return value;
	}

	/**
	 * Removes the chosen cell from the board and opens it: a daily double shows its picture first,
	 * any other clue shows its text with a reading timer and a value of (row+1) times 200 or 400,
	 * so row 2 of the second round is worth 1200. Each call uses up one turn.
	 */
	private void beginClue(){
		
		clearPlayerActive();
		cellLayer.setCell(cursorColumn, cursorRow, -1);
		highlightLayer.setCell(cursorColumn, cursorRow, 0);

		// Opponents' ring-in counters start from zero on each clue.
		if(playerMode == PLAYERS_THREE) resetPlayerStates();

		if(isDailyDouble()){
			state = STATE_DAILY_DOUBLE;
			
			JeopardyApplet.instance.sound.playSound(2);

			wait = 0;
			
			questionPanel.loadImage(imageBank, 7);
			questionPanel.setBounds((Layout.screenWidth - 214)/2 + 6, 33, 214, 144);

			markPlayerActive();
		}
		else {

			state = STATE_CLUE;
			
			resetPlayerIcons();

			if(playerMode == PLAYERS_ONE) {
				layoutBadges();
				layoutAnswerAboveBadges();
			}

			wrongChoiceCount = 0;

			showQuestionText();

			setDurationFromTotal(answerPanel.m_count + choicePanel.m_count);

			if(roundStage == ROUND_FIRST) clueValue = (1+cursorRow)*200;
			else if(roundStage == ROUND_SECOND) clueValue = (1+cursorRow)*400;

			resetSprites(false);
		}

		updateTexts();

		turnsLeft--;
	}

	/**
	 * Steps through the value rows of the current category and, on leaving it, wraps into the next
	 * or previous category, until an open cell is found or the category index leaves 0-2. The
	 * cursor moves only if the cell found is open, and the title changes only when the category
	 * did.
	 */
	private void moveCursorVertical(final int deltaRow){

	    int col = cursorColumn;
	    int row = cursorRow;

	    final int startCol = col;

	    for(;;) {

	        if((row += deltaRow) < 4 && row >= 0 && cellLayer.getCell(col, row) == -1) continue;

	        if(row >= 5 || row < 0) {
	        	col += deltaRow;
	        	row = (deltaRow == -1? 4 : 0);
	        }

	        if(col >= 3 || col < 0 || cellLayer.getCell(col, row) != -1) break;
	    }

	    if(col < 3 && col >= 0 && row < 5 && row >= 0 && cellLayer.getCell(col, row) != -1) {

	    	highlightLayer.setCell(cursorColumn, cursorRow, 0);
	    	cursorColumn = col;
	    	cursorRow = row;
	    	highlightLayer.setCell(cursorColumn, cursorRow, 1);

	    	if(startCol != col) categoryTitle.setData(getCategoryBytes());
	    }

	}

	/**
	 * Looks left or right along the current value row for an open cell in another category; if
	 * there is none, it tries the other rows in the order of moveTable. With no open cell found
	 * anywhere the cursor stays.
	 */
	private void moveCursorHorizontal(final int deltaCol){

	    int col, row = cursorRow;

	    col = cursorColumn;

	    /* Order in which the other rows are tried when the current one has no free cell */
	    byte[] table = moveTable[row];

	    while(row != -1) {

	        while((col += deltaCol) < 2 && col >= 0 && cellLayer.getCell(col, row) == -1) {}

	        if(col < 3 && col >= 0 && cellLayer.getCell(col, row) != -1) {

	            highlightLayer.setCell(cursorColumn, cursorRow, 0);
	            cursorColumn = col;
	            cursorRow = row;
	            highlightLayer.setCell(cursorColumn, cursorRow, 1);

	            categoryTitle.setData(getCategoryBytes());

	            return;
	        }
	        row = table[row];
	        col = cursorColumn;
	    }
	}

	/* Gives the turn to answer to the given player */
	public final void selectPlayer(final int playerId){

		currentPlayer = playerId;
		markPlayerActive();
		
		JeopardyApplet.instance.sound.playSound(1);
		players[playerId].rangIn = true;
		
		if(playerId == 0) state = STATE_PICK_ANSWER;
		else {
			// Opponents answer on their own, so the screen shows a message instead of the answer
			// list.
			state = STATE_OPPONENT_ANSWERS;
			buildMessage(3, 0);
		}

		resetSprites(true);
	}

	/* Evaluates the chosen answer; -1 means the time ran out */
	public final void resolveAnswer(final int index){

		clearPlayerActive();

		if(index == -1){

			getPlayer(currentPlayer).adjust(-clueValue);

			// Only normal three-player clues give the others another chance; single player, daily
			// doubles and the final end at once.
			if(playerMode != PLAYERS_ONE && !isDailyDouble() && roundStage != ROUND_FINAL){

				/* The other players may still answer */
				state = STATE_WRONG_ANSWER;
				
				JeopardyApplet.instance.sound.playSound(9);
				buildMessage(7, 0);
				
				setDurationFromTotal(answerPanel.m_count + choicePanel.m_count);
				
				needsRepaint = true;

				hideSprites();
				return;
			}

			state = STATE_SHOW_ANSWER;
			
			JeopardyApplet.instance.sound.playSound(9);

			if(playerMode == PLAYERS_ONE) buildMessage(5, 0);
			else buildMessage(6, 0);

			needsRepaint = true;

			clearPlayerFlags();
			hideSprites();
			return;

		} else if(index == getCorrectChoice()) { /* Good answer */
			
			clearPlayerFlags();

			state = STATE_SHOW_ANSWER;
			
			if(roundStage == ROUND_FINAL){
				
				JeopardyApplet.instance.sound.stopAll();
				
			}
			
			if(playerMode == PLAYERS_THREE) buildMessage(10, index);
			else buildMessage(8, index);
			
			getPlayer(currentPlayer).adjust(clueValue);
			
			if(roundStage != ROUND_FINAL) lastPlayer = currentPlayer;
		
			needsRepaint = true;

			hideSprites();
			return;

		}

		/* Bad answer */

		if(roundStage == ROUND_FINAL){

			JeopardyApplet.instance.sound.stopAll();

		}

		if(playerMode != PLAYERS_ONE && !isDailyDouble() && roundStage != ROUND_FINAL){

			/* The other players may still answer */
			state = STATE_WRONG_ANSWER;

			JeopardyApplet.instance.sound.playSound(5);

			buildMessage(12, index);

			setDurationFromTotal(answerPanel.m_count + choicePanel.m_count);

			// The wrong index is kept so that isWrongChoice can report it for the rest of this
			// clue.
			addWrongChoice(index);
			getPlayer(currentPlayer).adjust(-clueValue);

			needsRepaint = true;

			hideSprites();
			return;
		}

		clearPlayerFlags();

		state = STATE_SHOW_ANSWER;

		JeopardyApplet.instance.sound.playSound(5);

		if(playerMode == PLAYERS_ONE) buildMessage(11, index);
		else buildMessage(9, index);

		getPlayer(currentPlayer).adjust(-clueValue);

		needsRepaint = true;

		hideSprites();
	}
	
	/**
	 * Allows every player to ring in again on the next clue.
	 */
	private void clearPlayerFlags(){

		for(byte i=0; i<playerCount; i++) players[i].rangIn = false;
	}
	
	/**
	 * Ends the game: rates the human's score, picks the result message and stores the rating.
	 * getLastRating is read before setLastRating so the message can show the previous game's
	 * rating next to this one.
	 */
	private void showResult(){

		state = STATE_SHOW_RESULT;
		JeopardyApplet.instance.sound.playSound(7);

		final int score = getPlayer(0).value;
		tier = tierForScore(score);

		lastRating = JeopardyApplet.instance.getLastRating();
		
		// roundStage is still the second round only when nextTurn ended the game because the human
		// had zero or less.
		if(roundStage == ROUND_SECOND) buildMessage(13, 0);
		else if(score <= 0)	buildMessage(14, 0);
		else {

			byte index = 0;
			int max = score;

			/* Does any opponent have more than the player */
			for(byte i=1;i<playerCount;i++) if(getPlayer(i).value > max){

				index = (byte) i;
				max = getPlayer(i).value;
			}

			if(index == 0){
				// The best rating is raised only when the human wins.
				if(tier > JeopardyApplet.instance.getBestRating()){
					JeopardyApplet.instance.setBestRating(tier);
				}

				if(playerMode == PLAYERS_ONE) buildMessage(15, 0);
				else buildMessage(16, 0);

			}else buildMessage(17, 0);
		}
		
		JeopardyApplet.instance.setLastRating(tier);
	}
	
	/**
	 * Ends a round. A second round ending with the human at zero or less ends the game; opponents
	 * at zero or less after the second round are shown as dropouts first; otherwise the next round
	 * begins with its board picture.
	 */
	private void nextTurn(){

		clearPlayerActive();
		
		if(roundStage == ROUND_SECOND && players[0].value <= 0){
			
			JeopardyApplet.instance.sound.playSound(4);

			showResult();
			return;
		}

		// Only when nobody is out yet are the opponents checked; the dropouts screen then marks
		// them out on confirm.
		if(roundStage == ROUND_SECOND && playerCount > 1 && (!player1Out && !player2Out)){

			boolean flag = false;
			boolean flag2 = false;
			
			for(byte i=1;i<playerCount;i++){
				if(getPlayer(i).value <= 0){
	    			if(i == 1) flag = true;
	    			else if(i == 2) flag2 = true;
	    		}
			}
			
			if(!flag && !flag2)
			{
				advancePhase();
				setupRound();
				
				state = STATE_SHOW_BOARD;
				return;
			}

			state = STATE_DROPOUTS;

			JeopardyApplet.instance.sound.playSound(4);

			if(flag && flag2) buildMessage(18, 0);
			else if(flag) buildMessage(19, 0);
			else buildMessage(20, 0);
			
		}else {
			if(!player1Out && !player2Out) JeopardyApplet.instance.sound.playSound(4);

			advancePhase();
			setupRound();
			state = STATE_SHOW_BOARD;
		}

	}

	/**
	 * Rebuilds the clock line with the clue value and the clue's answer text, and loads the four
	 * choices into the answer list from its top.
	 */
	public final void updateTexts(){

		byte[] text = TextPanel.appendNumber(TextPanel.getSegmentText(TextPanel.emptyBytes(), 32), clueValue);
		text = TextPanel.appendByte(TextPanel.getSegmentText(text, 34), 0);
		text = TextPanel.concat(text, getClueHintBytes());
		text = TextPanel.getSegmentText(TextPanel.getSegmentText(text, 33), 36);

		clockPanel.setData(text);
		
		/* Answer list for the current clue */
		choiceList.setData(getClueBytes());
		choiceList.scrollToLine(0);

	}
	
	/* Final round: a computer opponent wagers and answers */
	private void promptPlayer(final int index){

		state = STATE_OPPONENT_FINAL;
		currentPlayer = index;
		markPlayerActive();

		final int number = getPlayer(index).listener.rollAmount(computeMaxBet(), computeMinBet(), this);
		wager = number;

		final byte value;

		if((value = getPlayer(index).listener.pickAnswerIndex(this)) == getCorrectChoice()) {

			getPlayer(index).adjust(number);
			buildMessage(22, value);
			return;
		}

		getPlayer(index).adjust(-number);
	    buildMessage(21, value);

	}

	/**
	 * Lays out a 163 by 230 box in the centre: a 22-pixel header 7 pixels in, a separator below
	 * it, the item list and the sound icon at the bottom. Sounds stop while the menu is open.
	 */
	private void openMenu(){

		menuBounds[0] = (Layout.screenWidth - 163)/2;
		menuBounds[1] = (Layout.screenHeight - 230)/2;
		menuBounds[2] = 163;
		menuBounds[3] = 230;

		menuHeader.setBounds((Layout.screenWidth - 163)/2 + 7, (Layout.screenHeight - 230)/2 + 7, 149, 22);

		menuItemBounds[0] = (Layout.screenWidth - 163)/2 + 7;
		menuItemBounds[1] = (Layout.screenHeight - 230)/2 + 7 + 22 + 3;
		menuItemBounds[2] = (Layout.screenWidth - 163)/2 + 163 - 7;
		menuItemBounds[3] = (Layout.screenHeight - 230)/2 + 7 + 22 + 3;

		menuImageA = imageBank.loadImageById(14);
		menuImageB = imageBank.loadImageById(15);

		menuPanel.setBounds((Layout.screenWidth - 163)/2 + 7, (Layout.screenHeight - 230)/2 + 7 + 22 + 3 + 3,
				(Layout.screenWidth - 163)/2 + 163 - 7 - ((Layout.screenWidth - 163)/2 + 7),
				(Layout.screenHeight - 230)/2 + 230 - 7 - ((Layout.screenHeight - 230)/2 + 7 + 22 + 3 + 3) - ImageUtil.getCachedHeight(menuImageA));
		menuPanel.setTextId(8);
		menuHeader.setTextId(9);
		menuPanel.scrollToLine(0);

		menuLayer = new TileGrid();

		int x = (Layout.screenWidth - ImageUtil.getCachedWidth(menuImageA))/2;
		int y = (Layout.screenHeight + 230)/2 - ImageUtil.getCachedHeight(menuImageA) - 7;

		menuItemA = new SpriteFrame(menuImageA, 1);
		menuItemA.setOffset(x, y);
		menuLayer.addChild(menuItemA);

		menuItemB = new SpriteFrame(menuImageB, 1);
		menuItemB.setOffset(x, y);
		menuLayer.addChild(menuItemB);

		// Only the icon matching the current sound setting is visible.
		if(JeopardyApplet.instance.sound.soundEnabled) menuItemB.hasImage = false;
		else menuItemA.hasImage = false;

		JeopardyApplet.instance.sound.stopAll();

		menuOpen = true;
	}
	
	/**
	 * Drops the menu widgets and images; openMenu creates them again.
	 */
	private void closeMenu(){
		menuPanel.clear();
		menuHeader.clear();
		
		menuLayer = null;
		
		menuImageA = null;
		menuImageB = null;
		
		menuItemA = null;
		menuItemB = null;
		
		menuOpen = false;
	}

	/**
	 * Builds the message for a code and sets choicePanel to the header text in score and
	 * answerPanel to the body in result. Codes by caller: 0 nobody answered, 1 opponent wager, 3
	 * opponent rang in, 4 all answered wrongly, 5-7 timeouts, 8 and 10 right, 9, 11 and 12 wrong,
	 * 13-17 game results, 18-20 dropouts, 21-22 final opponent answers; arg is the chosen answer
	 * index where the text names it.
	 */
	private void buildMessage(final int value, final int arg){

		byte[] result = TextPanel.emptyBytes();
		byte[] score = TextPanel.emptyBytes();

		final byte[] name = getPlayer(currentPlayer).name;
		final int total = getPlayer(0).value;

		switch(value)
		{
			case 0: {
				result = TextPanel.getSegmentText(TextPanel.getSegmentText(result, 56), 37);
				result = TextPanel.appendByte(TextPanel.appendByte(result, -3), -3);
				result = TextPanel.appendByte(TextPanel.getSegmentText(result, 61), -3);
				result = TextPanel.appendByte(TextPanel.concat(result, getClueHintBytes()), 0);
				result = TextPanel.getSegmentText(TextPanel.concat(result, buildCellBytes()), 36);
				break;
			}

			case 1: {
				result = TextPanel.getSegmentText(TextPanel.getSegmentText(TextPanel.concat(result, name), 51), 35);
				result = TextPanel.getSegmentText(TextPanel.appendNumber(result, wager), 37);
				break;
			}

			// Code 3 fills only the header with the opponent's name; the body stays empty.
			case 3: {
				score = TextPanel.appendByte(TextPanel.concat(score, name), 0);
				score = TextPanel.appendByte(TextPanel.appendByte(TextPanel.getSegmentText(score, 78), -3), -5);
				break;
			}

			case 4: {
				result = TextPanel.getSegmentText(result, 83);
				result = TextPanel.appendByte(TextPanel.appendByte(result, -3), -3);
				result = TextPanel.appendByte(TextPanel.getSegmentText(result, 61), -3);
				result = TextPanel.appendByte(TextPanel.concat(result, getClueHintBytes()), 0);
				result = TextPanel.getSegmentText(TextPanel.concat(result, buildCellBytes()), 36);
				break;
			}

			case 5: {
				byte[] line = TextPanel.getSegmentText(TextPanel.getSegmentText(result, 71), 42);
				line = TextPanel.getSegmentText(TextPanel.appendByte(line, -3), 75);
				line = TextPanel.getSegmentText(TextPanel.getSegmentText(line, 58), 37);
				line = TextPanel.appendByte(TextPanel.appendByte(line, -3), -3);
				line = TextPanel.appendByte(TextPanel.getSegmentText(line, 61), -3);
				line = TextPanel.appendByte(TextPanel.concat(line, getClueHintBytes()), 0);
				line = TextPanel.getSegmentText(TextPanel.concat(line, buildCellBytes()), 36);
				line = TextPanel.appendByte(TextPanel.appendByte(line, -3), -3);
				line = TextPanel.appendByte(TextPanel.getSegmentText(line, 72), 0);
				line = TextPanel.appendNumber(TextPanel.getSegmentText(line, 35), clueValue);

				if(JeopardyApplet.language == 2) line = TextPanel.concat(TextPanel.appendByte(line, 0), suffixText);

				result = TextPanel.getSegmentText(line, 37);
				break;
			}

			case 6:
			case 7:
			case 9: {
				byte[] line;
				// The header names the human through a text segment and an opponent through its
				// name bytes.
				if(currentPlayer == 0) line = TextPanel.getSegmentText(score, 75);
				else line = TextPanel.concat(score, name);

				score = TextPanel.getSegmentText(TextPanel.appendByte(line, 0), 78);
				score = TextPanel.appendByte(TextPanel.appendByte(score, -3), -5);

				line = TextPanel.appendByte(TextPanel.appendByte(result, -3), -3);

				if(value == 9) line = TextPanel.getSegmentText(TextPanel.getSegmentText(line, 71), 42);
				else line = TextPanel.getSegmentText(TextPanel.getSegmentText(line, 56), 37);

				line = TextPanel.appendByte(TextPanel.appendByte(line, -3), -3);

				// Code 7 omits the correct answer, because the other players may still answer the
				// clue.
				if(value != 7) {
					line = TextPanel.appendByte(TextPanel.getSegmentText(line, 61), -3);
					line = TextPanel.appendByte(TextPanel.concat(line, getClueHintBytes()), 0);
					line = TextPanel.getSegmentText(TextPanel.concat(line, buildCellBytes()), 36);
					line = TextPanel.appendByte(TextPanel.appendByte(line, -3), -3);
				}

				if(currentPlayer == 0) line = TextPanel.getSegmentText(line, 72);
				else line = TextPanel.getSegmentText(TextPanel.appendByte(TextPanel.concat(line, name), 0), 73);

				line = TextPanel.appendNumber(TextPanel.getSegmentText(TextPanel.appendByte(line, 0), 35), clueValue);

				if(JeopardyApplet.language == 2 && currentPlayer == 0) line = TextPanel.concat(TextPanel.appendByte(line, 0), suffixText);

				result = TextPanel.getSegmentText(line, 37);
				break;
			}

			case 8: {
				result = TextPanel.getSegmentText(TextPanel.getSegmentText(result, 69), 42);
				result = TextPanel.appendByte(TextPanel.appendByte(result, -3), -3);
				result = TextPanel.appendByte(TextPanel.getSegmentText(result, 61), -3);
				result = TextPanel.appendByte(TextPanel.concat(result, getClueHintBytes()), 0);
				result = TextPanel.getSegmentText(TextPanel.concat(result, buildIndexBytes(arg)), 36);
				result = TextPanel.appendByte(TextPanel.appendByte(result, -3), -3);
				result = TextPanel.appendByte(TextPanel.getSegmentText(result, 70), 0);
				result = TextPanel.appendNumber(TextPanel.getSegmentText(result, 35), clueValue);
				result = TextPanel.getSegmentText(result, 37);
				break;
			}

			case 10:
			case 12: {
				byte[] line;
				if(currentPlayer == 0) line = TextPanel.getSegmentText(score, 75);
				else line = TextPanel.concat(score, name);

				score = TextPanel.getSegmentText(TextPanel.appendByte(line, 0), 78);
				score = TextPanel.appendByte(TextPanel.appendByte(score, -3), -5);

				line = TextPanel.appendByte(TextPanel.appendByte(result, -3), -3);
				line = TextPanel.concat(TextPanel.getSegmentText(line, 39), getClueHintBytes());
				line = TextPanel.concat(TextPanel.appendByte(line, 0), buildIndexBytes(arg));
				line = TextPanel.getSegmentText(TextPanel.getSegmentText(line, 36), 39);
				line = TextPanel.appendByte(line, -3);

				if(value == 10) line = TextPanel.getSegmentText(line, 48);
				else line = TextPanel.getSegmentText(line, 54);

				line = TextPanel.getSegmentText(line, 37);
				line = TextPanel.appendByte(TextPanel.appendByte(line, -3), -3);

				// Code 10 is a right answer and ends here; code 12 continues with the loss text.
				if(value == 10) {
					if(currentPlayer == 0) line = TextPanel.getSegmentText(line, 70);
					else line = TextPanel.getSegmentText(TextPanel.appendByte(TextPanel.concat(line, name), 0), 74);

					result = TextPanel.appendNumber(TextPanel.getSegmentText(TextPanel.appendByte(line, 0), 35), clueValue);
					result = TextPanel.getSegmentText(result, 37);
					break;
				}

				if(currentPlayer == 0) line = TextPanel.getSegmentText(line, 72);
				else line = TextPanel.getSegmentText(TextPanel.appendByte(TextPanel.concat(line, name), 0), 73);

				line = TextPanel.appendNumber(TextPanel.getSegmentText(TextPanel.appendByte(line, 0), 35), clueValue);

				if(JeopardyApplet.language == 2 && currentPlayer == 0) line = TextPanel.concat(TextPanel.appendByte(line, 0), suffixText);

				result = TextPanel.getSegmentText(line, 37);
				break;
			}

			case 11: {
				byte[] line = TextPanel.getSegmentText(TextPanel.getSegmentText(result, 71), 42);
				line = TextPanel.appendByte(TextPanel.appendByte(line, -3), -3);
				line = TextPanel.appendByte(TextPanel.getSegmentText(line, 61), -3);
				line = TextPanel.appendByte(TextPanel.concat(line, getClueHintBytes()), 0);
				line = TextPanel.getSegmentText(TextPanel.concat(line, buildCellBytes()), 36);
				line = TextPanel.appendByte(TextPanel.appendByte(line, -3), -3);
				line = TextPanel.appendByte(TextPanel.getSegmentText(line, 72), 0);
				line = TextPanel.appendNumber(TextPanel.getSegmentText(line, 35), clueValue);

				if(JeopardyApplet.language == 2) line = TextPanel.concat(TextPanel.appendByte(line, 0), suffixText);

				result = TextPanel.getSegmentText(line, 37);
				break;
			}

			case 13:
			case 14:
			case 15:
			case 16:
			case 17: {

				if(value == 13 || value == 14) {
					result = TextPanel.concat(TextPanel.getSegmentText(result, 62), getPlayer(0).name);
					result = TextPanel.getSegmentText(result, value == 13 ? 49 : 53);
					result = TextPanel.appendNumber(TextPanel.getSegmentText(result, 35), total);
				}
				else if(value == 15) {
					result = TextPanel.getSegmentText(TextPanel.getSegmentText(result, 69), 42);
					result = TextPanel.getSegmentText(TextPanel.appendByte(result, -3), 75);
					result = TextPanel.getSegmentText(TextPanel.appendByte(result, 0), 77);
					result = TextPanel.getSegmentText(TextPanel.appendByte(result, -3), 35);
					result = TextPanel.appendNumber(result, total);
				}
				else if(value == 16) {
					result = TextPanel.getSegmentText(TextPanel.getSegmentText(result, 66), 35);
					result = TextPanel.appendNumber(result, total);
				}
				else {
					/* Opponent with the highest score */
					int leader = 1;
					int leaderValue = getPlayer(1).value;
					if(getPlayer(2).value > leaderValue) {
						leader = 2;
						leaderValue = getPlayer(2).value;
					}

					result = TextPanel.concat(TextPanel.getSegmentText(result, 62), getPlayer(0).name);
					result = TextPanel.appendByte(TextPanel.getSegmentText(result, 37), -3);
					result = TextPanel.getSegmentText(TextPanel.concat(result, getPlayer(leader).name), 67);
					result = TextPanel.appendNumber(TextPanel.getSegmentText(result, 35), leaderValue);
				}

				result = TextPanel.getSegmentText(result, 37);
				result = TextPanel.appendByte(TextPanel.appendByte(result, -3), -3);
				// Three rows of rating marks: this game's tier, the previous rating and the best
				// rating.
				result = appendRating(TextPanel.appendByte(TextPanel.getSegmentText(result, 80), 0), tier);
				result = appendRating(TextPanel.appendByte(TextPanel.getSegmentText(TextPanel.appendByte(result, -3), 81), 0), lastRating);
				result = appendRating(TextPanel.appendByte(TextPanel.getSegmentText(TextPanel.appendByte(result, -3), 82), 0),
						JeopardyApplet.instance.getBestRating());
				break;
			}

			case 18:
			case 19:
			case 20: {
				// Code 18 names both dropped opponents, 19 only the first and 20 only the second.
				final byte[] firstName = getPlayer(1).name;
				final byte[] secondName = getPlayer(2).name;

				if(value == 19 || value == 18) {
					result = TextPanel.concat(result, firstName);
					if(value == 18) result = TextPanel.getSegmentText(result, 46);
				}
				if(value == 20 || value == 18) result = TextPanel.concat(result, secondName);

				result = TextPanel.getSegmentText(result, 50);
				break;
			}

			case 21: {
				byte[] line = TextPanel.getSegmentText(TextPanel.concat(result, name), 59);
				// A negative index from the opponent's pick leaves out the answer text.
				if(arg >= 0) line = TextPanel.getSegmentText(TextPanel.concat(line, buildIndexBytes(arg)), 37);

				result = TextPanel.getSegmentText(TextPanel.appendByte(line, -3), 54);
				result = TextPanel.getSegmentText(TextPanel.getSegmentText(result, 37), 65);
				result = TextPanel.appendNumber(TextPanel.getSegmentText(result, 35), wager);
				result = TextPanel.getSegmentText(result, 37);
				break;
			}

			case 22: {
				result = TextPanel.getSegmentText(TextPanel.concat(result, name), 59);
				result = TextPanel.getSegmentText(TextPanel.concat(result, buildIndexBytes(arg)), 37);
				result = TextPanel.getSegmentText(TextPanel.appendByte(result, -3), 48);
				result = TextPanel.getSegmentText(TextPanel.getSegmentText(result, 42), 65);
				result = TextPanel.appendNumber(TextPanel.getSegmentText(result, 35), wager);
				result = TextPanel.getSegmentText(result, 37);
				break;
			}

			default:
				break;
		}

		choicePanel.setData(score);
		answerPanel.setData(result);
	}

	/**
	 * Starts a round: the final goes straight to the category slide, other rounds first fill the
	 * board cell by cell with a 15-tick pause at the end.
	 */
	private void startRoundIntro(){

		if(roundStage == ROUND_FINAL){
			pause();
			updateTexts();
		}
		else {
			state = STATE_FILL_BOARD;
			setDuration(15);
			cellIndex = 0;
			JeopardyApplet.instance.sound.playSound(0);
		}

		/* The player with the lowest score starts the second round */
		if(roundStage == ROUND_SECOND && playerMode == PLAYERS_THREE){
			// The lowest score starts the second round; the strict < gives ties to the lower
			// index, and 300000 is just a starting bound above any score.
			byte lowest = 0;
			int min = 300000;
			for(byte i=0;i<playerCount;i++){
				if(getPlayer(i).value < min){
					lowest = i;
					min = getPlayer(i).value;
				}
			}
			currentPlayer = lowest;
			lastPlayer = lowest;
		}
	}

	/**
	 * Runs after the daily double picture has grown: the human types a wager, while an opponent's
	 * rolled wager is shown for 20 ticks and becomes the clue value.
	 */
	private void startClue(){

		if(playerMode == PLAYERS_THREE) markPlayerActive();

		if(currentPlayer == 0){
			state = STATE_WAGER;
			openWager();
			return;
		}

		state = STATE_OPPONENT_WAGER;
		setDuration(20);
		wager = getPlayer(currentPlayer).listener.rollAmount(computeMaxBet(), computeMinBet(), this);
		buildMessage(1, 0);
		clueValue = wager;
		updateTexts();
	}

	/**
	 * Places the 96 by 28 badges centred at 2/7 and 5/7 of fromRect's width, near its bottom. With
	 * fromRect at 0, 0, 240, 306 the left badge lands at x 20, the right at x 123, both at y 241.
	 */
	public final void layoutBadges(){

		leftBadge.setPosition((fromRect[0]*5 + 2*(fromRect[0] + fromRect[2]))/7 - 48, (fromRect[1] + 5*fromRect[3])/6 - 14);
		rightBadge.setPosition((fromRect[0]*2 + 5*(fromRect[0] + fromRect[2]))/7 - 48, (fromRect[1] + 5*fromRect[3])/6 - 14);
		rightBadge.setTextId(2);
		leftBadge.setTextId(1);

		// The right badge, answer, is preselected.
		badgeChoice = 1;

		rightBadge.setFillColor(0x2390D3);
		leftBadge.setFillColor(0x6E);
	}

	/**
	 * Starts growing the cursor cell; tick calls animateRect each frame, and a daily double cell
	 * grows into the picture box instead of the full screen.
	 */
	public final void beginCellAnimation(){

		slideStep = 0;
		cellRect = highlightLayer.getCellBounds(cursorColumn, cursorRow);

		fromRect[0] = cellRect[0];
		fromRect[1] = cellRect[1];
		fromRect[2] = cellRect[2];
		fromRect[3] = cellRect[3];

		if(isDailyDouble()){
			state = STATE_GROW_DAILY_DOUBLE;
			return;
		}

		state = STATE_GROW_CELL;
	}

	/**
	 * Stops the animation and makes the focus rectangle the full clue area.
	 */
	private void resetRect(){

		slideStep = -1;

		fromRect[0] = currentRect[0];
		fromRect[1] = currentRect[1];
		fromRect[2] = currentRect[2];
		fromRect[3] = currentRect[3];
	}

	/* Moves the focus rectangle between the cell, the clue box and the full screen in six steps */
	private void animateRect(){

		// Without a running animation the rectangle just stays at the full clue area.
		if(slideStep < 0){
			fromRect[0] = currentRect[0];
			fromRect[1] = currentRect[1];
			fromRect[2] = currentRect[2];
			fromRect[3] = currentRect[3];
			return;
		}

		if(state == STATE_GROW_DAILY_DOUBLE){
			// Linear blend over six steps: with a cell at x 60 growing towards x 13, step 3 gives
			// (60*3 + 13*3)/6 = 36. At step 7 the blended rectangle is replaced by resetRect and
			// the next phase starts.
			fromRect[0] = (cellRect[0] * (6 - slideStep) + targetRect[0] * slideStep) / 6;
			fromRect[1] = (cellRect[1] * (6 - slideStep) + targetRect[1] * slideStep) / 6;
			fromRect[2] = (cellRect[2] * (6 - slideStep) + targetRect[2] * slideStep) / 6;
			fromRect[3] = (cellRect[3] * (6 - slideStep) + targetRect[3] * slideStep) / 6;

			if(slideStep > 6){
				resetRect();
				beginClue();
			}

			slideStep++;
			return;
		}

		if(state == STATE_GROW_DAILY_DOUBLE_PICTURE){
			fromRect[0] = (targetRect[0] * (6 - slideStep) + currentRect[0] * slideStep) / 6;
			fromRect[1] = (targetRect[1] * (6 - slideStep) + currentRect[1] * slideStep) / 6;
			fromRect[2] = (targetRect[2] * (6 - slideStep) + currentRect[2] * slideStep) / 6;
			fromRect[3] = (targetRect[3] * (6 - slideStep) + currentRect[3] * slideStep) / 6;

			if(slideStep > 6){
				resetRect();
				startClue();
			}

			slideStep++;
			return;
		}

		fromRect[0] = (cellRect[0] * (6 - slideStep) + currentRect[0] * slideStep) / 6;
		fromRect[1] = (cellRect[1] * (6 - slideStep) + currentRect[1] * slideStep) / 6;
		fromRect[2] = (cellRect[2] * (6 - slideStep) + currentRect[2] * slideStep) / 6;
		fromRect[3] = (cellRect[3] * (6 - slideStep) + currentRect[3] * slideStep) / 6;

		if(slideStep > 6){
			resetRect();
			beginClue();
		}

		slideStep++;
	}

	private void drawFocusRect(){
		JeopardyApplet.instance.drawPanel(fromRect, 0);
	}

	/**
	 * Moves on after a clue. In the final the next opponent answers, or the result comes when none
	 * is left; with turns left the human's cursor goes to the nearest open cell; otherwise the
	 * round ends.
	 */
	private void advanceCursor(){

		if(roundStage == ROUND_FINAL){

			if(playerCount <= 1){
				showResult();
				return;
			}

			int next = 0;

			if(player1Out){
				if(player2Out) showResult();
				else next = 2;
			}
			else next = 1;

			if(next != 0) promptPlayer(next);

			return;
		}

		if(turnsLeft > 0){

			state = STATE_CHOOSE_QUESTION;
			markPlayerActive();

			int col = cursorColumn;
			int row = cursorRow;

			boolean down = true;
			boolean right = true;

			/* Look for the nearest cell that is still open */
			while(cellLayer.getCell(col, row) == -1){

				if(down){
					if(row < 4){
						row++;
						continue;
					}
					row = cursorRow;
					down = false;
					continue;
				}

				if(row > 0){
					row--;
					continue;
				}

				if(right){
					if(col < 2){
						col++;
						row = 0;
						down = true;
						continue;
					}
					right = false;
					continue;
				}

				if(col <= 0){
					col = cursorColumn;
					row = cursorRow;
					break;
				}

				col--;
				row = 0;
				down = true;
			}

			cursorColumn = col;
			cursorRow = row;
			highlightLayer.setCell(cursorColumn, cursorRow, 1);
			categoryTitle.setData(getCategoryBytes());
			return;
		}

		nextTurn();
	}

	private void setDuration(int value){
		elapsed = 0;
		duration = value;
	}

	/**
	 * Reading time is a third of the text length, cast to byte: 90 counted units give 30 ticks.
	 */
	private void setDurationFromTotal(int total){
		setDuration((byte) (total / 3));
	}

	private void clearTimer(){
		elapsed = 0;
		duration = 0;
	}

	/**
	 * After a wrong answer with three players: if everyone has rung in the answer is shown and the
	 * board goes back to lastPlayer, otherwise the clue returns with its countdown strip restored.
	 */
	private void finishTurn(){

		if(allPlayersAnswered()){
			state = STATE_SHOW_ANSWER;
			buildMessage(4, 0);
			currentPlayer = lastPlayer;
			needsRepaint = true;
			clearPlayerFlags();
			hideSprites();
			return;
		}

		state = STATE_CLUE;
		showQuestionText();
		setScrolled(false);
	}

	/**
	 * Ends the slide: frees the backdrop, reloads the header and clue images that pause freed, and
	 * lets the human choose a clue, or wager in the final.
	 */
	private void finishIntro(){

		backdropImage = null;

		topLeftPanel.clearImage();
		bottomLeftPanel.clearImage();
		topRightPanel.clearImage();
		bottomRightPanel.clearImage();

		headerPanel.setGradient(0x47515A, 0xC7D3DD, 0x47515A, true);
		cluePanel.loadImage(imageBank, 8);

		if(roundStage == ROUND_FINAL){
			state = STATE_WAGER;
			currentPlayer = 0;
			markPlayerActive();
			openWager();
			return;
		}

		state = STATE_CHOOSE_QUESTION;
		markPlayerActive();
	}

	/**
	 * Shows the clue text with an empty header. In game mode 0 the first clue of each game also
	 * raises the stored pack counter by one and writes it under packId.
	 */
	private void showQuestionText(){

		answerPanel.setData(getQuestionBytes());
		choicePanel.clear();

		/* Count a played game once per game */
		if(!statsRecorded){
			statsRecorded = true;
			if(JeopardyApplet.instance.gameMode == 0){
				JeopardyApplet.instance.setLastPack(JeopardyApplet.instance.getLastPack() + 1);
				JeopardyApplet.instance.setKeyValue(JeopardyApplet.instance.packId, JeopardyApplet.instance.getLastPack());
			}
		}
	}

	private void layoutAnswerBox(){
		answerPanel.setBounds(Layout.margin, Layout.margin, Layout.screenWidth - 2*Layout.margin, Layout.screenHeight - 14 - 2*Layout.margin);
	}

	/**
	 * Shortens the text box so it ends above the badges.
	 */
	public final void layoutAnswerAboveBadges(){
		answerPanel.setBounds(Layout.margin, Layout.margin, Layout.screenWidth - 2*Layout.margin, leftBadge.bounds[1] - Layout.margin);
	}

	/**
	 * Builds the wager screen: the hint in choicePanel, and in wagerPanel padding, one score line
	 * per player (a blank line for each player who is out), the wager line, then the minimum and
	 * maximum lines. Counting the segments right after the wager line gives its index, and the two
	 * bound lines follow it.
	 */
	private void updateWagerText(){

		byte[] text = TextPanel.emptyBytes();
		byte[] hint = TextPanel.emptyBytes();

		if(isDailyDouble()) hint = TextPanel.getSegmentText(hint, 44);
		else hint = TextPanel.getSegmentText(hint, 45);

		hint = TextPanel.appendByte(TextPanel.appendByte(hint, -3), -5);

		text = TextPanel.appendByte(TextPanel.appendByte(text, -3), -3);

		// Extra blank lines with fewer players keep the score block at the same height.
		if(playerCount < 3) text = TextPanel.appendByte(text, -3);

		/* One line per player with the current score */
		for(byte i=0;i<playerCount;i++){

			if(i == 1 && player1Out || i == 2 && player2Out) text = TextPanel.appendByte(text, -3);
			else {
				byte[] line;
				if(i == 0) line = TextPanel.getSegmentText(text, 76);
				else line = TextPanel.getSegmentText(TextPanel.concat(text, getPlayer(i).name), 38);

				text = TextPanel.getSegmentText(TextPanel.appendByte(line, 0), 35);
				text = TextPanel.appendByte(TextPanel.appendNumber(text, getPlayer(i).value), -3);
			}
		}

		if(playerCount < 2) text = TextPanel.appendByte(text, -3);

		text = TextPanel.appendByte(TextPanel.getSegmentText(TextPanel.appendByte(text, -5), 52), -3);
		text = TextPanel.appendNumber(TextPanel.getSegmentText(text, 35), wager);

		wagerLine = TextPanel.countSegments(text) - 1;

		text = TextPanel.appendByte(TextPanel.getSegmentText(TextPanel.appendByte(text, -3), 64), 0);
		text = TextPanel.appendNumber(TextPanel.getSegmentText(text, 35), computeMinBet());
		text = TextPanel.appendByte(TextPanel.getSegmentText(TextPanel.appendByte(text, -3), 63), 0);
		text = TextPanel.appendNumber(TextPanel.getSegmentText(text, 35), computeMaxBet());

		lastWagerLine = TextPanel.countSegments(text) - 1;

		wagerPanel.setData(text);
		choicePanel.setData(hint);
	}

	/* Five marks: full, half or empty for a rating from 0 to 10 */
	private static byte[] appendRating(byte[] text, byte rating){

		byte[] result = text;

		for(byte i=0;i<5;i++){
			if(rating >= i*2 + 2) result = TextPanel.appendByte(result, -62);
			else if(rating >= i*2 + 1) result = TextPanel.appendByte(result, -63);
			else result = TextPanel.appendByte(result, -64);
		}

		return result;
	}

	/**
	 * Clears each opponent's ring-in counters before a new three-player clue.
	 */
	private void resetPlayerStates(){

		for(byte i=0;i<playerCount;i++){
			if(i != 0){
				getPlayer(i).listener.buzzTimer = 0;
				getPlayer(i).listener.ringAccum = 0;
				getPlayer(i).listener.answerChance = 0;
			}
		}
	}

	/**
	 * True only when every player has rung in on this clue, the human included.
	 */
	private boolean allPlayersAnswered(){

		for(byte i=0;i<playerCount;i++){
			if(!getPlayer(i).rangIn) return false;
		}

		return true;
	}

	/**
	 * When the loop stops, the pause menu is opened unless something is pending or it is already
	 * open.
	 */
	public final void stopTicking(){

		if(!isPending() && !menuOpen) openMenu();

		stopLoop();
	}

	public final QuestionSet getCategory(int index){
		return categories[index];
	}

	/**
	 * Same mapping as currentCategory: column, column+3, or 6 for the final.
	 */
	public final int getCategoryIndex(){

		if(roundStage == ROUND_FIRST) return cursorColumn;
		if(roundStage == ROUND_SECOND) return cursorColumn + 3;

		return 6;
	}

	private QuestionSet currentCategory(){
		return categories[roundStage == ROUND_FIRST ? cursorColumn : roundStage == ROUND_SECOND ? cursorColumn + 3 : 6];
	}

	public final byte[] getCategoryBytes(){
		return currentCategory().titleData;
	}

	private byte[] getQuestionBytes(){
		return currentCategory().getQuestion(cursorRow);
	}

	/**
	 * Text of the clue's answer, used in the clock line and the messages.
	 */
	private byte[] getClueHintBytes(){
		return currentCategory().getAnswer(cursorRow);
	}

	/**
	 * The choice list of the current clue; TextPanel.getSegment takes single answers from it by
	 * index.
	 */
	private byte[] getClueBytes(){
		return currentCategory().getHint(cursorRow);
	}

	/**
	 * Index of the right answer within the choice list.
	 */
	public final byte getCorrectChoice(){
		return currentCategory().getValue(cursorRow);
	}

	/**
	 * Compares the current category index and row with the three daily double slots; the final's
	 * category 6 never matches, since the slots lie in 0-5. Column 1, row 2 of the second round is
	 * category 4, a daily double if a slot holds 4 and 2.
	 */
	public final boolean isDailyDouble(){

		int category = roundStage == ROUND_FIRST ? cursorColumn : roundStage == ROUND_SECOND ? cursorColumn + 3 : 6;

		for(byte i=0;i<3;i++){
			if(category == dailyDoubleColumn[i] && cursorRow == dailyDoubleRow[i]) return true;
		}

		return false;
	}

	/**
	 * Callers reset wrongChoiceCount to 0 at the start of each clue.
	 */
	public final void addWrongChoice(int value){
		wrongChoices[wrongChoiceCount++] = value;
	}

	public final boolean isWrongChoice(byte value){

		for(byte i=0;i<wrongChoiceCount;i++){
			if(wrongChoices[i] == value) return true;
		}

		return false;
	}

	public final int getWrongChoice(int index){
		return wrongChoices[index];
	}

	/**
	 * Resets the game fields read by loadScreen and draws the daily doubles: one in the first
	 * round's categories 0-2, two in 3-5, the third drawn again until it differs from the second.
	 */
	public final void newGame(JeopardyApplet applet, byte mode, int level, boolean restored){

		currentPlayer = 0;
		lastPlayer = 0;
		player1Out = false;
		player2Out = false;
		state = STATE_SHOW_BOARD;
		playerMode = mode;
		roundStage = ROUND_FIRST;
		skill = (byte) level;
		restoreSnapshot = restored;
		turnsLeft = 15;

		for(byte i=0;i<3;i++) wrongChoices[i] = 0;

		wrongChoiceCount = 0;

		/* One daily double in the first round, two different ones in the second */
		for(byte i=0;i<3;i++){

			dailyDoubleRow[i] = applet.nextRandom(5);
			dailyDoubleColumn[i] = applet.nextRandom(3);

			if(i > 0) dailyDoubleColumn[i] = dailyDoubleColumn[i] + 3;

			if(i == 2){
				while(dailyDoubleColumn[2] == dailyDoubleColumn[1] && dailyDoubleRow[2] == dailyDoubleRow[1]){
					dailyDoubleRow[2] = applet.nextRandom(5);
					dailyDoubleColumn[2] = applet.nextRandom(3) + 3;
				}
			}
		}
	}

	/**
	 * Moves to the next round and returns false if the final is already on; only the second round
	 * gets 15 new turns, since the final has no board.
	 */
	private boolean advancePhase(){

		boolean changed = true;

		switch(roundStage)
		{
			case ROUND_FIRST:
				roundStage = ROUND_SECOND;
				turnsLeft = 15;
				break;
			case ROUND_SECOND:
				roundStage = ROUND_FINAL;
				break;
			default:
				changed = false;
				break;
		}

		return changed;
	}

	/**
	 * Ratings step every 19840 points from 1: 1 point gives 1, 19841 gives 2, 50000 gives 3, and
	 * 178561 or more gives 10; zero or less gives 0.
	 */
	private static byte tierForScore(int score){

		if(score >= 178561) return 10;
		if(score >= 158721) return 9;
		if(score >= 138881) return 8;
		if(score >= 119041) return 7;
		if(score >= 99201) return 6;
		if(score >= 79361) return 5;
		if(score >= 59521) return 4;
		if(score >= 39681) return 3;
		if(score >= 19841) return 2;
		if(score >= 1) return 1;

		return 0;
	}

	/**
	 * Takes the confirmed wager as the clue value and shows the clue. In the final the answer
	 * clock starts at once; otherwise the reading countdown runs first.
	 */
	private void confirmWager(){

		clueValue = wager;
		updateTexts();
		wrongChoiceCount = 0;
		showQuestionText();
		setDurationFromTotal(answerPanel.m_count + choicePanel.m_count);
		resetPlayerIcons();

		if(roundStage == ROUND_FINAL){
			state = STATE_WAIT_ANSWER;
			resetSprites(true);
			JeopardyApplet.instance.sound.playSound(8);
			return;
		}

		state = STATE_CLUE;
		resetSprites(false);
	}

	/**
	 * Only three-player games mark the player who holds the turn; clearPlayerActive removes the
	 * mark and resetPlayerIcons resets every card.
	 */
	public final void markPlayerActive(){
		if(playerMode == PLAYERS_THREE) getPlayer(currentPlayer).select((byte) 2, (byte) 1);
	}

	private void clearPlayerActive(){
		if(playerMode == PLAYERS_THREE) getPlayer(currentPlayer).select((byte) 2, (byte) 0);
	}

	private void resetPlayerIcons(){
		for(byte i=0;i<playerCount;i++) getPlayer(i).select((byte) 1, (byte) 0);
	}
}
