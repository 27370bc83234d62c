/*
 * Shows a window of up to three player entries from JeopardyApplet side by side, plus an "add"
 * slot when fewer than six exist, above a button panel whose cursor row picks the action.
 * firstIndex is the absolute index of the leftmost column and cursorOffset the highlighted column
 * within the window, so firstIndex + cursorOffset is the selected entry. loadScreen places that
 * window around the current player and loads icons. buildItems recreates the boards whenever the
 * window shifts. handleKey moves the button cursor or scrolls the window, and the confirm keys
 * either open the profile editor or call back into the applet with an action code.
 */
import javax.microedition.lcdui.Image;

public final class ItemSelectScreen extends ScreenBase {
    /**
     * Absolute index of the entry shown in the leftmost column.
     */
    public int firstIndex;
    /**
     * Column of the highlight within the window, 0 to 2. It equals visibleCount when the add slot
     * is selected.
     */
    public int cursorOffset;
    public SpriteFrame addButton;
    public SpriteFrame soundOffButton;
    public SpriteFrame soundOnButton;
    public Board[] items;
    public Image addIcon;
    public Image soundOffIcon;
    public Image soundOnIcon;
    /**
     * Number of real entries built into items, min(3, playerCount - firstIndex).
     */
    public int visibleCount;
    public TextPanel buttonPanel;
    public TileGrid group;
    public TileGrid itemGroup;
    public Panel highlight;
    /**
     * Sized four, but init lays out only the first three of each array.
     */
    public Panel[] slotPanels = new Panel[4];
    public TextPanel[] slotBars = new TextPanel[4];

    public final boolean init() {
        this.highlight = new Panel();
        this.buttonPanel = new TextPanel((byte)1);

        for(byte slot = 0; slot < 4; ++slot) {
            this.slotPanels[slot] = new Panel();
            this.slotBars[slot] = new TextPanel((byte)0);
        }

        // The board's height, used to split the spare vertical space of a 124-pixel column.
        int itemHeight = JeopardyApplet.instance.getItemOffsetY((byte)2, 0) - 1;
        layoutBars();
        setTitleTextId(12);
        this.buttonPanel.setBounds(Layout.boardX, Layout.boardY + 124 + 3 - Layout.rowGap + 10 + 2, Layout.columnWidth * 3, Layout.footerY - 18);

        for(byte slot = 0; slot < 3; ++slot) {
            // Spare space (124 - itemHeight - 22) is split in thirds: one third above the board
            // and one below the 22-pixel name bar. Example: itemHeight 70 gives 10, so the board
            // starts at boardY + 10 and the bar at boardY + 92.
            this.slotBars[slot].setBounds(Layout.columnWidth * slot + Layout.boardX, Layout.boardY + 124 - 22 - (124 - itemHeight - 22) / 3, Layout.columnWidth, 22);
            this.slotPanels[slot].setBounds(Layout.columnWidth * slot + Layout.boardX, Layout.boardY, Layout.columnWidth, 124);
            this.slotBars[slot].setAlignMiddle();
            this.slotBars[slot].setAlignCentre();
            this.slotPanels[slot].setBorderColor(0);
            this.slotPanels[slot].setAlignMiddle();
            this.slotPanels[slot].setAlignCentre();
        }

        // One pixel inside the first column. highlightCell moves it sideways.
        this.highlight.setBounds(Layout.boardX + 1, Layout.boardY + 1, Layout.columnWidth - 2, 122);
        this.buttonPanel.setSpreadRows();
        this.buttonPanel.setAlignCentre();
        this.highlight.setBorderColor(16777215);
        // Must run before any setLeftText or setRightText, because it creates the soft-key panels
        // those use.
        layoutSoftKeys();
        return true;
    }

    public final boolean loadScreen() {
        this.firstIndex = JeopardyApplet.instance.currentPlayer;
        // one slot more while there are fewer than six entries
        int extraSlot = 0;
        if(JeopardyApplet.instance.playerCount < 6) {
            extraSlot = 1;
        }

        // The window start is clamped so the highlighted column is the current player. With fewer
        // than three columns it starts at 0. Otherwise, if the current player would leave the
        // window short of three columns, it is pulled back to the last three. Example: 5 players
        // plus the add slot gives 6 columns; current player 4 gives firstIndex 3 and cursorOffset
        // 1.
        if(JeopardyApplet.instance.playerCount + extraSlot < 3) {
            this.cursorOffset = this.firstIndex;
            this.firstIndex = 0;
        } else if(this.firstIndex + 3 > JeopardyApplet.instance.playerCount + extraSlot) {
            this.cursorOffset = this.firstIndex + 3 - JeopardyApplet.instance.playerCount - extraSlot;
            this.firstIndex = -3 + JeopardyApplet.instance.playerCount + extraSlot;
        } else {
            this.cursorOffset = 0;
        }

        highlightCell();
        this.soundOnIcon = imageBank.loadImageById(14);
        // Each later icon is loaded only if the earlier ones succeeded, and the method's result is
        // false if any is missing.
        boolean loaded = this.soundOnIcon != null;
        if(loaded) {
            this.soundOffIcon = imageBank.loadImageById(15);
            loaded &= this.soundOffIcon != null;
        }

        if(loaded) {
            this.addIcon = imageBank.loadImageById(22);
            loaded &= this.addIcon != null;
        }

        for(byte slot = 0; slot < 3; ++slot) {
            this.slotPanels[slot].setGradient(4480213, 898815, 3821236, false);
        }

        this.group = new TileGrid();
        // Both sound icons share one position, and only the one matching the current sound state
        // keeps its image.
        int buttonY = Layout.boardY + 124 + 3 - Layout.rowGap + Layout.rowGap * 3 + 40 + 10 - ImageUtil.getCachedHeight(this.soundOnIcon) / 2 + 4;
        this.soundOnButton = new SpriteFrame(this.soundOnIcon, 1);
        this.soundOnButton.setOffset(167, buttonY + 4);
        this.soundOffButton = new SpriteFrame(this.soundOffIcon, 1);
        this.soundOffButton.setOffset(167, buttonY + 4);
        if(JeopardyApplet.instance.sound.soundEnabled) {
            this.soundOffButton.hasImage = false;
        } else {
            this.soundOnButton.hasImage = false;
        }

        this.addButton = new SpriteFrame(this.addIcon, 1);
        // Hidden until buildItems decides whether a free column exists.
        this.addButton.hasImage = false;
        this.group.addChild(this.soundOnButton);
        this.group.addChild(this.soundOffButton);
        this.group.addChild(this.addButton);
        buildItems();
        this.buttonPanel.setTextId(10);
        this.buttonPanel.scrollToLine(0);
        setLeftText("Select");
        setRightText("Back");
        return loaded;
    }

    private void clearItems() {
        this.itemGroup = null;
        this.items = null;
    }

    /**
     * Discards the old boards and builds one per visible entry, each centred in its column with
     * rows 2 and 3 hidden and its name in the bar below. Both scrolling methods call this after
     * shifting firstIndex.
     */
    private void buildItems() {
        int itemHeight = JeopardyApplet.instance.getItemOffsetY((byte)2, 0) - 1;
        clearItems();
        this.itemGroup = new TileGrid();
        this.visibleCount = JeopardyApplet.instance.playerCount - this.firstIndex;
        if(this.visibleCount > 3) {
            this.visibleCount = 3;
        }

        // the first free slot shows the add icon
        if(this.visibleCount < 3 && JeopardyApplet.instance.playerCount < 6) {
            this.addButton.setOffset(Layout.boardX + Layout.columnWidth * this.visibleCount + (Layout.columnWidth - this.addButton.frameWidth) / 2, Layout.boardY + (124 - this.addButton.frameHeight - 22) / 3);
            this.addButton.hasImage = true;
            byte[] text = dataBank.getBytes(0);
            this.slotBars[this.visibleCount].setData(text);
        } else {
            this.addButton.hasImage = false;
        }

        int[] indices = new int[3];

        for(byte slot = 0; slot < this.visibleCount; ++slot) {
            indices[slot] = this.firstIndex + slot;
        }

        this.items = new Board[this.visibleCount];

        for(byte slot = 0; slot < this.visibleCount; ++slot) {
            int centerX = Layout.columnWidth * slot + (Layout.boardX + Layout.columnWidth / 2);
            int top = Layout.boardY + (124 - itemHeight - 22) / 3;
            this.items[slot] = JeopardyApplet.instance.buildBoard(0, indices[slot], 0, this.itemGroup, centerX, top);
            this.items[slot].hideRow(2);
            this.items[slot].hideRow(3);
            this.slotBars[slot].setData(this.items[slot].name);
        }

    }

    /**
     * Clears panel images, the button text and the bars, and drops the boards. The icon buttons
     * and group are kept until the next loadScreen replaces them.
     */
    public final void releaseScreen() {
        for(byte slot = 0; slot < 3; ++slot) {
            this.slotPanels[slot].clearImage();
        }

        this.buttonPanel.clear();

        for(byte slot = 0; slot < 3; ++slot) {
            this.slotBars[slot].clear();
        }

        clearItems();
    }

    public final void tick() {
    }

    /**
     * Stores the highlighted entry as current player, unloads this menu and stops its loop.
     */
    public final void onConfirm() {
        saveSelection();
        Navigator.unloadMenu(this);
        stopLoop();
    }

    public final void stopTicking() {
        stopLoop();
    }

    public final void playSound() {
        JeopardyApplet.instance.sound.playSoundIfIdle(6);
    }

    /**
     * Maps key codes to actions and returns whether the key was used. A used key sets
     * needsRepaint. The left soft-key label is recomputed after every key, showing "Toggle" while
     * cursor row 3 is selected.
     */
    public final boolean handleKey(int key) {
        boolean handled = true;
        switch(key) {
        case 11:
            // The icons are swapped from the state before toggleSound flips it, so the visible one
            // matches the new state.
            if(midlet.sound.soundEnabled) {
                this.soundOnButton.hasImage = false;
                this.soundOffButton.hasImage = true;
            } else {
                this.soundOnButton.hasImage = true;
                this.soundOffButton.hasImage = false;
            }

            JeopardyApplet.instance.toggleSound();
            break;
        case 13:
            // A press that does not move the cursor returns false, so no repaint is requested.
            handled = moveUp();
            break;
        case 14:
            handled = moveDown();
            break;
        case 15:
            // Left and right scroll the entry window only while the cursor is on row 0.
            if(this.buttonPanel.m_cursor == 0) {
                scrollUp();
            }

            break;
        case 16:
            if(this.buttonPanel.m_cursor == 0) {
                scrollDown();
            }

            break;
        case 17:
        case 18:
            // Confirm acts by cursor row. Row 4 goes back and runs action 1, row 3 toggles sound,
            // and row 2 goes back and runs action 7. Row 1, or row 0 on the add slot, opens the
            // profile editor. Row 0 on a real entry goes back and runs action 1.
            if(this.buttonPanel.m_cursor == 4) {
                canvas.goBack();
                JeopardyApplet.instance.runAction((byte)1);
            } else if(this.buttonPanel.m_cursor == 3) {
                if(midlet.sound.soundEnabled) {
                    this.soundOnButton.hasImage = false;
                    this.soundOffButton.hasImage = true;
                } else {
                    this.soundOnButton.hasImage = true;
                    this.soundOffButton.hasImage = false;
                }

                JeopardyApplet.instance.toggleSound();
            } else if(this.buttonPanel.m_cursor == 2) {
                canvas.goBack();
                JeopardyApplet.instance.runAction((byte)7);
            } else if(this.buttonPanel.m_cursor == 1 || this.buttonPanel.m_cursor == 0 && this.cursorOffset == this.visibleCount) {
                // On the add slot this index equals playerCount, one past the last entry.
                JeopardyApplet.instance.profileEditor.profileIndex = this.firstIndex + this.cursorOffset;
                canvas.showMenu(JeopardyApplet.instance.profileEditor);
            } else if(this.buttonPanel.m_cursor == 0) {
                canvas.goBack();
                JeopardyApplet.instance.runAction((byte)1);
            }

            break;
        case 19:
            canvas.goBack();
            JeopardyApplet.instance.runAction((byte)1);
            break;
        default:
            handled = false;
            break;
        }

        String leftText = "Select";
        if(this.buttonPanel.m_cursor == 3) {
            leftText = "Toggle";
        }

        setLeftText(leftText);
        if(handled) {
            this.needsRepaint = true;
        }

        return handled;
    }

    public final void refreshScreen() {
        JeopardyApplet.instance.drawBackground();
        this.buttonPanel.paint();

        for(byte slot = 0; slot < 3; ++slot) {
            this.slotPanels[slot].paint();
        }

        this.group.paint();
        this.itemGroup.paint();
        // One extra bar is drawn for the add slot whenever fewer than three entries are visible.
        int barCount = this.visibleCount;
        if(barCount < 3) {
            ++barCount;
        }

        for(int slot = 0; slot < barCount; ++slot) {
            this.slotBars[slot].paint();
        }

        // The column highlight shows only while the cursor is on row 0 or 1.
        if(this.buttonPanel.m_cursor == 0 || this.buttonPanel.m_cursor == 1) {
            this.highlight.paint();
        }

        drawSoftKeys();
    }

    /**
     * Moves the highlight left, or at column 0 shifts the window back one entry and rebuilds the
     * boards. Navigator.loading is raised and a repaint serviced before the rebuild, then lowered
     * after it.
     */
    private void scrollUp() {
        if(this.cursorOffset == 0) {
            if(this.firstIndex > 0) {
                --this.firstIndex;
                Navigator.loading = true;
                canvas.repaint();
                canvas.serviceRepaints();
                buildItems();
                Navigator.loading = false;
            }
        } else {
            --this.cursorOffset;
            highlightCell();
        }

    }

    /**
     * Moves right within the window, or at column 2 shifts the window forward. The absolute index
     * after the move must stay below playerCount + extraSlot. Example: 2 players gives 3 columns,
     * so the cursor stops on the add slot at index 2.
     */
    private void scrollDown() {
        int extraSlot = 0;
        if(JeopardyApplet.instance.playerCount < 6) {
            extraSlot = 1;
        }

        if(this.cursorOffset >= 2) {
            if(this.cursorOffset + this.firstIndex + 1 < JeopardyApplet.instance.playerCount + extraSlot) {
                ++this.firstIndex;
                Navigator.loading = true;
                canvas.repaint();
                canvas.serviceRepaints();
                buildItems();
                Navigator.loading = false;
            }
        } else if(this.cursorOffset + this.firstIndex + 1 < JeopardyApplet.instance.playerCount + extraSlot) {
            ++this.cursorOffset;
            highlightCell();
        }

    }

    private void highlightCell() {
        this.highlight.setBounds(Layout.columnWidth * this.cursorOffset + Layout.boardX + 1, Layout.boardY + 1, Layout.columnWidth - 2, 122);
    }

    /**
     * Only a real entry is stored. An add-slot selection leaves currentPlayer unchanged.
     */
    private void saveSelection() {
        if(this.cursorOffset + this.firstIndex < JeopardyApplet.instance.playerCount) {
            JeopardyApplet.instance.currentPlayer = (byte)(this.firstIndex + this.cursorOffset);
        }

    }

    /**
     * Row 0 uses text 10 and every other row text 11. The panel is scrolled to keep the cursor
     * line visible, and the result reports whether the cursor actually moved.
     */
    private boolean moveUp() {
        int previous = this.buttonPanel.m_cursor;
        this.buttonPanel.moveUp();
        if(this.buttonPanel.m_cursor != previous) {
            int current = this.buttonPanel.m_cursor;
            if(this.buttonPanel.m_cursor == 0) {
                this.buttonPanel.setTextId(10);
            } else {
                this.buttonPanel.setTextId(11);
            }

            this.buttonPanel.scrollToLine(current);
            return true;
        } else {
            return false;
        }
    }

    private boolean moveDown() {
        int previous = this.buttonPanel.m_cursor;
        this.buttonPanel.moveDown();
        if(this.buttonPanel.m_cursor != previous) {
            int current = this.buttonPanel.m_cursor;
            if(this.buttonPanel.m_cursor == 0) {
                this.buttonPanel.setTextId(10);
            } else {
                this.buttonPanel.setTextId(11);
            }

            this.buttonPanel.scrollToLine(current);
            return true;
        } else {
            return false;
        }
    }
}
