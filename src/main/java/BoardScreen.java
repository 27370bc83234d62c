/*
 * Shows up to three entries side by side as columns, each with a small clue board and a label,
 * above a vertical menu and a two-image sound button. buildScreen fixes the geometry once. load
 * restores the scroll position from the game's nextFrame and builds the images and sprites.
 * layoutQuestions rebuilds the visible columns whenever firstIndex changes. The selected entry is
 * always firstIndex + cursor, and while fewer than six entries exist one extra column past the
 * last entry can be chosen as well; init writes a real-entry selection back before the screen is
 * destroyed.
 */
import javax.microedition.lcdui.Image;

public final class BoardScreen extends Scene {
  public Widget[] panels = new Widget[4];
  public Widget highlight;
  public Board menu;
  public Board[] slotMenus = new Board[4];
  public TileGrid rootGroup;
  public TileGrid questionGroup;
  public ClueBoard[] questions;
  /**
   * Entry index shown in the leftmost column; the window covers firstIndex to firstIndex + 2.
   */
  public int firstIndex;
  /**
   * Number of existing entries drawn in the window, 0 to 3, recomputed by layoutQuestions.
   */
  public int visibleCount;
  /**
   * Column of the highlight within the window, 0 to 2; it can equal visibleCount when the extra
   * column is selected.
   */
  public int cursor;
  public javax.microedition.lcdui.Image toggleOnImage;
  public javax.microedition.lcdui.Image toggleOffImage;
  public javax.microedition.lcdui.Image thirdImage;
  public Sprite firstButton;
  public Sprite secondButton;
  public Sprite thirdButton;

  public final boolean buildScreen() {
    this.highlight = new Widget();
    this.menu = new Board((byte)1);

    for (byte i = 0; i < 4; i++) {
      this.panels[i] = new Widget();
      this.slotMenus[i] = new Board((byte)0);
    }

    // Setting 2 minus one is used only to shift the label row vertically, the same way
    // layoutQuestions places the clue boards.
    int questionCount = JeopardyApplet.game.getSetting((byte)2, 0) - 1;
    this.layoutHud();
    this.setHudState(12);
    this.menu.setBounds(
       Layout.left,
        Layout.top + 80 + 3 - Layout.rowHeight + 10, Layout.columnWidth * 3, Layout.menuHeight - 18
    );

    // Only the first three panels and labels get bounds, one per visible column, each columnWidth
    // wide from Layout.left.
    for (byte i = 0; i < 3; i++) {
      this.slotMenus[i]
          .setBounds(
              Layout.columnWidth * i + Layout.left,
             Layout.top + 80 - 13 - (80 - questionCount - 13) / 3,
              Layout.columnWidth,
             13
          );
      this.panels[i]
          .setBounds(Layout.columnWidth * i + Layout.left, Layout.top, Layout.columnWidth, 80);
      this.slotMenus[i].setModeSix();
      this.slotMenus[i].refresh();
      this.panels[i].setColorIndex(0);
      this.panels[i].setModeSix();
      this.panels[i].refresh();
    }

    this.highlight.setBounds(Layout.left + 1, Layout.top + 1, Layout.columnWidth - 2, 78);
    this.menu.setListMode();
    this.menu.refresh();
    this.highlight.setColorIndex(16777215);
    this.initLayout();
    return true;
  }

  public final boolean load() {
    // Starts from the saved selection and then clamps the three-column window against the column
    // total, which is frameDelay entries plus one extra column while frameDelay is below 6.
    this.firstIndex = JeopardyApplet.game.nextFrame;
    byte extra = 0;
    if (JeopardyApplet.game.frameDelay < 6) {
      extra = 1;
    }

    // With fewer than three columns nothing scrolls, so the saved index becomes the cursor
    // directly.
    if (JeopardyApplet.game.frameDelay + extra < 3) {
      this.cursor = this.firstIndex;
      this.firstIndex = 0;
    } else if (this.firstIndex + 3 > JeopardyApplet.game.frameDelay + extra) {
      this.cursor = this.firstIndex + 3 - JeopardyApplet.game.frameDelay - extra;
      this.firstIndex = JeopardyApplet.game.frameDelay + extra - 3;
    } else {
      this.cursor = 0;
    }

    this.highlightCursor();
    // ok turns false at the first image that fails to load, and the later images are not tried.
    boolean ok = true;
    this.toggleOnImage = CharFont.mapCharCode(14);
    ok &= this.toggleOnImage != null;
    if (ok) {
      this.toggleOffImage = CharFont.mapCharCode(15);
      ok &= this.toggleOffImage != null;
    }

    if (ok) {
      this.thirdImage = CharFont.mapCharCode(22);
      ok &= this.thirdImage != null;
    }

    for (byte i = 0; i < 3; i++) {
      this.panels[i].setImageScaled(4480213, 898815, 3821236, false);
    }

    this.rootGroup = new TileGrid();
    // Both sound images share this position, centred vertically on a point below the menu rows
    // using the on image's height.
    int buttonY = Layout.top + 80 + 3 - Layout.rowHeight + Layout.rowHeight * 3 + 22 + 5 - this.toggleOnImage.getHeight() / 2
        + 4;
    this.firstButton = new Sprite(this.toggleOnImage, 1);
    this.firstButton
        .setOffset(125, buttonY);
    this.secondButton = new Sprite(this.toggleOffImage, 1);
    this.secondButton
        .setOffset(125, buttonY);
    // Only one of the two overlapping sprites stays visible: the first while sound is on, the
    // second while it is off.
    if (JeopardyApplet.game.controller.soundOn) {
      this.secondButton.loaded = false;
    } else {
      this.firstButton.loaded = false;
    }

    this.thirdButton = new Sprite(this.thirdImage, 1);
    this.thirdButton.loaded = false;
    this.rootGroup.addItem(this.firstButton);
    this.rootGroup.addItem(this.secondButton);
    this.rootGroup.addItem(this.thirdButton);
    // Needs thirdButton from just above, because layoutQuestions positions and shows it.
    this.layoutQuestions();
    this.menu.setStyle(10);
    this.menu.highlightItem(0);
    this.setTopLabel("Select");
    this.setBottomLabel("Back");
    return ok;
  }

  private void clearQuestions() {
    this.questionGroup = null;
    this.questions = null;
  }

  private void layoutQuestions() {
    // Rebuilding drops the old clue boards and group, so each scroll builds new boards for the new
    // window.
    int questionCount = JeopardyApplet.game.getSetting((byte)2, 0) - 1;
    this.clearQuestions();
    this.questionGroup = new TileGrid();
    this.visibleCount = JeopardyApplet.game.frameDelay - this.firstIndex;
    if (this.visibleCount > 3) {
      this.visibleCount = 3;
    }

    // an empty column after the last entry shows the extra button while fewer than 6 entries exist
    if (this.visibleCount < 3 && JeopardyApplet.game.frameDelay < 6) {
      this.thirdButton.setOffset(
         Layout.left + Layout.columnWidth * this.visibleCount + (Layout.columnWidth - this.thirdButton.frameWidth) / 2,
         Layout.top + (80 - this.thirdButton.frameHeight - 13) / 3
      );
      this.thirdButton.loaded = true;
      byte[] label = Widget.setScale(0);
      this.slotMenus[this.visibleCount].setText(label);
    } else {
      this.thirdButton.loaded = false;
    }

    int[] indices = new int[3];

    // Only the first visibleCount slots are filled; they hold consecutive entry indexes starting
    // at firstIndex.
    for (byte i = 0; i < this.visibleCount; i++) {
      indices[i] = this.firstIndex + i;
    }

    this.questions = new ClueBoard[this.visibleCount];

    for (byte i = 0; i < this.visibleCount; i++) {
      // x is the centre of column i, and y matches the label offset used in buildScreen.
      int x = Layout.columnWidth * i + (Layout.left + Layout.columnWidth / 2);
      int y = Layout.top + (80 - questionCount - 13) / 3;
      this.questions[i] = JeopardyApplet.game.createClueBoard(
          0, indices[i], 0, this.questionGroup, x, y
      );
      // Columns 2 and 3 of each small board are hidden, and the label takes its text from the
      // board's state bytes.
      this.questions[i].hideColumnCells(2);
      this.questions[i].hideColumnCells(3);
      this.slotMenus[i].setText(this.questions[i].stateBytes);
    }
  }

  public final void unload() {
    for (byte i = 0; i < 3; i++) {
      this.panels[i].clearImage();
    }

    this.menu.release();

    for (byte i = 0; i < 3; i++) {
      this.slotMenus[i].release();
    }

    this.clearQuestions();
  }

  public final void advance() {
  }

  public final void init() {
    // The selection must be saved before the screen is destroyed, so the next load can restore it
    // from nextFrame.
    this.saveSelection();
    GameCanvas.destroyScreen(this);
    this.stopLoop();
  }

  public final void dispose() {
    this.stopLoop();
  }

  public final void begin() {
    JeopardyApplet.game.controller.playLoop(6);
  }

  public final boolean handleKey(int key) {
    boolean changed = true;
    switch (key) {
      // The visible sound image is set to the opposite of the current soundOn value before onTick
      // runs, and key 11 has the same effect as choosing menu item 3.
      case 11:
        if (midlet.controller.soundOn) {
          this.firstButton.loaded = false;
          this.secondButton.loaded = true;
        } else {
          this.firstButton.loaded = true;
          this.secondButton.loaded = false;
        }

        JeopardyApplet.game.onTick();
        break;
      case 13:
        changed = this.advanceMenu();
        break;
      case 14:
        changed = this.retreatMenu();
        break;
      case 15:
        // Left and right move across the columns only while the first menu item has focus.
        if (this.menu.selection == 0) {
          this.moveLeft();
        }
        break;
      case 16:
        if (this.menu.selection == 0) {
          this.moveRight();
        }
        break;
      case 17:
      case 18:
        if (this.menu.selection == 4) {
          canvas.closeScreen();
          JeopardyApplet.game.switchScreen((byte)1);
        } else if (this.menu.selection == 3) {
          if (midlet.controller.soundOn) {
            this.firstButton.loaded = false;
            this.secondButton.loaded = true;
          } else {
            this.firstButton.loaded = true;
            this.secondButton.loaded = false;
          }

          JeopardyApplet.game.onTick();
        } else if (this.menu.selection == 2) {
          canvas.closeScreen();
          JeopardyApplet.game.switchScreen((byte)7);
        } else if (this.menu.selection == 1 || this.menu.selection == 0 && this.cursor == this.visibleCount) {
          JeopardyApplet.game.slotScreen.selectedIndex = this.firstIndex + this.cursor;
          canvas.showScreen(JeopardyApplet.game.slotScreen);
        } else if (this.menu.selection == 0) {
          canvas.closeScreen();
          JeopardyApplet.game.switchScreen((byte)1);
        }
        break;
      case 19:
        canvas.closeScreen();
        JeopardyApplet.game.switchScreen((byte)1);
        break;
      default:
        changed = false;
    }

    // The confirm label changes to "Toggle" only while the sound item has focus; it is refreshed
    // after every key, including unhandled ones.
    String label = "Select";
    if (this.menu.selection == 3) {
      label = "Toggle";
    }

    this.setTopLabel(label);
    if (changed) {
      this.needsRepaint = true;
    }

    return changed;
  }

  public final void update() {
    JeopardyApplet.game.paintBackground();
    this.menu.draw();

    for (byte i = 0; i < 3; i++) {
      this.panels[i].draw();
    }

    // The column highlight appears only while menu item 0 or 1 has focus.
    if (this.menu.selection == 0 || this.menu.selection == 1) {
      this.highlight.draw();
    }

    this.rootGroup.draw();
    this.questionGroup.draw();
    // One label more than visibleCount is drawn while fewer than three entries are shown, so the
    // extra column's label appears next to the last entry.
    int menuCount = this.visibleCount;
    if (menuCount < 3) {
      menuCount++;
    }

    for (int i = 0; i < menuCount; i++) {
      this.slotMenus[i].draw();
    }

    this.paintBars();
  }

  private void moveLeft() {
    // At the left edge of the window the view scrolls instead of moving the cursor, and stops at
    // entry 0.
    if (this.cursor == 0) {
      if (this.firstIndex > 0) {
        this.firstIndex--;
        // The loading flag is set and the canvas painted synchronously before the slower rebuild,
        // then the flag is cleared.
        GameCanvas.loading = true;
        canvas.repaint();
        canvas.serviceRepaints();
        this.layoutQuestions();
        GameCanvas.loading = false;
      }
    } else {
      this.cursor--;
      this.highlightCursor();
    }
  }

  private void moveRight() {
    byte extra = 0;
    if (JeopardyApplet.game.frameDelay < 6) {
      extra = 1;
    }

    // At column 2 the window scrolls, otherwise the cursor moves; both stop at the last column.
    // Example: frameDelay 4 gives 5 columns; with cursor 2 and firstIndex 1, 2 + 1 + 1 = 4 < 5, so
    // firstIndex becomes 2.
    if (this.cursor >= 2) {
      if (this.cursor + this.firstIndex + 1 < JeopardyApplet.game.frameDelay + extra) {
        this.firstIndex++;
        GameCanvas.loading = true;
        canvas.repaint();
        canvas.serviceRepaints();
        this.layoutQuestions();
        GameCanvas.loading = false;
      }
    } else if (this.cursor + this.firstIndex + 1 < JeopardyApplet.game.frameDelay + extra) {
      this.cursor++;
      this.highlightCursor();
    }
  }

  private void highlightCursor() {
    this.highlight
        .setBounds(Layout.columnWidth * this.cursor + Layout.left + 1, Layout.top + 1, Layout.columnWidth - 2, 78);
  }

  private void saveSelection() {
    // The extra column is never saved; only an index below frameDelay is stored.
    if (this.cursor + this.firstIndex < JeopardyApplet.game.frameDelay) {
      JeopardyApplet.game.nextFrame = (byte)(this.firstIndex + this.cursor);
    }
  }

  /**
   * Returns false when selectNext leaves the selection unchanged; otherwise style 10 applies for
   * item 0 and style 11 for all others, and the new item is highlighted.
   */
  private boolean advanceMenu() {
    int old = this.menu.selection;
    this.menu.selectNext();
    if (this.menu.selection != old) {
      int current = this.menu.selection;
      if (this.menu.selection == 0) {
        this.menu.setStyle(10);
      } else {
        this.menu.setStyle(11);
      }

      this.menu.highlightItem(current);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Mirrors advanceMenu, going the other way through selectPrevious.
   */
  private boolean retreatMenu() {
    int old = this.menu.selection;
    this.menu.selectPrevious();
    if (this.menu.selection != old) {
      int current = this.menu.selection;
      if (this.menu.selection == 0) {
        this.menu.setStyle(10);
      } else {
        this.menu.setStyle(11);
      }

      this.menu.highlightItem(current);
      return true;
    } else {
      return false;
    }
  }
}
