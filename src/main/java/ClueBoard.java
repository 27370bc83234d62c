/*
 * Drives a score panel made of animated sprite columns plus a numeric Board readout. Each column
 * holds several rows of sprites and shows one row at a time. currentRow is the row on screen, and
 * targetRow is the row a column returns to. addScore picks a reaction row for column 1 and a sign
 * row for column 3. A repeated call to advanceColumns then swaps a column back to its target once
 * the shown row's first sprite reaches frame mode - 1, and lockBoard turns later slide and snap
 * calls into no-ops.
 */
import javax.microedition.lcdui.Image;

public final class ClueBoard {
   public Board display;
   public int score;
   /**
    * The row each column settles on; only snapColumn changes it.
    */
   public byte[] targetRow;
   /**
    * The row currently shown in each column; slideColumn and snapColumn both change it.
    */
   public byte[] currentRow;
   public byte[] rowCounts;
   public byte[] cellCounts;
   public byte columns;
   public Sprite[][][] cells;
   public Image[][] images;
   public int stage;
   public byte[] stateBytes;
   /**
    * Once true, slideColumn and snapColumn do nothing.
    */
   public boolean locked;
   public boolean active;
   public Opponent listener;

   public ClueBoard(int stage, Opponent listener, Image[][] images, byte columns, byte[] cellCounts, byte[][] frameCounts, byte[][] offsetsX, byte[][] offsetsY, byte[] rowCounts, byte[][] animations, byte[][][][] sequences, int x, int y, TileGrid grid, byte[] stateBytes, JeopardyApplet applet, Resources resources) {
      this.display = new Board((byte)0);
      this.columns = columns;
      this.cellCounts = cellCounts;
      this.rowCounts = rowCounts;
      this.images = images;
      this.stateBytes = stateBytes;
      this.listener = listener;
      this.stage = stage;
      this.display.sounds = applet.sounds;
      this.currentRow = new byte[columns];
      this.targetRow = new byte[columns];
      int counter = 0;
      this.cells = new Sprite[columns][][];

      for(byte column = 0; column < columns; ++column) {
         this.cells[column] = new Sprite[rowCounts[column]][];

         for(byte row = 0; row < rowCounts[column]; ++row) {
            this.cells[column][row] = new Sprite[cellCounts[column]];

            for(byte cell = 0; cell < cellCounts[column]; ++cell) {
               if (this.images[column][cell] == null) {
                  this.cells[column][row][cell] = new Sprite((Image)null, 0);
               } else {
                  // Frame width is the strip width divided by its frame count; a null image gives
                  // an empty sprite of width 0.
                  this.cells[column][row][cell] = new Sprite(images[column][cell], images[column][cell].getWidth() / frameCounts[column][cell]);
               }

               this.cells[column][row][cell].setAnimation(animations[column][row], (byte[])((byte[])sequences[column][row][cell]));
               // Horizontal position is x minus half the frame count plus the per-cell offset;
               // vertical position is y plus its offset.
               this.cells[column][row][cell].setOffset(x - frameCounts[column][cell] / 2 + offsetsX[column][cell], y + offsetsY[column][cell]);
               // only the first row of each column starts visible
               if (row != 0) {
                  this.cells[column][row][cell].loaded = false;
               }

               // Every sprite, shown or hidden, is registered with the grid; visibility is
               // switched later through loaded.
               grid.addItem(this.cells[column][row][cell]);
            }
         }
      }

      // The readout is a 34x12 box centred on x, 50 pixels below y, and starts out showing score
      // 0.
      this.display.setBounds(x - 17, y + 50, 34, 12);
      this.display.init();
      this.refreshDisplay();
   }

   public final boolean advanceColumns() {
      boolean moved = false;

      for(byte column = 0; column < this.columns; ++column) {
         // A column moves only when it has rows, sits away from its target, and cell 0 of its
         // shown row has reached frame mode - 1.
         if (this.rowCounts[column] > 0 && this.currentRow[column] != this.targetRow[column] && this.cells[column][this.currentRow[column]][0].frameIndex == this.cells[column][this.currentRow[column]][0].mode - 1) {
            this.slideColumn(column, this.targetRow[column]);
            moved = true;
         }
      }

      return moved;
   }

   public final void refreshDisplay() {
      byte[] state = Board.buildState(this.score);
      this.display.setLabels(state);
   }

   public final void addScore(int delta) {
      // Column 1 reacts by size and sign: +500 shows row 2, +1000 row 3, -200 row 1, -1500 row 4,
      // and 0 leaves it alone. slideColumn keeps targetRow, so advanceColumns later brings the
      // column back.
      if (delta >= 1000) {
         this.slideColumn((byte)1, (byte)3);
      } else if (delta > 0) {
         this.slideColumn((byte)1, (byte)2);
      } else if (delta <= -1000) {
         this.slideColumn((byte)1, (byte)4);
      } else if (delta < 0) {
         this.slideColumn((byte)1, (byte)1);
      }

      this.score += delta;
      this.refreshDisplay();
      // Column 3 follows the sign of the total: row 1 while negative, row 0 otherwise. It is
      // snapped only when the sign changes.
      if (this.score < 0 && this.currentRow[3] == 0) {
         this.snapColumn((byte)3, (byte)1);
      } else if (this.score >= 0 && this.currentRow[3] == 1) {
         this.snapColumn((byte)3, (byte)0);
      }

      if (this.listener != null) {
         // The listener is told true only for gains; zero and losses both report false.
         if (delta > 0) {
            this.listener.rollAdjustment(true, false);
         } else {
            this.listener.rollAdjustment(false, false);
         }
      }

   }

   private void slideColumn(byte column, byte row) {
      // Columns or rows out of range are ignored. The new row starts at frame 0 so its animation
      // replays, and sliding to the row already shown just restarts it.
      if (column < this.columns && row < this.rowCounts[column] && !this.locked) {
         for(byte cell = 0; cell < this.cellCounts[column]; ++cell) {
            this.cells[column][this.currentRow[column]][cell].loaded = false;
            this.cells[column][row][cell].setFrame(0);
            this.cells[column][row][cell].loaded = true;
         }

         this.currentRow[column] = row;
      }
   }

   /**
    * Unlike slideColumn, this does no range check and also moves the target, so advanceColumns
    * will not pull the column back.
    */
   public final void snapColumn(byte column, byte row) {
      if (!this.locked) {
         for(byte cell = 0; cell < this.cellCounts[column]; ++cell) {
            this.cells[column][this.currentRow[column]][cell].loaded = false;
            this.cells[column][row][cell].setFrame(0);
            this.cells[column][row][cell].loaded = true;
         }

         this.currentRow[column] = row;
         this.targetRow[column] = row;
      }
   }

   public final void lockBoard() {
      // Column 2 is reset before locked is set, because snapColumn does nothing once locked. It is
      // then the only column left showing.
      this.snapColumn((byte)2, (byte)0);

      for(byte column = 0; column < this.columns; ++column) {
         if (column != 2) {
            for(byte cell = 0; cell < this.cellCounts[column]; ++cell) {
               if (this.rowCounts[column] > 0) {
                  this.cells[column][this.currentRow[column]][cell].loaded = false;
               }
            }
         }
      }

      this.locked = true;
   }

   /**
    * Hides every row of the column without touching currentRow, targetRow or locked, so a later
    * slide or snap can show it again.
    */
   public final void hideColumnCells(int column) {
      for(byte row = 0; row < this.rowCounts[column]; ++row) {
         for(byte cell = 0; cell < this.cellCounts[column]; ++cell) {
            this.cells[column][row][cell].loaded = false;
         }
      }

   }
}
