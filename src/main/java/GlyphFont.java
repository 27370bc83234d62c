/*
 * Draws text one character at a time from a glyph sheet whose layout the constructor reads from a
 * little-endian resource. drawChar maps a character code to a glyph index, clips the sheet to that
 * glyph's cell, draws it and returns its advance, while advanceOf returns only the advance. In
 * language 2, code 4 is drawn from a separate image instead.
 */
import javax.microedition.lcdui.Image;

/**
 * Bitmap font drawn from a glyph sheet image.
 */
public final class GlyphFont {
    public Image glyphSheet;
    public int[] advances;
    public int cellWidth;
    public int cellHeight;
    public int[] clipRect = new int[4];
    public Navigator target;
    /**
     * Per glyph: one less than the height of the clip that drawChar uses.
     */
    public int[] offsets;
    public int glyphCols;
    public int glyphRows;
    public int sheetWidth;
    public int sheetHeight;
    public int glyphCount;
    public Image euroSign;

    public GlyphFont(Navigator parent, ResourceReader resources, Image sheet) {
        this.target = parent;
        this.glyphSheet = sheet;
        resources.bigEndian = false;
        try {
            this.sheetWidth = resources.readInt32();
            this.sheetHeight = resources.readInt32();
            this.glyphCols = resources.readInt32();
            this.glyphRows = resources.readInt32();
            // Example: a 160-pixel sheet with 16 columns gives 10-pixel cells.
            this.cellWidth = this.sheetWidth / this.glyphCols;
            this.cellHeight = this.sheetHeight / this.glyphRows;
            // After these bytes come glyphCount one-byte heights, then glyphCount one-byte
            // advances.
            resources.skipBytes(10L);
            this.glyphCount = resources.readInt32();
            this.offsets = new int[this.glyphCount];
            for (int index = 0; index < this.glyphCount; index++) {
                this.offsets[index] = resources.readByte();
            }
            this.advances = new int[this.glyphCount];
            for (int index = 0; index < this.glyphCount; index++) {
                this.advances[index] = resources.readByte();
            }
            this.euroSign = ImageUtil.load("/euro.png");
        } catch (Exception exception) {
        }
    }

    // Draws one character at (x, y) and returns its advance width
    public int drawChar(int codepoint, int x, int y, int[] options) {
        int index;
        // In language 2, code 4 draws the euro sign
        if (JeopardyApplet.language == 2 && codepoint == 4) {
            clipRect[0] = x;
            clipRect[1] = y + 1;
            clipRect[2] = 8;
            clipRect[3] = 11;
            this.target.drawImageClipped(clipRect, this.euroSign, 0, 0, null);
            // Fixed 8 by 11 clip, one pixel below y, with an advance of 9.
            return 9;
        }
        // Codes outside the glyph table or beyond the sheet's cells draw nothing and return 0.
        if ((index = mapCodepoint(codepoint)) < 0 || index >= this.glyphCount || index >= this.glyphCols * this.glyphRows) {
            return 0;
        }
        clipRect[0] = x;
        // The clip starts one pixel above y and is offsets + 1 pixels high.
        clipRect[1] = y - 1;
        clipRect[2] = this.advances[index];
        clipRect[3] = this.offsets[index] + 1;
        // Indexes 96 and above, the remapped glyphs, are read 4 pixels lower in their cell. With
        // 16 columns, 10-pixel cells and 12-pixel rows, index 97 is read from (10, 76).
        if (index < 96) {
            this.target.drawImageClipped(clipRect, this.glyphSheet, index % this.glyphCols * this.cellWidth, index / this.glyphCols * this.cellHeight, options);
        } else {
            this.target.drawImageClipped(clipRect, this.glyphSheet, index % this.glyphCols * this.cellWidth, index / this.glyphCols * this.cellHeight + 4, options);
        }
        return this.advances[index];
    }

    public int advanceOf(byte code) {
        // Only negative codes are remapped; all others index advances directly.
        if (code < 0) {
            code = (byte) mapCodepoint(code);
        }
        return this.advances[code];
    }

    // Maps signed byte codes of accented characters to their glyph index
    private static int mapCodepoint(int codepoint) {
        // Seven negative codes map to glyphs 96 to 102, every other negative code falls back to
        // glyph 0, and non-negative codes pass through unchanged.
        switch (codepoint) {
            case -92: return 96;
            case -74: return 97;
            case -68: return 98;
            case -65: return 102;
            case -60: return 99;
            case -42: return 100;
            case -36: return 101;
            default:
                if (codepoint < 0) return 0;
                return codepoint;
        }
    }
}
