/*
 * The game's canvas. It owns a stack of ScreenBase screens, turns raw key events into the screens'
 * own key numbers, and offers drawing helpers that panels and screens call during paint through
 * the stored Graphics. paint draws the top screen, counts a frame for ImageUtil's cache ageing,
 * and overlays a loading box while loading is set. openMenu replaces the top screen, showMenu
 * stacks a new one and goBack pops back, and each loads a screen on first use. busy is raised
 * while a screen opens or draws, and key events that arrive meanwhile are dropped.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Navigator extends GameScreen implements CommandListener {
  public GameMidlet game = null;

  public static boolean loading = false;

  /**
   * Fixed capacity of 16, so callers must keep nesting within it.
   */
  private ScreenBase[] menuStack = new ScreenBase[16];

  private int stackSize = 0;

  private ScreenBase currentMenu = null;

  public GlyphFont defaultFont = null;

  /**
   * Set by openMenu and paint, and cleared after the top screen has drawn; key handlers ignore
   * input while it is set.
   */
  private boolean busy = false;

  public Graphics graphics = null;

  public Image[] images;

  public static boolean inputActive = true;

  public static boolean resumed = false;

  public static boolean paused = false;

  public static boolean started = false;

  public static boolean ready = false;

  public static boolean locked = false;

  public static boolean silent = false;

  public static boolean layoutDirty = false;

  private boolean horizontalWarning = false;

  public Navigator() {
    Layout.setScreenSize(getWidth(), getHeight());
    this.busy = false;
  }

  public final void paint(final Graphics g) {
    // A width over 240 pixels is treated as landscape: a message replaces the game and the app is
    // paused until a narrower paint resumes it below.
    if (super.getWidth() > 240) {
      final int oldTranslateX = g.getTranslateX();
      final int oldTranslateY = g.getTranslateY();
      // Undo any translation so the message fills the real screen, then restore it for the caller.
      g.translate(-oldTranslateX, -oldTranslateY);
      final int oldColor = g.getColor();
      g.setColor(0);
      g.fillRect(0, 0, super.getWidth(), super.getHeight());
      g.setColor(16777215);
      g.drawString("Horizontal mode is", super.getWidth() >> 1,
          (super.getHeight() >> 1) - g.getFont().getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
      g.drawString("not supported in", super.getWidth() >> 1,
          super.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
      g.drawString("this application", super.getWidth() >> 1,
          (super.getHeight() >> 1) + g.getFont().getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
      g.setColor(oldColor);
      g.translate(oldTranslateX, oldTranslateY);
      this.horizontalWarning = true;
      hideNotify();

      return;
    }

    if (this.horizontalWarning) {
      this.horizontalWarning = false;
      showNotify();
    }

    // One tick per frame; ImageUtil scores cached images by how many ticks have passed since their
    // last use.
    ImageUtil.frameCounter++;
    try {
      this.busy = true;
      // Stored for the drawing helpers below, which are valid only during paint.
      this.graphics = g;
      if (this.currentMenu != null) {
        this.currentMenu.drawBars();
        this.currentMenu.needsRepaint = false;
        this.busy = false;
      }

      // A 180x30 box centred on the screen.
      final int[] loadingLabelBounds = {
          getWidth() / 2 - 90, getHeight() / 2 - 15, 180, 30
      };
      if (!loading) { return; }
      fillRect(loadingLabelBounds, 994709);
      drawFrame(loadingLabelBounds, 16777215);
      this.graphics.setColor(16777215);
      // Language value 1 selects the English text, and any other value selects the German text.
      if (JeopardyApplet.language != 1) {
        this.graphics.drawString("Bitte warten...", getWidth() / 2, getHeight() / 2 - 5 -
            5, Graphics.HCENTER | Graphics.TOP);
      } else {
        this.graphics.drawString("Please wait...", getWidth() / 2, getHeight() / 2 - 5 - 5,
            Graphics.HCENTER | Graphics.TOP);
      }
    } catch (Exception e) {
      return;
    }
  }

  public final void showNotify() {
    // The first call only records the start. Later calls mark a resume and disable input until the
    // next key press sets inputActive again.
    if (started) {
      Navigator.inputActive = false;
      Navigator.resumed = true;
    }
    started = true;
    if (this.game != null) {
      try {
        this.game.startApp();
      } catch (MIDletStateChangeException e) {
      }
    }
  }

  public final void hideNotify() {
    resumed = false;
    paused = true;
    if (this.game != null) {
      this.game.pauseApp();
    }
  }

  public final synchronized void keyPressed(final int keyCode) {
    // Code -7 is swallowed when JeopardyApplet.introRunning is set, before input is re-enabled.
    if ((keyCode == -7) && (JeopardyApplet.introRunning)) {
      return;

    }
    Navigator.inputActive = true;
    if ((this.busy) || (this.currentMenu == null)) { return; }
    // 50 means no match, and such keys are not forwarded.
    int keyNum = 50;
    switch (KeyMap.mapKeyCode(this, keyCode)) {
    case 1:
      keyNum = 13;
      break;
    case 2:
      keyNum = 15;
      break;
    case 5:
      keyNum = 16;
      break;
    case 6:
      keyNum = 14;
      break;
    case 8:
      keyNum = 17;
    }
    // Raw codes are checked second, so a digit, * or # overrides any KeyMap result. Example: 48
    // becomes 1 and 57 becomes 10.
    switch (keyCode) {
    case 42:
      keyNum = 12;
      break;
    case 48:
      keyNum = 1;
      break;
    case 49:
      keyNum = 2;
      break;
    case 50:
      keyNum = 3;
      break;
    case 51:
      keyNum = 4;
      break;
    case 52:
      keyNum = 5;
      break;
    case 53:
      keyNum = 6;
      break;
    case 54:
      keyNum = 7;
      break;
    case 55:
      keyNum = 8;
      break;
    case 56:
      keyNum = 9;
      break;
    case 57:
      keyNum = 10;
      break;
    case 35:
      keyNum = 11;
      break;
    case -6:
      keyNum = 18;
      break;
    case -7:
      keyNum = 19;
    }
    if (keyNum != 50) {
      this.currentMenu.handleKey(keyNum);
    }
    if (this.currentMenu.needsRepaint) {
      repaint();
    }
  }

  public final synchronized void keyReleased(final int keyCode) {
    if ((this.busy) || (this.currentMenu == null)) { return; }
    // Release handling starts from the raw code, so codes neither switch changes, such as 48,
    // reach the screen unchanged; mapped value 8 is dropped.
    int keyNum = keyCode;
    switch (KeyMap.mapKeyCode(this, keyCode)) {
    case 1:
      keyNum = 20;
      break;
    case 2:
      keyNum = 22;
      break;
    case 5:
      keyNum = 23;
      break;
    case 6:
      keyNum = 21;
      break;
    case 8:
      return;
    }
    switch (keyCode) {
    case 42:
      keyNum = 38;
      break;
    case 49:
      keyNum = 28;
      break;
    case 50:
      keyNum = 29;
      break;
    case 53:
      keyNum = 32;
      break;
    case 54:
      keyNum = 33;
      break;
    case 55:
      keyNum = 34;
      break;
    case 56:
      keyNum = 35;
      break;
    case 57:
      keyNum = 36;
      break;
    case 35:
      keyNum = 37;
      break;
    case 51:
      keyNum = 30;
      break;
    case 52:
      keyNum = 31;
    }
    if (keyNum != 50) {
      this.currentMenu.handleKey(keyNum);
    }
    if (this.currentMenu.needsRepaint) {
      repaint();
    }
  }

  public final void commandAction(final Command c, final Displayable d) {
  }

  public final ScreenBase peekMenu() {
    if (this.stackSize > 0) { return this.menuStack[(this.stackSize - 1)]; }
    return null;
  }

  public final void openMenu(final ScreenBase nextMenu) {
    this.busy = true;
    // Reopening the top screen only replays its sound and repaint. Otherwise the old top is
    // confirmed and removed, so the stack depth does not grow, and a screen that fails to load
    // ends the app.
    if (peekMenu() != nextMenu) {
      if (peekMenu() != null) {
        peekMenu().onConfirm();
        popMenu();
      }
      if (!nextMenu.loaded) {
        if (nextMenu.loadScreen()) {
          nextMenu.loaded = true;
        } else {
          this.game.exitApp();
        }
      }
      pushMenu(nextMenu);
    }
    if (peekMenu() != null) {
      peekMenu().playSound();
      peekMenu().needsRepaint = true;
    }
  }

  public final void showMenu(final ScreenBase nextMenu) {
    // Unlike openMenu, the current screen stays underneath, so goBack returns to it; the result of
    // loadScreen is not checked here.
    if (peekMenu() != nextMenu) {
      if (peekMenu() != null) {
        peekMenu().onConfirm();
      }
      if (!nextMenu.loaded) {
        nextMenu.loadScreen();
        nextMenu.loaded = true;
      }
      pushMenu(nextMenu);
    }
    peekMenu().playSound();
    peekMenu().needsRepaint = true;
  }

  public final void goBack() {
    if (peekMenu() != null) {
      // The revealed screen is loaded again if unloadMenu released it meanwhile.
      popMenu().onConfirm();
      if (peekMenu() != null) {
        if (!peekMenu().loaded) {
          peekMenu().loadScreen();
          peekMenu().loaded = true;
        }
        peekMenu().playSound();
        peekMenu().needsRepaint = true;
      }
    }
  }

  private void pushMenu(final ScreenBase menuToPush) {
    this.menuStack[this.stackSize] = menuToPush;
    this.stackSize += 1;
    this.currentMenu = menuToPush;
  }

  private ScreenBase popMenu() {
    // Requires a non-empty stack; the freed slot is nulled and currentMenu follows the new top.
    this.stackSize -= 1;
    final ScreenBase oldMenu = this.menuStack[this.stackSize];
    this.menuStack[this.stackSize] = null;
    this.currentMenu = peekMenu();
    return oldMenu;
  }

  public static void unloadMenu(final ScreenBase menuToUnload) {
    menuToUnload.releaseScreen();
    // Clearing the flag makes the next open, show or back call run loadScreen again.
    menuToUnload.loaded = false;
    System.gc();
  }

  public final Image getImage(final int imgIndex) {
    if (imgIndex >= this.images.length) { return null; }
    return this.images[imgIndex];
  }

  public final void drawArrow(final int centerX, final int centerY,
      final int radius, final boolean pointsUp, final boolean isSelected) {
    this.graphics.setClip(0, 0, getWidth(), getHeight());
    this.graphics.setColor(isSelected ? 16777215 : 9868950);
    int i;
    // Draws a triangle of radius rows: pointing up it widens downward from an apex at the centre,
    // and pointing down it narrows. With radius 3, up gives rows 1, 3 and 5 pixels wide, and down
    // gives 5, 3 and 1.
    if (pointsUp) {
      for ( i = 0; i < radius; ++i ) {
        this.graphics.drawLine(centerX - i, centerY + i, centerX + i, centerY + i);
      }
    } else {
      for ( i = 0; i < radius; ++i ) {
        this.graphics.drawLine(centerX - (radius - 1) + i, centerY + i, centerX + (radius - 1)
            - i, centerY + i);
      }
    }
  }

  public final void fillScreen(final int rgb) {
    // Each helper resets the clip to the full screen because drawImageClipped leaves it narrowed.
    this.graphics.setClip(0, 0, getWidth(), getHeight());
    this.graphics.setColor(rgb);
    this.graphics.fillRect(0, 0, getWidth(), getHeight());
  }

  public final void drawImageClipped(final int[] bounds, final Image img,
      final int scrollX, final int scrollY, final int[] imgClip) {
    if (img == null) { return; }
    // The image is clipped to bounds, and optionally to imgClip, then drawn from its top left corner
    // so that scrollX and scrollY pixels of it lie before the clip edge.
    this.graphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
    if (imgClip != null) {
      this.graphics.clipRect(imgClip[0], imgClip[1], imgClip[2], imgClip[3]);
    }
    ImageUtil.drawCached(this.graphics, img, bounds[0] - scrollX, bounds[1] - scrollY,
        Graphics.TOP | Graphics.LEFT);
  }

  public final void drawFrame(final int[] bounds, final int rgb) {
    this.graphics.setClip(0, 0, getWidth(), getHeight());
    this.graphics.setColor(rgb);
    this.graphics.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
  }

  public final void fillRect(final int[] bounds, final int rgb) {
    this.graphics.setClip(0, 0, getWidth(), getHeight());
    this.graphics.setColor(rgb);
    this.graphics.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
  }

  public final void drawLine(final int[] bounds, final int rgb) {
    this.graphics.setClip(0, 0, getWidth(), getHeight());
    this.graphics.setColor(rgb);
    // Here bounds holds two end points, x1, y1, x2 and y2, rather than a width and height.
    this.graphics.drawLine(bounds[0], bounds[1], bounds[2], bounds[3]);
  }
}
