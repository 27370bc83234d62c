/*
 * Builds one player's animated board inside a shared TileGrid and keeps that player's score. Each
 * row holds several slots, and each slot holds one SpriteFrame cell per column. A row shows the
 * cells of its selected slot through their hasImage flag. select changes a row's slot for good.
 * moveCell, which adjust uses, plays a slot without touching pendingSelected, so applyPending
 * switches the row back once that slot's animation reaches its last frame. lock fixes row 2 on
 * slot 0 and then freezes every row.
 */
import javax.microedition.lcdui.Image;

/**
 * One player's board: rows of animated sprites and a label showing the score.
 */
public final class Board {
    public Image[][] images;
    public byte rowCount;
    // Per row: number of sprite columns
    public byte[] columnCounts;
    /**
     * Per row: number of animation slots; a row with 0 slots is skipped by applyPending and lock.
     */
    public byte[] slotCounts;
    // Per row: shown slot
    public byte[] selected;
    // Per row: slot to switch to once the current animation ends
    public byte[] pendingSelected;
    /**
     * Indexed [row][slot][col]. Every cell of every slot is created here up front, and afterwards
     * only the cells' hasImage flags and frames change.
     */
    public SpriteFrame[][][] cells;
    /**
     * Once true, select and moveCell do nothing, so no row can change its slot again.
     */
    public boolean locked;
    // Score label
    public TextPanel bar = new TextPanel((byte) 0);
    public byte[] name;
    public boolean rangIn;
    public Contestant listener;
    public int id;
    // Current score
    public int value;

    public Board(int id, Contestant listener, Image[][] images, byte rows, byte[] columnCounts, int[][] widths, int[][] offsetsX, int[][] offsetsY, byte[] slotCounts, byte[][] modes, byte[][][][] sequences, int centerX, int centerY, TileGrid grid, byte[] name, JeopardyApplet applet, ResourceFile resources) {
        this.rowCount = rows;
        this.columnCounts = columnCounts;
        this.slotCounts = slotCounts;
        this.images = images;
        this.name = name;
        this.listener = listener;
        this.id = id;
        this.bar._activeFont = applet.gameFont;    
        this.selected = new byte[rows];
        this.pendingSelected = new byte[rows];
        int count = 0;
        // Build SpriteFrame cells: [row][slot][col]
        this.cells = new SpriteFrame[rows][][];
        for (byte row = 0; row < rows; row++) {
            this.cells[row] = new SpriteFrame[slotCounts[row]][];
            for (byte slot = 0; slot < slotCounts[row]; slot++) {
                this.cells[row][slot] = new SpriteFrame[columnCounts[row]];
                for (byte col = 0; col < columnCounts[row]; col++) {
                    // A missing image still gets a cell, so the [col] indices stay aligned with
                    // images and widths.
                    if (this.images[row][col] == null) {
                        this.cells[row][slot][col] = new SpriteFrame(null, 0);
                    } else {
                        // The second argument is the image width divided by this column's width,
                        // e.g. a 120-pixel image with width 30 gives 4.
                        this.cells[row][slot][col] = new SpriteFrame(images[row][col], ImageUtil.getCachedWidth(images[row][col]) / widths[row][col]);
                    }
                    this.cells[row][slot][col].setSequence(modes[row][slot], sequences[row][slot][col]);
                    // Centres the cell horizontally on centerX before adding the per-column
                    // offset: centerX 60, width 30 and offsetX 5 give x 50.
                    this.cells[row][slot][col].setOffset(centerX - (widths[row][col]) / 2 + offsetsX[row][col], centerY + offsetsY[row][col]);
                    // Only slot 0 starts visible, matching selected being 0 for every row.
                    if (slot != 0) {
                        this.cells[row][slot][col].hasImage = false;
                    }
                    grid.addChild(this.cells[row][slot][col]);
                }
            }
        }
        // A 68-pixel label centred on centerX (from centerX - 34 to centerX + 34), placed 107
        // pixels below centerY.
        this.bar.setBounds(centerX - 34, centerY + 107, 68, 18);
        this.bar.setAlignCentre();
        refreshLabel();
    }

    /**
     * Returns true when at least one row switched. Column 0 stands for the whole row: a row moves
     * to its pending slot only once that cell's frameIndex equals mode - 1, so a temporary
     * animation started by adjust finishes before the row returns.
     */
    public boolean applyPending() {
        boolean changed = false;
        for (byte index = 0; index < this.rowCount; index++) {
            if (this.slotCounts[index] > 0 && this.selected[index] != this.pendingSelected[index] && this.cells[index][this.selected[index]][0].frameIndex == this.cells[index][this.selected[index]][0].mode - 1) {
                moveCell(index, this.pendingSelected[index]);
                changed = true;
            }
        }
        return changed;
    }

    public void refreshLabel() {
        byte[] text = TextPanel.bytesOfInt(this.value);
        this.bar.setData(text);
    }

    public void adjust(int delta) {
        // Animate row 1 by the size and sign of the change
        if (delta >= 1000) {
            moveCell((byte) 1, (byte) 3);
        } else if (delta > 0) {
            moveCell((byte) 1, (byte) 2);
        } else if (delta <= -1000) {
            moveCell((byte) 1, (byte) 4);
        } else if (delta < 0) {
            moveCell((byte) 1, (byte) 1);
        }
        this.value += delta;
        refreshLabel();
        // Keep row 3 in sync with the value's sign
        if (this.value < 0 && this.selected[3] == 0) {
            select((byte) 3, (byte) 1);
        } else if (this.value >= 0 && this.selected[3] == 1) {
            select((byte) 3, (byte) 0);
        }
        if (this.listener != null) {
            // A delta of 0 is reported the same way as a loss.
            if (delta > 0) {
                this.listener.adjustConfidence(true, false);
            } else {
                this.listener.adjustConfidence(false, false);
            }
        }
    }

    /**
     * Acts only if the row and slot exist and the board is unlocked. pendingSelected is left
     * alone, which lets applyPending return to it later. Choosing the slot already shown restarts
     * it at frame 0.
     */
    private void moveCell(byte row, byte slot) {
        if (row < this.rowCount) {
            if (slot < this.slotCounts[row] && !this.locked) {
                for (byte col = 0; col < this.columnCounts[row]; col++) {
                    this.cells[row][this.selected[row]][col].hasImage = false;
                    this.cells[row][slot][col].setFrame(0);
                    this.cells[row][slot][col].hasImage = true;
                }
                this.selected[row] = slot;
            }
        }
    }

    /**
     * Unlike moveCell, does not check that the row or slot are in range.
     */
    public void select(byte row, byte slot) {
        if (!this.locked) {
            for (byte col = 0; col < this.columnCounts[row]; col++) {
                this.cells[row][this.selected[row]][col].hasImage = false;
                this.cells[row][slot][col].setFrame(0);
                this.cells[row][slot][col].hasImage = true;
            }
            this.selected[row] = slot;
            this.pendingSelected[row] = slot;
        }
    }

    public void lock() {
        // Must run before locked is set, because select does nothing once the board is locked.
        select((byte) 2, (byte) 0);
        for (byte row = 0; row < this.rowCount; row++) {
            if (row != 2) {
                for (byte col = 0; col < this.columnCounts[row]; col++) {
                    if (this.slotCounts[row] > 0) {
                        this.cells[row][this.selected[row]][col].hasImage = false;
                    }
                }
            }
        }
        this.locked = true;
    }

    /**
     * Leaves selected unchanged, so a later select or moveCell still hides the old slot's cells
     * before showing the new one.
     */
    public void hideRow(int row) {
        for (byte slot = 0; slot < this.slotCounts[row]; slot++) {
            for (byte col = 0; col < this.columnCounts[row]; col++) {
                this.cells[row][slot][col].hasImage = false;
            }
        }
    }

}
