/*
 * Lays out and paints a byte-coded text in a panel in one of two ways. Modes 0 and 1 word-wrap it
 * into rows that scroll one row at a time. Mode 2 shows it as a single line that slides sideways
 * when it is too wide. setBounds sizes the row arrays and must run before text is wrapped; setData
 * copies the bytes, wraps them into entries of row width and start index, and calls layout to
 * place the rows, which paint then reads. In mode 1, bytes -3 split the text into marks that a
 * cursor selects through moveUp, moveDown or scrollToLine, while tick drives the sideways slide
 * and the brief scroll-arrow highlight.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class TextPanel extends Panel {
   /**
    * Number of rows the panel can show, set by setBounds; in modes 0 and 1 it stays zero until
    * then, which makes setData call setBounds itself.
    */
   public int m_visibleCount = 0;
   /**
    * Per visible row x and y positions, rebuilt by layout whenever the top row or the
    * mode-dependent gaps change.
    */
   public int[] m_lineXs = null;
   public int[] m_lineYs = null;
   /**
    * Number of wrapped rows stored in m_rowWidths and m_rowStarts.
    */
   public int m_count = 0;
   public int m_topIndex = 0;
   /**
    * In modes 0 and 1, pixel width of each wrapped row, used to centre it; in mode 2 only slot 0
    * is used and holds the whole text width.
    */
   public int[] m_rowWidths = null;
   /**
    * Data index where each wrapped row begins; a row ends where the next begins, or at
    * m_dataLength for the last row.
    */
   public int[] m_rowStarts = null;
   public int m_dataLength = 0;
   public byte[] m_data = null;
   /**
    * Index of the selected mark: starts at 0 in mode 1 and at -1 otherwise, and paint draws no
    * selection band at -1.
    */
   public int m_cursor;
   public byte m_mode;
   /**
    * Number of marks: one for non-empty text plus one per byte -3.
    */
   public int m_markCount;
   /**
    * Wrapped row index at which each mark begins, filled while setData wraps the text.
    */
   public byte[] m_markers;
   /**
    * Extra vertical space added above the first row and after the last row of each mark in
    * spread-rows mode 1.
    */
   public int m_extraGap;
   public int m_spaceWidth;
   public int m_tabWidth;
   public int m_lineGap;
   public int m_padding;
   public int m_rightMargin;
   public boolean m_showMarks;
   /**
    * Growth factor for m_rowWidths and m_rowStarts, which hold _capacity * m_visibleCount entries;
    * it must be at least 1 before addEntry runs, and setBounds ensures this.
    */
   public int _capacity;
   /**
    * Data index painted over a filled background, or -1 for none.
    */
   public int m_highlightIndex;
   public int _step;
   /**
    * Current sideways offset in pixels of the mode 2 line, kept between 0 and _maxScroll.
    */
   public int _anim;
   /**
    * Mode 2 slide state: 0 slides forward and 1 slides back, looping; 2 and 3 make one
    * forward-and-back pass and then stop in 4.
    */
   public byte _state;
   public int _maxScroll;
   /**
    * Ticks left for the scroll-arrow highlight; the sign gives the direction, and paint highlights
    * the matching arrow.
    */
   public byte _scrollDir;
   public GlyphFont _activeFont;

   public TextPanel(byte mode) {
      this._activeFont = Panel.screen.defaultFont;
      this._capacity = 0;
      this.m_spaceWidth = 1;
      this.m_tabWidth = 4;
      this.m_lineGap = 2;
      this.m_padding = 1;
      this.m_rightMargin = 0;
      this.m_showMarks = false;
      this.m_highlightIndex = -1;
      this._step = 1;
      this._anim = 0;
      this._state = 0;
      this._maxScroll = 0;
      this._scrollDir = 0;
      this.m_mode = mode;
      this.m_cursor = mode == 1?0:-1;
      // Mode 2 needs only slot 0 of m_rowWidths for the total width, and uses a wider padding.
      if(mode == 2) {
         this.m_rowWidths = new int[1];
         this.m_rowWidths[0] = 0;
         this.m_padding = 3;
      }

   }

   /**
    * Restarts the mode 2 slide from offset 0 as a single pass (state 2) that ends in state 4.
    */
   public final void resetAnimation() {
      this._state = 2;
      this._anim = 0;
   }

   /**
    * Moves the cursor to the previous mark. If that mark's first row lies above the top row, it
    * scrolls so that row becomes the top. Returns false at the first mark.
    */
   public final boolean moveUp() {
      if(this.m_cursor > 0) {
         --this.m_cursor;
         if(this.m_markers != null && this.m_cursor < this.m_markCount && this.m_markers[this.m_cursor] < this.m_topIndex) {
            this.m_topIndex = this.m_markers[this.m_cursor];
            this.layout();
            // Setting -2 makes tick report a change two ticks later, so the up arrow stays
            // highlighted until then.
            this._scrollDir = -2;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Moves the cursor to the next mark and scrolls just far enough that the mark's last row is
    * visible. Example: a mark starting at row 8 with 3 rows, and 7 visible rows, needs a top row
    * of at least 8 + 3 - 7 = 4.
    */
   public final boolean moveDown() {
      if(this.m_cursor < this.m_markCount - 1) {
         ++this.m_cursor;
         if(this.m_markers != null && this.m_cursor < this.m_markCount && this.m_markers[this.m_cursor] + this.lineLength(this.m_cursor) - this.m_visibleCount > this.m_topIndex) {
            this.m_topIndex = this.m_markers[this.m_cursor] + this.lineLength(this.m_cursor) - this.m_visibleCount;
            this.layout();
            this._scrollDir = 2;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Scrolls one row while rows remain below the visible ones; returns false when the last row is
    * already shown.
    */
   public final boolean scrollDown() {
      if(this.m_topIndex + this.m_visibleCount < this.m_count) {
         ++this.m_topIndex;
         this.layout();
         this._scrollDir = 2;
         return true;
      } else {
         return false;
      }
   }

   public final boolean scrollUp() {
      if(this.m_topIndex > 0) {
         --this.m_topIndex;
         this.layout();
         this._scrollDir = -2;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Replaces the entry arrays with room for newCap * m_visibleCount entries, copying old entries
    * only when newCap exceeds 1; resize(1) therefore empties them, which setBounds relies on
    * before rewrapping.
    */
   private void resize(int newCap) {
      int[] newWidths = new int[newCap * this.m_visibleCount];
      int[] newStarts = new int[newCap * this.m_visibleCount];
      if(newCap > 1) {
         int n = this._capacity * this.m_visibleCount;
         if(n > newCap * this.m_visibleCount) {
            n = newCap * this.m_visibleCount;
         }

         for(int i = 0; i < n; ++i) {
            newWidths[i] = this.m_rowWidths[i];
            newStarts[i] = this.m_rowStarts[i];
         }
      }

      this.m_rowWidths = newWidths;
      this.m_rowStarts = newStarts;
      this._capacity = newCap;
   }

   /**
    * Appends one wrapped row, doubling _capacity until there is room. Example: with 5 visible rows
    * and capacity 1, the sixth row grows the arrays to 10 slots.
    */
   private void addEntry(int width, int start) {
      try {
         while(this.m_count >= this._capacity * this.m_visibleCount) {
            this.resize(this._capacity + this._capacity);
         }

         this.m_rowWidths[this.m_count] = width;
         this.m_rowStarts[this.m_count++] = start;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * In modes 0 and 1 computes the row gaps and each visible row's position for the current top
    * row; in mode 2 measures the single line and sets how far it may slide.
    */
   private void layout() {
      if(this.m_mode != 2) {
         int hh;
         label113: {
            // With spread rows or middle alignment the gap first spreads the free height evenly. For
            // example, a height of 100, rows of 12 and 3 shown rows give (100 - 36) / 4 = 16.
            boolean lineEffect = this.isSpreadRows() || this.isAlignMiddle();
            hh = this.m_visibleCount <= this.m_count?this.m_visibleCount:this.m_count;
            if(lineEffect) {
               this.m_lineGap = (this.bounds[3] - hh * this._activeFont.cellHeight) / (hh + 1);
            } else {
               this.m_lineGap = 2;
            }

            this.m_extraGap = 0;
            // The gap is capped at 2. In spread-rows mode 1 the rest goes into m_extraGap, shared
            // among the space above the first row and every mark end, so marks stand apart; with
            // the numbers above and 2 such gaps this is (100 - 36 - 8) / 2 = 28.
            if(this.isSpreadRows() && this.m_mode == 1) {
               if(this.m_lineGap > 2) {
                  this.m_lineGap = 2;
                  this.m_extraGap = (this.bounds[3] - hh * this._activeFont.cellHeight - (hh + 1) * this.m_lineGap) / this.countVisibleMarks();
               }
            } else if(this.isAlignMiddle() && this.m_lineGap > 2) {
               this.m_lineGap = 2;
            }

            int i = 0;

            while(true) {
               if(i >= this.m_visibleCount) {
                  break label113;
               }

               this.m_lineXs[i] = this.lineStartX(i);
               this.m_lineYs[i] = this.lineStartY(i);
               ++i;
            }
         }
      } else {
         // single scrolling line: measure its total width
         this.m_rowWidths[0] = 0;

         // Bytes -3, -67, -5 and -110 add no width. Byte 0 adds m_tabWidth, and any other glyph
         // adds its advance plus m_spaceWidth unless a 0 follows, matching how paint advances the
         // pen.
         for(int j = 0; j < this.m_dataLength; ++j) {
            byte ch;
            if((ch = this.m_data[j]) != -3 && ch != -67 && ch != -5) {
               if(ch == 0) {
                  this.m_rowWidths[0] += this.m_tabWidth;
               } else if(ch != -110) {
                  this.m_rowWidths[0] += this._activeFont.advanceOf(ch);
                  if(j + 1 < this.m_dataLength && this.m_data[j + 1] != 0) {
                     this.m_rowWidths[0] += this.m_spaceWidth;
                  }
               }
            }
         }

         // How far the line must slide for its end to reach the right padding. A 150 pixel line in
         // a 100 pixel panel with padding 3 gives 150 - 94 = 56; a line that fits gives zero.
         this._maxScroll = this.m_rowWidths[0] - (this.bounds[2] - 2 * this.m_padding);
         if(this._maxScroll < 0) {
            this._maxScroll = 0;
         }
      }

   }

   /**
    * Centre and spread-columns alignment centre the row by its stored width less m_rightMargin;
    * for example, a panel width of 120, a row of 80 and a margin of 10 start at bounds[0] + 15.
    * Other modes indent by m_padding.
    */
   private int lineStartX(int idx) {
      return this.isAlignCentre() || this.isSpreadColumns()?this.bounds[0] + (this.bounds[2] - this.m_rowWidths[this.m_topIndex + idx] - this.m_rightMargin) / 2:this.bounds[0] + this.m_padding;
   }

   /**
    * Each row sits one cell height plus the gap below the row before it, with m_extraGap added
    * after a row that ends a mark in spread-rows mode 1. Each row reads the previous row's y, so
    * layout must fill rows in ascending order.
    */
   private int lineStartY(int idx) {
      int lineY;
      if(idx > 0) {
         if(this.isSpreadRows() && this.m_mode == 1 && this.hasMarkAt(idx - 1 + this.m_topIndex)) {
            lineY = this.m_lineYs[idx - 1] + this._activeFont.cellHeight + this.m_lineGap + this.m_extraGap;
         } else {
            lineY = this.m_lineYs[idx - 1] + this._activeFont.cellHeight + this.m_lineGap;
         }
      } else if(this.isAlignMiddle()) {
         int shown = this.m_visibleCount <= this.m_count?this.m_visibleCount:this.m_count;
         int spare;
         // Middle alignment centres the shown rows vertically by splitting the leftover height.
         if((spare = this.bounds[3] - (shown * this._activeFont.cellHeight + this.m_lineGap * (shown + 1))) > 0) {
            lineY = this.bounds[1] + this.m_lineGap + spare / 2;
         } else {
            lineY = this.bounds[1] + this.m_lineGap;
         }
      } else if(this.isSpreadRows() && this.m_mode == 1) {
         lineY = this.bounds[1] + this.m_lineGap + this.m_extraGap;
      } else {
         lineY = this.bounds[1] + this.m_lineGap;
      }

      return lineY;
   }

   /**
    * Recomputes the visible row count and rewraps any existing text for the new size: the data is
    * copied out before resize(1) discards the entries, then fed back through setData.
    */
   public final void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, y, w, h);
      if(this.m_mode != 2) {
         byte[] oldData = null;
         if(this.m_data != null) {
            oldData = this.getData();
         }

         this.m_lineGap = 2;
         if(h < 2 * this.m_lineGap + this._activeFont.cellHeight) {
            this.m_visibleCount = 1;
         } else {
            // Example: a height of 100 with rows of 12 gives (100 - 2) / 14 = 7 visible rows.
            this.m_visibleCount = (h - this.m_lineGap) / (this.m_lineGap + this._activeFont.cellHeight);
         }

         this.m_lineXs = new int[this.m_visibleCount];
         this.m_lineYs = new int[this.m_visibleCount];
         this.resize(1);
         if(this.m_data != null) {
            this.setData(oldData);
         }
      } else if(this.m_mode == 2) {
         this.layout();
      }

   }

   /**
    * Moves the panel without resizing; layout repositions the rows, but the wrapping is unchanged.
    */
   public final void setPosition(int x, int y) {
      super.setBounds(x, y, this.bounds[2], this.bounds[3]);
      this.layout();
   }

   /**
    * Advances animations once per frame and returns true when a repaint is needed. Mode 2 moves
    * _anim by _step toward _maxScroll and back, returning true on every tick while the line is
    * wider than the panel. Other modes count _scrollDir toward zero and return true only on the
    * tick it reaches zero, so the arrow highlight gets cleared.
    */
   public final boolean tick() {
      if(this.m_mode == 2) {
         if(this._maxScroll > 0) {
            if(this._state == 0 || this._state == 2) {
               this._anim += this._step;
               if(this._anim >= this._maxScroll) {
                  this._anim = this._maxScroll;
                  // A single pass turns at the end into state 3 and then stops in 4, while the
                  // looping states 0 and 1 alternate forever.
                  if(this._state == 2) {
                     this._state = 3;
                  } else {
                     this._state = 1;
                  }
               }
            } else if(this._state == 1 || this._state == 3) {
               this._anim -= this._step;
               if(this._anim <= 0) {
                  this._anim = 0;
                  if(this._state == 3) {
                     this._state = 4;
                  } else {
                     this._state = 0;
                  }
               }
            }

            return true;
         }
      } else {
         if(this._scrollDir > 0) {
            --this._scrollDir;
            if(this._scrollDir == 0) {
               return true;
            }
         } else if(this._scrollDir < 0) {
            ++this._scrollDir;
            if(this._scrollDir == 0) {
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * Replaces the text with bytes looked up by id in the shared data bank.
    */
   public final void setTextId(int id) {
      this.setData(ScreenBase.dataBank.getBytes(id));
   }

   /**
    * Copies the bytes. In modes 0 and 1 it wraps them into rows; in mode 2 it restarts the slide,
    * keeping a single-pass state if one was active. A null argument clears the panel instead.
    */
   public final void setData(byte[] data) {
      if(data == null) {
         this.clear();
      } else {
         this.m_dataLength = data.length;
         this.m_data = new byte[this.m_dataLength];
         System.arraycopy(data, 0, this.m_data, 0, this.m_dataLength);
         if(this.m_mode != 2) {
            if(this.m_visibleCount == 0) {
               // With no size yet, sizes the panel to the screen; setBounds calls back into
               // setData with a copy of these bytes, so the wrapping is done there and this call
               // returns.
               this.setBounds(0, 0, Layout.screenWidth, Layout.screenHeight);
               return;
            }

            if(this.m_mode == 1) {
               this.countMarks();
            }

            // markIndex counts marks after the first, whose start row countMarks set to 0.
            int markIndex = 0;
            this.m_count = 0;
            int pos = 0;
            int lineStart = 0;

            // wrap the text into lines that fit the panel width
            while(pos < this.m_dataLength) {
               // Bytes 0 at the start of a row are skipped, so a row never begins with them.
               for(; lineStart < this.m_dataLength && this.m_data[lineStart] == 0; ++lineStart) {
               }

               int lineWidth = 0;
               int entryStart = lineStart;

               // A row keeps taking words while its width plus both paddings stays below the width
               // left of m_rightMargin.
               while(pos < this.m_dataLength && lineWidth + this.m_padding + this.m_padding < this.bounds[2] - this.m_rightMargin - 0) {
                  if(pos >= this.m_dataLength || this.m_data[pos] != -3 && this.m_data[pos] != -67 && this.m_data[pos] != -5) {
                     int spaces = 0;
                     // A run of bytes 0 before a word counts as a gap of m_tabWidth per byte.
                     for(; pos < this.m_dataLength && this.m_data[pos] == 0; ++pos) {
                        ++spaces;
                     }

                     int word = 0;
                     lineStart = pos;

                     while(pos < this.m_dataLength && this.m_data[pos] != 0 && this.m_data[pos] != -3 && this.m_data[pos] != -67 && this.m_data[pos] != -5) {
                        // Glyphs within a word are spaced by m_spaceWidth, as paint draws them.
                        if(word > 0) {
                           word += this.m_spaceWidth;
                        }

                        // codes -64..-33 stand for inline images
                        if(this.m_data[pos] >= -64 && this.m_data[pos] <= -33 && null != Panel.screen.getImage(this.m_data[pos] - -64)) {
                           word += ImageUtil.getCachedWidth(Panel.screen.getImage(this.m_data[pos] - -64));
                        } else {
                           word += this._activeFont.advanceOf(this.m_data[pos]);
                        }

                        // Once the row already holds content, the whole word is measured and its
                        // fit is decided after it ends.
                        if(lineWidth != 0 || lineWidth + spaces * this.m_tabWidth + word + this.m_padding + this.m_padding < this.bounds[2] - this.m_rightMargin - 0) {
                           ++pos;
                           continue;
                        }

                        // a word too wide for an empty line is broken here
                        ++pos;
                        // A byte -3 or -67 right after the cut is consumed with the row; in mode 1
                        // a -3 records that the next mark starts on the next row.
                        if(pos < this.m_dataLength && (this.m_data[pos] == -3 || this.m_data[pos] == -67)) {
                           if(this.m_mode == 1 && this.m_data[pos] == -3) {
                              this.m_markers[++markIndex] = (byte)(this.m_count + 1);
                           }

                           ++pos;
                        }

                        lineWidth = word;
                        lineStart = pos;
                        break;
                     }

                     // If the finished word fits after the row's content it is added; otherwise
                     // pos rewinds to the word's start, so the word begins the next row.
                     if(lineWidth > 0) {
                        if(lineWidth + spaces * this.m_tabWidth + word + this.m_padding + this.m_padding < this.bounds[2] - this.m_rightMargin - 0) {
                           lineWidth = lineWidth + spaces * this.m_tabWidth + word;
                           continue;
                        }

                        pos = lineStart;
                        break;
                     }

                     // The first word of a row is taken as it is; with m_showMarks, two cell
                     // widths are reserved for the mark number that paint draws.
                     lineWidth = word;
                     if(this.m_showMarks) {
                        lineWidth += this._activeFont.cellWidth * 2;
                     }
                     continue;
                  }

                  // Bytes -3, -67 and -5 end the row. In mode 1 a -3 sets the next mark's start to
                  // m_count + 1, because this row is about to become row m_count.
                  if(this.m_mode == 1 && this.m_data[pos] == -3) {
                     this.m_markers[++markIndex] = (byte)(this.m_count + 1);
                  }

                  ++pos;
                  lineStart = pos;
                  break;
               }

               // Stores the row's pixel width and its starting data index.
               this.addEntry(lineWidth, entryStart);
            }

            // Text ending in -3 or -67 gets an empty last row, so the mark that a trailing -3
            // opened has a row to start on.
            if(this.m_dataLength > 0 && (this.m_data[this.m_dataLength - 1] == -3 || this.m_data[this.m_dataLength - 1] == -67)) {
               this.addEntry(0, lineStart);
            }
         } else {
            this._anim = 0;
            // A single pass that is in progress or finished restarts as a single pass; otherwise
            // the slide loops.
            if(this._state == 2 || this._state == 3 || this._state == 4) {
               this._state = 2;
            } else {
               this._state = 0;
            }
         }

         this.layout();
      }
   }

   public final void paint() {
      super.paint();
      if(this.m_mode != 2) {
         if(this.m_cursor != -1 && this.m_markers != null && this.m_cursor < this.m_markCount) {
            // Fills a band behind every row of the selected mark, from one pixel above its first
            // row to one pixel below its last. The row indexes assume those rows are visible,
            // which moveUp, moveDown and scrollToLine arrange.
            int[] lineRect = new int[4];
            lineRect[0] = this.bounds[0] + 1;
            lineRect[1] = this.m_lineYs[this.m_markers[this.m_cursor] - this.m_topIndex] - 1;
            lineRect[2] = this.bounds[2] - 2;
            lineRect[3] = this._activeFont.cellHeight + 2 + this.m_lineYs[this.m_markers[this.m_cursor] - this.m_topIndex + this.lineLength(this.m_cursor) - 1] - this.m_lineYs[this.m_markers[this.m_cursor] - this.m_topIndex];
            Panel.screen.fillRect(lineRect, 2330835);
         }

         int markIdx = 0;

         for(int row = 0; row < this.m_visibleCount && this.m_topIndex + row < this.m_count; ++row) {
            int x = this.m_lineXs[row];
            int y = this.m_lineYs[row];
            // A row draws data from its own start index up to the next row's start, so the byte
            // that ended a row is drawn with that row.
            int st = this.m_rowStarts[this.m_topIndex + row];
            int en = this.m_topIndex + row + 1 < this.m_count?this.m_rowStarts[this.m_topIndex + row + 1]:this.m_dataLength;
            if(this.m_showMarks && this.m_markers != null && this.m_cursor < this.m_markCount) {
               // markIdx only moves forward because rows are drawn top to bottom; a mark that
               // begins on this row gets glyph 16 + markIdx + 1 followed by glyph 14.
               for(; markIdx < this.m_markCount && row + this.m_topIndex > this.m_markers[markIdx]; ++markIdx) {
               }

               if(markIdx < this.m_markCount && row + this.m_topIndex == this.m_markers[markIdx]) {
                  int numberEnd = x + this._activeFont.drawChar(16 + markIdx + 1, x, y, null);
                  this._activeFont.drawChar(14, numberEnd + this.m_spaceWidth, y, null);
               }

               // Shifts the text past the two cell widths that setData reserved for the number.
               x += this._activeFont.cellWidth * 2;
            }

            for(int i = st; i < en; ++i) {
               // The highlighted byte's width comes from drawing it; the fill then covers it, and
               // the byte is drawn again below, on top of the fill.
               if(i == this.m_highlightIndex) {
                  int[] charRect = new int[4];
                  charRect[0] = x;
                  charRect[1] = y;
                  charRect[3] = this._activeFont.cellHeight;
                  switch(this.m_data[i]) {
                  case -67:
                  case -5:
                  case -3:
                     charRect[2] = 0;
                     break;
                  case 0:
                     charRect[2] = this.m_tabWidth;
                     break;
                  default:
                     charRect[2] = this._activeFont.drawChar(this.m_data[i], x, y, null);
                     if(i + 1 < en && this.m_data[i + 1] != 0) {
                        charRect[2] += this.m_spaceWidth;
                     }
                     break;
                  }

                  Panel.screen.fillRect(charRect, 110);
               }

               switch(this.m_data[i]) {
               case -5:
                  // Byte -5 draws a horizontal rule across the panel at mid-row and then, like -67
                  // and -3, adds no width.
                  Panel.screen.drawLine(new int[]{this.bounds[0], y + this._activeFont.cellHeight / 2, this.bounds[0] + this.bounds[2], y + this._activeFont.cellHeight / 2}, 16777215);
               case -67:
               case -3:
                  break;
               case 0:
                  x += this.m_tabWidth;
                  break;
               default:
                  if(this.m_data[i] >= -64 && this.m_data[i] <= -33 && null != Panel.screen.getImage(this.m_data[i] - -64)) {
                     Image image = Panel.screen.getImage(this.m_data[i] - -64);
                     Panel.screen.drawImageClipped(new int[]{x, y, ImageUtil.getCachedWidth(image), ImageUtil.getCachedHeight(image)}, image, 0, 0, null);
                     x += ImageUtil.getCachedWidth(image);
                  } else {
                     x += this._activeFont.drawChar(this.m_data[i], x, y, null);
                  }

                  // m_spaceWidth follows every glyph that is not followed by a byte 0, the same
                  // rule setData used to measure rows.
                  if(i + 1 < en && this.m_data[i + 1] != 0) {
                     x += this.m_spaceWidth;
                  }
               }
            }
         }

         // Both wrapping modes set -4, which moves the arrows four pixels further right.
         int arrowOffset = 0;
         if(this.m_mode == 1) {
            arrowOffset = -4;
         } else if(this.m_mode == 0) {
            arrowOffset = -4;
         }

         // Draws the down arrow when rows remain below and the up arrow above it when the top row
         // is not the first; each is highlighted while _scrollDir points its way.
         if(this.m_topIndex + this.m_visibleCount < this.m_count) {
            Panel.screen.drawArrow(this.bounds[0] + this.bounds[2] - this.m_rightMargin + 1 - arrowOffset, this.bounds[1] + this.bounds[3] - 7 + 0, 6, false, this._scrollDir > 0);
         }

         if(this.m_topIndex > 0) {
            Panel.screen.drawArrow(this.bounds[0] + this.bounds[2] - this.m_rightMargin + 1 - arrowOffset, this.bounds[1] + this.bounds[3] - 15 + 0, 6, true, this._scrollDir < 0);
         }
      } else if(this.m_mode == 2) {
         // Left, centre and spread-columns alignment put the line at the top padding; spread rows
         // and middle alignment centre it vertically.
         int baseY = !this.isSpreadRows() && !this.isAlignMiddle()?this.bounds[1] + this.m_padding:this.bounds[1] + (this.bounds[3] - this._activeFont.cellHeight) / 2;
         int left = this.bounds[0];
         int right = this.bounds[0] + this.bounds[2];
         // A line wider than the panel is shifted left by _anim. Otherwise centre or spread-columns
         // alignment centres it by the width that layout stored in m_rowWidths[0], and the other
         // modes start it at the padding.
         int penX = this._maxScroll > 0?left + this.m_padding - this._anim:(this.isAlignLeft()?left + this.m_padding:((this.isAlignCentre() || this.isSpreadColumns())?this.bounds[0] + (this.bounds[2] - this.m_rowWidths[0]) / 2:left + this.m_padding));
         int[] clipRect = new int[]{this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]};

         // Drawing stops once the pen passes the right edge, and clipRect trims glyphs that
         // straddle either edge.
         for(int i = 0; i < this.m_dataLength && penX <= right; ++i) {
            switch(this.m_data[i]) {
            case -110:
            case -67:
            case -5:
            case -3:
               break;
            case 0:
               penX += this.m_tabWidth;
               break;
            default:
               // characters left of the visible area are only measured
               if(penX >= left - this._activeFont.advanceOf(this.m_data[i])) {
                  penX += this._activeFont.drawChar(this.m_data[i], penX, baseY, clipRect);
                  if(i + 1 < this.m_dataLength && this.m_data[i + 1] != 0) {
                     penX += this.m_spaceWidth;
                  }
               } else {
                  penX += this._activeFont.advanceOf(this.m_data[i]);
                  if(i + 1 < this.m_dataLength && this.m_data[i + 1] != 0) {
                     penX += this.m_spaceWidth;
                  }
               }
               break;
            }
         }
      }

   }

   /**
    * Drops the text and its rows; m_markers and m_cursor keep their values.
    */
   public final void clear() {
      this.m_count = 0;
      this.m_topIndex = 0;
      this.m_data = null;
      this.m_dataLength = 0;
      if(this.m_mode == 2) {
         this.m_rowWidths[0] = 0;
         this._maxScroll = 0;
         this._anim = 0;
      }

   }

   /**
    * Returns a copy of the text, or an empty array when none is set.
    */
   public final byte[] getData() {
      if(this.m_data == null) {
         return emptyBytes();
      } else {
         byte[] data = new byte[this.m_data.length];
         System.arraycopy(this.m_data, 0, data, 0, this.m_data.length);
         return data;
      }
   }

   /**
    * Number of wrapped rows in a mark: the next mark's start minus this one's, the remaining rows
    * for the last mark, and 0 past the end. Example: starts {0, 3, 5} with 9 rows give 3, 2 and 4.
    */
   private int lineLength(int marker) {
      if(this.m_markers != null) {
         return marker < this.m_markCount - 1?this.m_markers[marker + 1] - this.m_markers[marker]:(marker == this.m_markCount - 1?this.m_count - this.m_markers[marker]:0);
      }
      else {
         return 0;
      }
   }

   /**
    * Sizes m_markers with one mark for non-empty text plus one per byte -3, so text with two -3
    * bytes has 3 marks. Only the first start is known here; setData fills in the rest while
    * wrapping.
    */
   private void countMarks() {
      this.m_markCount = 0;
      if (this.m_dataLength > 0) {
         this.m_markCount++;
      }

      for (int i = 0; i < this.m_dataLength; ++i) {
         if (this.m_data[i] == -3) {
            ++this.m_markCount;
         }
      }

      this.m_markers = new byte[this.m_markCount];
      if (this.m_markCount > 0) {
         this.m_markers[0] = 0;
      }
   }

   /**
    * Selects a mark and scrolls it into view as moveUp or moveDown would, but leaves the arrow
    * highlight alone; the index is not range-checked.
    */
   public final void scrollToLine(int line) {
      this.m_cursor = line;
      if(this.m_markers != null && this.m_cursor < this.m_markCount) {
         if(this.m_markers[this.m_cursor] < this.m_topIndex) {
            this.m_topIndex = this.m_markers[this.m_cursor];
            this.layout();
         } else if(this.m_markers[this.m_cursor] + this.lineLength(this.m_cursor) - this.m_visibleCount > this.m_topIndex) {
            this.m_topIndex = this.m_markers[this.m_cursor] + this.lineLength(this.m_cursor) - this.m_visibleCount;
            this.layout();
         }

      }
   }

   /**
    * Counts the places where m_extraGap is added: one above the first row, plus every mark whose
    * last row is shown and is not the last visible row.
    */
   private int countVisibleMarks() {
      if(this.m_markers == null) {
         return 0;
      } else {
         int visible = 1;

         for(int i = 0; i < this.m_markCount; ++i) {
            if(this.m_topIndex <= this.m_markers[i] + this.lineLength(i) - 1 && this.m_markers[i] + this.lineLength(i) - 1 < this.m_topIndex + this.m_visibleCount - 1) {
               ++visible;
            }
         }

         return visible;
      }
   }

   /**
    * True when some mark's last row equals row; the scan stops at the first mark that ends at or
    * after row.
    */
   private boolean hasMarkAt(int row) {
      if(this.m_markers == null) {
         return false;
      } else {
         int i;
         for(i = 0; i < this.m_markCount && this.m_markers[i] + this.lineLength(i) - 1 < row; ++i) {
         }

         return i < this.m_markCount && this.m_markers[i] + this.lineLength(i) - 1 == row;
      }
   }

   public static byte[] emptyBytes() {
      return new byte[0];
   }

   public static byte[] copyBytes(byte[] data) {
      byte[] copy = new byte[data.length];
      System.arraycopy(data, 0, copy, 0, data.length);
      return copy;
   }

   public static byte[] bytesOfInt(int value) {
      return appendNumber(new byte[0], value);
   }

   /**
    * Returns a copy of the index-th part of data between bytes -3, without the -3 itself, or null
    * when there are fewer parts. Example: {5, -3, 7, 8} with index 1 gives {7, 8}.
    */
   public static byte[] getSegment(byte[] data, int index) {
      short segments = 1;

      for(short i = 0; i < data.length; ++i) {
         if(data[i] == -3) {
            ++segments;
         }
      }

      if(index >= segments) {
         return null;
      } else {
         short[] starts = new short[segments];
         short[] ends = new short[segments];
         starts[0] = 0;
         ends[segments - 1] = (short)data.length;
         short pos = 0;
         short segment = 1;

         // Each -3 closes the current part and opens the next; the final part ends at the end of
         // the array.
         while(pos < data.length) {
            while(pos < data.length && data[pos] != -3) {
               ++pos;
            }

            if(pos < data.length) {
               ++pos;
               ends[segment - 1] = (short)(pos - 1);
               starts[segment] = pos;
               ++segment;
            } else {
               ends[segment - 1] = pos;
            }
         }

         int length = ends[index] - starts[index];
         ByteArrayOutputStream stream = new ByteArrayOutputStream(length);
         new DataOutputStream(stream);
         if(starts[index] < ends[index]) {
            stream.write(data, starts[index], length);
         }

         return stream.toByteArray();
      }
   }

   /**
    * One more than the number of bytes -3, matching the parts that getSegment can return.
    */
   public static short countSegments(byte[] data) {
      short segments = 1;

      for(short i = 0; i < data.length; ++i) {
         if(data[i] == -3) {
            ++segments;
         }
      }

      return segments;
   }

   /**
    * With a null second array, the first array itself is returned, not a copy.
    */
   public static byte[] concat(byte[] first, byte[] second) {
      if(second == null) {
         return first;
      } else {
         byte[] result;
         System.arraycopy(first, 0, result = new byte[first.length + second.length], 0, first.length);
         System.arraycopy(second, 0, result, first.length, second.length);
         return result;
      }
   }

   /**
    * Appends value as glyph bytes, most significant first. Example: -45 needs 3 glyphs (the sign
    * and two digits), which are built as 21, 20, 13 and appended reversed as 13, 20, 21; 0 gives
    * the single glyph 16.
    */
   public static byte[] appendNumber(byte[] data, int value) {
      int digits = 0;
      int rest = value;
      if(value < 0) {
         rest = -rest;
         ++digits;
      } else if(rest == 0) {
         ++digits;
      }

      while(rest > 0) {
         rest /= 10;
         ++digits;
      }

      // glyph codes: 16 + digit, 13 for the minus sign; built in reverse order
      byte[] reversed = new byte[digits];
      int magnitude = value;
      if(value < 0) {
         magnitude = -magnitude;
      }

      for(byte i = 0; i < digits; ++i) {
         if(value < 0 && i == digits - 1) {
            reversed[i] = 13;
            magnitude = -magnitude;
         } else {
            reversed[i] = (byte)(magnitude % 10 + 16);
            magnitude /= 10;
         }
      }

      byte[] result;
      System.arraycopy(data, 0, result = new byte[data.length + digits], 0, data.length);

      for(byte i = 0; i < digits; ++i) {
         result[i + data.length] = reversed[digits - i - 1];
      }

      return result;
   }

   /**
    * Appends only the low 8 bits of value.
    */
   public static byte[] appendByte(byte[] data, int value) {
      byte[] result;
      System.arraycopy(data, 0, result = new byte[data.length + 1], 0, data.length);
      result[data.length] = (byte)value;
      return result;
   }

   /**
    * An empty array is returned as it is.
    */
   public static byte[] dropLast(byte[] data) {
      int length;
      if((length = data.length - 1) < 0) {
         return data;
      } else {
         byte[] result = new byte[length];
         System.arraycopy(data, 0, result, 0, length);
         return result;
      }
   }

   /**
    * Appends the data bank bytes for id; when the bank gives null, concat returns data itself.
    */
   public static byte[] getSegmentText(byte[] data, int id) {
      return concat(data, ScreenBase.dataBank.getBytes(id));
   }

   public static byte byteAt(byte[] data, int index) {
      return data[index];
   }
}
