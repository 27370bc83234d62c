/*
 * Loads a bitmap font and draws it character by character. The constructor reads a little-endian
 * header from a Frame: sheet size, grid, and two per-glyph byte tables. drawChar then copies one
 * grid cell of the sheet through the shared GameCanvas, using the reusable clip rectangle.
 * Negative (accented) byte codes are remapped to glyph slots from 96 up. getAdvance returns the
 * same horizontal step that drawChar returns, so text can be measured without drawing it.
 */
import javax.microedition.lcdui.Image;

public final class CharFont {
   public GameCanvas renderer;
   public int columns;
   public int rows;
   public int glyphCount;
   public int glyphWidth;
   public int glyphHeight;
   public int sheetWidth;
   public int sheetHeight;
   public byte[] advance;
   public byte[] widths;
   public Image sheet;
   public Image euroImage;
   public int[] clip = new int[4];

   public CharFont(GameCanvas renderer, Frame frame, Image sheet) {
      this.renderer = renderer;
      this.sheet = sheet;
      frame.bigEndian = false;

      try {
         this.sheetWidth = frame.readInt();
         this.sheetHeight = frame.readInt();
         this.columns = frame.readInt();
         this.rows = frame.readInt();
         // Cell size is the integer share of the sheet; e.g. a 128-wide sheet in 16 columns gives
         // 8-pixel cells. Zero columns or rows throws here, and the catch leaves every later field
         // at its default.
         this.glyphWidth = this.sheetWidth / this.columns;
         this.glyphHeight = this.sheetHeight / this.rows;
         frame.skip(10L);
         this.glyphCount = frame.readInt();
         this.widths = new byte[this.glyphCount];

         int i;
         for(i = 0; i < this.glyphCount; ++i) {
            this.widths[i] = frame.readByte();
         }

         this.advance = new byte[this.glyphCount];

         for(i = 0; i < this.glyphCount; ++i) {
            this.advance[i] = frame.readByte();
         }

         this.euroImage = Image.createImage("/euro.png");
      } catch (Exception e) {
      }

   }

   public final byte drawChar(int code, int x, int y, int[] colors) {
      // In phase 2, code 4 is drawn from the separate euro image in a fixed 8x11 box and moves the
      // pen 9 pixels, bypassing the sheet.
      if (JeopardyApplet.phase == 2 && code == 4) {
         this.clip[0] = x;
         this.clip[1] = y + 1;
         this.clip[2] = 8;
         this.clip[3] = 11;
         this.renderer.drawClippedImage(this.clip, this.euroImage, 0, 0, (int[])null);
         return 9;
      } else {
         int glyph;
         // A glyph outside either the tables or the sheet grid draws nothing and returns 0, so the
         // caller's pen does not move.
         if ((glyph = mapCharCode(code)) >= 0 && glyph < this.glyphCount && glyph < this.columns * this.rows) {
            this.clip[0] = x;
            this.clip[1] = y - 1;
            this.clip[2] = this.advance[glyph];
            // The box starts one pixel above y, is advance wide and widths plus one tall.
            this.clip[3] = this.widths[glyph] + 1;
            if (glyph < 96) {
               // The source cell is column glyph % columns, row glyph / columns; e.g. glyph 65
               // with 16 columns and 8x12 cells is read from (8, 48).
               this.renderer.drawClippedImage(this.clip, this.sheet, glyph % this.columns * this.glyphWidth, glyph / this.columns * this.glyphHeight, colors);
            } else {
               // Remapped glyphs from 96 up are read 4 pixels lower within their cell.
               this.renderer.drawClippedImage(this.clip, this.sheet, glyph % this.columns * this.glyphWidth, glyph / this.columns * this.glyphHeight + 4, colors);
            }

            return this.advance[glyph];
         } else {
            return 0;
         }
      }
   }

   public final int getAdvance(byte code) {
      if (code < 0) {
         // The mapped index is at most 102, so the byte cast keeps it; non-negative codes index
         // the table directly.
         code = (byte)mapCharCode(code);
      }

      return this.advance[code];
   }

   // maps negative (accented) character codes to glyph indices after the ASCII range
   private static int mapCharCode(int code) {
      int glyph = 0;
      switch(code) {
      case -92:
         glyph = 96;
         break;
      case -74:
         glyph = 97;
         break;
      case -68:
         glyph = 98;
         break;
      case -65:
         glyph = 102;
         break;
      case -60:
         glyph = 99;
         break;
      case -42:
         glyph = 100;
         break;
      case -36:
         glyph = 101;
         break;
      // Unlisted negative codes fall back to glyph 0, and non-negative codes pass through as their
      // own index.
      default:
         if (code < 0) {
            glyph = 0;
         } else {
            glyph = code;
         }
      }

      return glyph;
   }
}
