import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Full-screen canvas that sends paint and key events to the scene on top of a stack of up to 16
 * scenes.
 */
public final class GameCanvas extends FullCanvas implements CommandListener {
	
	/** Reference to the midlet process */
	public GameMidlet midlet							= null;
	/** Shows the loading box when set */
	public static boolean loading						= false;
	/** Stack of active screens */
	private Scene[] screenStack							= new Scene[16];
	private int stackSize 								= 0;
	/**
	 * Kept in step with the top of screenStack by push and pop, so key handlers need no stack
	 * lookup.
	 */
	private Scene currentScreen							= null;
	public CharFont sound								= null;

	/**
	 * Key handlers drop input while this is set. It is set by paint and pushScreen and cleared
	 * only after a current scene has painted.
	 */
	private boolean busy						= false;
	/** Drawing buffer */
	public Graphics graphics						= null;
	
	/** Icon images */
	public Image[] images;
	public static Image glassImage;

	/** Set to true if the player is currently operating the game */
	public static boolean inputActive					= true;
	/** Used to signal that the game is returning from a pause state */
	public static boolean resumed						= false;
	/** Set when the canvas has been hidden */
	public static boolean hidden						= false;
	public static boolean shownBefore 					= false;
	public static boolean pendingExit					= false;
	

	
	/**
	 * Default constructor
	 */
	public GameCanvas() {
		Layout.setSize(getWidth(), getHeight());
		busy = false;
		
		try {
			// If loading fails, glassImage stays null.
			glassImage = Image.createImage("/tiraglass.png");
		} catch (Exception ex) {
		}
		
	}

	/**
	 * Paint - method that handles onscreen updates. The update is handed off to
	 * the current screen object that is active.
	 * 
	 * @param g
	 *            Reference to the graphics context
	 */
	public final void paint(Graphics g) {
		try {
			
			busy = true;
			graphics = g;
			
			if (currentScreen != null) {
				currentScreen.paintHud();
				currentScreen.needsRepaint = false;
				busy = false;
			} else {
				//clear screen
				g.setColor(0xFFFFFF);
				g.setClip(0, 0, getWidth(), getHeight());
				g.fillRect(0, 0, getWidth(), getHeight());
				//draw logo
				graphics.drawImage(glassImage, getWidth()/2, getHeight()/2-15, Graphics.TOP|Graphics.HCENTER);
			}

			// A 120x20 box centred on screen. On a 176x208 canvas this is {28, 94, 120, 20}.
			int loadingBox[] = new int[] {getWidth() / 2 - 60, getHeight()/2-10, 120, 20};
			// The box is drawn on top of whatever was just painted, and only while loading is set.
			if(!loading){
				return;
			}
			this.fillRectangle(loadingBox, 0xF2D95);
			this.drawRectOutline(loadingBox, 0xFFFFFF);
			graphics.setColor(0xFFFFFF);
			if (JeopardyApplet.language == 1) {
					graphics.drawString("Please wait...", getWidth()/2, getHeight()/2-5, Graphics.TOP|Graphics.HCENTER);
			} else {
				graphics.drawString("Bitte warten...", getWidth()/2, getHeight()/2-5, Graphics.TOP|Graphics.HCENTER);
			}
			
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Invoked when the game canvas is shown.
	 */
	public final void showNotify() {
		// The first show only records that the canvas has been shown. Later shows count as a
		// resume, and input stays inactive until the next key press.
		if (shownBefore) {
			inputActive = false;
			resumed = true;
		}
		shownBefore = true;
		if (midlet != null) {
			try {
				// startApp runs on every show, including the first.
				midlet.startApp();
			} catch (MIDletStateChangeException ex) {
			}
		}
	}
	
	/**
	 * Invoked when the game canvas is hidden.
	 */
	public final void hideNotify() {
		resumed = false;
		hidden = true;
		if (midlet != null) {
			midlet.pauseApp();
		}
	}
	
	/**
	 * Invoked when a key is pressed by the user,
	 * 
	 * @param keyCode
	 *            The keystroke code
	 */
	public final synchronized void keyPressed(int keyCode) {
		// -7 would otherwise become scene key 19. It is dropped before inputActive is set.
		if (keyCode == -7 && JeopardyApplet.rightSoftKeyDisabled) {
			return;
		}
		inputActive = true;
		//50 means no scene key
		int largeKey = 50, gameAction;
		if (!busy && currentScreen != null) {
			
			//first check for game action
			gameAction = getGameAction(keyCode);
			// Press codes: 1-10 are digits 0-9, 11 is pound, 12 is star, 13-17 are directions and
			// fire, 18 and 19 are the soft keys.
			switch (gameAction) {
				case UP:
					largeKey = 13;
					break;
				case DOWN:
					largeKey = 14;
					break;
				case LEFT:
					largeKey = 15;
					break;
				case RIGHT:
					largeKey = 16;
					break;
				case FIRE:
					largeKey = 17;
					break;
			}
			// Key codes are checked after game actions, so a number key that is also a game action
			// reports its number code.
			switch (keyCode) {
				case KEY_NUM0:
					largeKey = 1;
					break;
				case KEY_NUM1:
					largeKey = 2;
					break;
				case KEY_NUM2:
					largeKey = 3;
					break;
				case KEY_NUM3:
					largeKey = 4;
					break;
				case KEY_NUM4:
					largeKey = 5;
					break;
				case KEY_NUM5:
					largeKey = 6;
					break;
				case KEY_NUM6:
					largeKey = 7;
					break;
				case KEY_NUM7:
					largeKey = 8;
					break;
				case KEY_NUM8:
					largeKey = 9;
					break;
				case KEY_NUM9:
					largeKey = 10;
					break;
				case KEY_STAR:
					largeKey = 12;
					break;
				case KEY_POUND:
					largeKey = 11;
					break;
				case -7:
					largeKey = 19;
					break;
				case -6:
					largeKey = 18;
			}
			
			//make the callback
			if (largeKey != 50) {
				currentScreen.handleKey(largeKey);
			}
			
			if (currentScreen.needsRepaint) {
				this.repaint();
			}
		}
	}
	
	/**
	 * Called when a key is released by the user.
	 * 
	 * @param keyCode
	 *            The keystroke code
	 */
	public final synchronized void keyReleased(int keyCode) {
		if (!busy && currentScreen != null) {
			// Release codes start from the raw key code, so an unmapped release reaches the scene
			// unchanged.
			int largeKey = keyCode, gameAction;
			//first check for game action
			gameAction = getGameAction(keyCode);
			switch (gameAction) {
				case UP:
					largeKey = 20;
					break;
				case DOWN:
					largeKey = 21;
					break;
				case LEFT:
					largeKey = 22;
					break;
				case RIGHT:
					largeKey = 23;
					break;
				// Releasing fire sends nothing to the scene.
				case FIRE:
					return;
			}
			switch (keyCode) {
				case KEY_NUM1:
					largeKey = 28;
					break;
				case KEY_NUM2:
					largeKey = 29;
					break;
				case KEY_NUM3:
					largeKey = 30;
					break;
				case KEY_NUM4:
					largeKey = 31;
					break;
				case KEY_NUM5:
					largeKey = 32;
					break;
				case KEY_NUM6:
					largeKey = 33;
					break;
				case KEY_NUM7:
					largeKey = 34;
					break;
				case KEY_NUM8:
					largeKey = 35;
					break;
				case KEY_NUM9:
					largeKey = 36;
					break;
				case KEY_STAR:
					largeKey = 38;
					break;
				case KEY_POUND:
					largeKey = 37;
					break;
			}
			//make the callback
			if (largeKey != 50) {
				currentScreen.handleKey(largeKey);
			}
			if (currentScreen.needsRepaint) {
				this.repaint();
			}
		}
	}
	
	/**
	 * Returns the current game screen.
	 * 
	 * @return the current game screen object
	 */
	public final Scene getCurrentScreen() {
		// The top of the stack is at stackSize - 1. Returns null when the stack is empty.
		if (stackSize > 0) {
			return screenStack[stackSize - 1];
		} else {
			return null;
		}
	}
	
	/**
	 * Adds a new screen to the rendering stack, then calls the begin functions
	 * for the new scene.
	 * 
	 * @param scr
	 *            Reference to the scene
	 */
	public final void pushScreen(Scene scr) {
		// Blocks key input until the new scene has painted once.
		busy = true;
		// This replaces the top scene rather than stacking on it. The old scene is released and
		// popped, so the stack depth stays the same.
		if (getCurrentScreen() != scr) {
			
			if (getCurrentScreen() != null) {
				//release the current screen
				getCurrentScreen().init();
				//remove the screen
				pop();
			}
			// A scene loads only once until destroyScreen clears shown. If load fails, the midlet
			// quits.
			if (!scr.shown) {
				if (scr.load()) {
					scr.shown = true;
				} else {
					//something went wrong
					midlet.quit();
				}
			}
			push(scr);
		}
		// begin runs even when scr was already on top.
		if (getCurrentScreen() != null) {
			getCurrentScreen().begin();
			getCurrentScreen().needsRepaint = true;
		}
	}
	
	/**
	 * If the screen is not already loaded into rendering memory it is added to
	 * the drawing buffer. The begin methods are called to signal that the
	 * scene should begin running.
	 * 
	 * @param scr
	 *            Reference to the scene to activate
	 */
	public final void switchScreen(Scene scr) {	
		// Unlike pushScreen, the previous scene stays on the stack below the new one. Each switch
		// adds one entry toward the limit of 16.
		if (getCurrentScreen() != scr) {
			//release the current screen
			if (getCurrentScreen() != null) {
				getCurrentScreen().init();
			}
			//check to see if the screen is already present in the rendering
			//buffer - if not, then load it
			if (!scr.shown) {
				// The load result is not checked here.
				scr.load();
				scr.shown = true;
			}
			push(scr);
		}	
		getCurrentScreen().begin();
		getCurrentScreen().needsRepaint = true;
	}
	
	/**
	 * Removes the current screen from the rendering stack and moves processing
	 * to the previous scene. If the previous scene is not in the buffer it is
	 * reloaded.
	 */
	public final void popScreen() {
		if (getCurrentScreen() != null) {
			// The popped scene is released. The scene beneath it is reloaded if it was destroyed
			// while covered.
			pop().init();
			if (getCurrentScreen() != null) {
				if (!getCurrentScreen().shown) {
					getCurrentScreen().load();
					getCurrentScreen().shown = true;
				}
				getCurrentScreen().begin();
				getCurrentScreen().needsRepaint = true;
			}
		}
	}
	
	/**
	 * Pushes the referenced scene onto the current stack. This makes the scene
	 * the current active scene.
	 * 
	 * @param scr
	 *            Reference to the scene on the stack
	 */
	private void push(Scene scr) {
		// No bounds check: a 17th entry throws ArrayIndexOutOfBoundsException.
		screenStack[stackSize] = scr;
		stackSize++;
		currentScreen = scr;
	}
	
	/**
	 * Pops the current scene from the top of the stack.
	 * 
	 * @return Reference to the previously active scene
	 */
	private Scene pop() {
		// Requires stackSize > 0.
		stackSize--;
		Scene last = screenStack[stackSize];
		// Clears the slot so the stack holds no reference to the popped scene.
		screenStack[stackSize] = null;
		currentScreen = getCurrentScreen();
		return last;
	}

	/**
	 * Unallocates any internal resources a screen may have occupied.
	 */
	public static void destroyScreen(Scene scr) {
		scr.unload();
		// Makes the next activation call load again.
		scr.shown = false;
		System.gc();
	}

	
	/**
	 * Returns the reference to the required image.
	 * 
	 * @param id
	 *            Index of the required image
	 * @return Reference to the image
	 */
	public final Image getImage(int id) {
		// Only the upper bound is checked, so a negative id throws.
		if (id >= images.length) {
			return null;
		} else {
			return images[id];
		}
	}

	/**
	 * Draws a triangular wipe made of horizontal lines.
	 */
	public final void drawWipe(int cx, int cy, int wipeLevel, boolean expand, boolean major) {
		
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setColor((major ? 0xFFFFFF : 0x969696));
		if (expand) {
			// Row i spans 2i+1 pixels, so the triangle widens downward from (cx, cy). With
			// wipeLevel 3 the widths are 1, 3, 5.
			for (int i = 0; i < wipeLevel; i++) {
				graphics.drawLine(cx - i, cy + i, cx + i, cy + i);
			}
		} else {
			// Inverted triangle. With wipeLevel 3 the rows run from cx-2..cx+2, then cx-1..cx+1,
			// then cx alone.
			for (int i = 0; i < wipeLevel; i++) {
				graphics.drawLine(cx - (wipeLevel - 1) + i, cy + i, cx + (wipeLevel - 1) - i, cy + i);
			}
		}
	}
	
	/**
	 * Fills the drawing buffer with the specified colour.
	 * 
	 * @param col
	 *            Colour for the flush operation
	 */
	public final void fillBackground(int col) {
		graphics.setClip(0, 0, getWidth(), getHeight());	
		graphics.setColor(col);
		graphics.fillRect(0, 0, getWidth(), getHeight());
	}
	
	/**
	 * Draws an image to the screen buffer using the current offset and image
	 * clipping in the arrays.
	 * 
	 * @param clip
	 *            Array containing the clipping box
	 * @param image
	 *            Reference to the image
	 * @param offX
	 *            Offset relative to x position
	 * @param offY
	 *            Offset relative to y position
	 * @param imgClip
	 *            Image clip
	 */
	public final void drawClippedImage(int clip[], Image image, int offX, int offY, int imgClip[]) {
		if (image == null) {
			return;
		}

		// clip and imgClip are {x, y, width, height}. The image is drawn only where both overlap.
		graphics.setClip(clip[0], clip[1], clip[2], clip[3]);

		if (imgClip != null) {
			graphics.clipRect(imgClip[0], imgClip[1], imgClip[2], imgClip[3]);
		}

		// Shifts the image so its point (offX, offY) lands on the clip origin. With clip at (10,
		// 20) and offsets (5, 8), the image is drawn at (5, 12).
		graphics.drawImage(image, clip[0] - offX, clip[1] - offY, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws the outline of a rectangle in the specified colour.
	 * 
	 * @param coords
	 *            Coordinate array
	 * @param col
	 *            The colour to use
	 */
	public final void drawRectOutline(int coords[], int col) {
		// The clip is reset here because drawClippedImage leaves it narrowed.
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setColor(col);
		graphics.drawRect(coords[0], coords[1], coords[2], coords[3]);
	}
	
	/**
	 * Draws a filled rectangle to the screen buffer.
	 * 
	 * @param coords
	 *            The coordinate array to use
	 * @param col
	 *            The colour to use
	 */
	public final void fillRectangle(int coords[], int col) {
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setColor(col);
		graphics.fillRect(coords[0], coords[1], coords[2], coords[3]);
	}
	
	/**
	 * Draws a line from x1, y1 to x2, y2 using the specified colour.
	 * 
	 * @param coords
	 *            Coordinate array
	 * @param col
	 *            The colour to use
	 */
	public final void drawLine(int coords[], int col) {
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setColor(col);
		graphics.drawLine(coords[0], coords[1], coords[2], coords[3]);
	}
	
	/**
	 * Required by the command listener interface.
	 * 
	 * @param c
	 *            Reference to the command that was fired
	 * @param d
	 *            Reference to the displayable that generated the command
	 */
	public final void commandAction(Command c, Displayable d) {
	}
	
}
