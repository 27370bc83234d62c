/*
 * Extends Panel with two drawable layers: a singly linked list of SpriteFrame children, and an
 * optional grid of tiles cut from one sprite-sheet image. initGrid sets the grid size, the sheet
 * layout and the tile size derived from the image. setCell and getCell address a row-major cell
 * array, and paint draws the panel, then the active children, then every non-empty cell.
 * computeLayout turns the panel's bounds and alignment flags into a grid origin and inter-cell
 * gaps, shared by paint and getCellBounds.
 */
import javax.microedition.lcdui.Image;

public final class TileGrid extends Panel {
    /**
     * Head and tail of the child list, linked through SpriteFrame.next.
     */
    public SpriteFrame firstChild;
    public SpriteFrame lastChild;
    private Image image = null;
    private int columns = 0;
    private int rows = 0;
    private int sheetColumns = 0;
    private int sheetRows = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;
    /**
     * Row-major tile indices into the sheet, with -1 marking an empty cell. initGrid fills them
     * with 0, so every cell draws tile 0 until set.
     */
    private int[] cells = null;
    /**
     * Reused by paint for each tile's destination, with width and height fixed at the tile size.
     */
    public int[] cellBounds;

    public final void addChild(SpriteFrame child) {
        if (this.lastChild == null) {
            this.firstChild = child;
            this.lastChild = child;
        } else {
            this.lastChild.next = child;
            this.lastChild = child;
        }

        // Cleared so the appended child always ends the list.
        child.next = null;
    }

    public final boolean updateChildren() {
        boolean changed = false;

        for(SpriteFrame child = this.firstChild; child != null; child = child.next) {
            // advanceFrame is called first so that every child advances; with the operands
            // swapped, || would skip the rest once one reported a change.
            changed = child.advanceFrame() || changed;
        }

        return changed;
    }

    public final int getCell(int column, int row) {
        return this.cells[row * this.columns + column];
    }

    public final void setCell(int column, int row, int tile) {
        this.cells[row * this.columns + column] = tile;
    }

    /**
     * Must run before getCell or setCell, which need the cell array. Tile size is image size over
     * sheet layout. Example: a 64x32 image on a 4x2 sheet gives 16x16 tiles.
     */
    public final boolean initGrid(int columns, int rows, int sheetColumns, int sheetRows, Image image) {
        this.cellBounds = new int[4];
        this.columns = columns;
        this.rows = rows;
        this.sheetColumns = sheetColumns;
        this.sheetRows = sheetRows;
        this.image = image;
        this.tileWidth = ImageUtil.getCachedWidth(this.image) / this.sheetColumns;
        this.tileHeight = ImageUtil.getCachedHeight(this.image) / this.sheetRows;
        this.cellBounds[2] = this.tileWidth;
        this.cellBounds[3] = this.tileHeight;
        this.cells = new int[this.rows * this.columns];
        return this.cells != null;
    }

    /**
     * Returns a new array holding the cell's position, using the same gaps as paint, together with
     * its tile size.
     */
    public final int[] getCellBounds(int column, int row) {
        int[] bounds = this.computeLayout();
        bounds[0] += column * (this.tileWidth + bounds[2]);
        bounds[1] += row * (this.tileHeight + bounds[3]);
        bounds[2] = this.tileWidth;
        bounds[3] = this.tileHeight;
        return bounds;
    }

    // origin in [0], [1] and the gaps between cells in [2], [3]
    private int[] computeLayout() {
        int[] layout;
        (layout = new int[4])[0] = this.bounds[0];
        layout[1] = this.bounds[1];
        if(this.isAlignCentre()) {
            layout[0] = this.bounds[0] + (this.bounds[2] - this.columns * this.tileWidth) / 2;
        } else if(this.isSpreadColumns() && this.columns > 1) {
            layout[2] = (this.bounds[2] - this.columns * this.tileWidth) / (this.columns - 1);
        }

        if(this.isSpreadRows() && this.rows > 1) {
            layout[3] = (this.bounds[3] - this.rows * this.tileHeight) / (this.rows - 1);
        } else if(this.isAlignMiddle()) {
            layout[1] = this.bounds[1] + (this.bounds[3] - this.rows * this.tileHeight) / 2;
        }

        return layout;
    }

    public final void paint() {
        // Children are drawn before the tiles, so tiles appear over them.
        super.paint();

        for(SpriteFrame child = this.firstChild; child != null; child = child.next) {
            if(child.isActive()) {
                child.draw(this.screen);
            }
        }

        if(this.image != null) {
            int[] layout = this.computeLayout();

            for(int row = 0; row < this.rows; ++row) {
                int rowStart = row * this.columns;
                this.cellBounds[1] = layout[1] + row * (this.tileHeight + layout[3]);

                for(int column = 0; column < this.columns; ++column) {
                    int tile;
                    if((tile = this.cells[rowStart + column]) != -1) {
                        this.cellBounds[0] = layout[0] + column * (this.tileWidth + layout[2]);
                        // The source offset comes from the tile index. Example: tile 5 on a
                        // 4-column sheet of 16-pixel tiles reads from x 16, y 16.
                        this.screen.drawImageClipped(this.cellBounds, this.image, tile % this.sheetColumns * this.tileWidth, tile / this.sheetColumns * this.tileHeight, null);
                    }
                }
            }

        }
    }
}
