/*
 * A rectangular widget that paints, in order, an optional fill, one image and an optional border
 * within its bounds. The image is either loaded (flag 0x800), a generated gradient (flag 0x400,
 * rebuilt by setBounds when bounds change) or set directly. resetAnimation places the image in
 * bounds according to the mode bits and clips it, producing the clipped rectangle and offsets that
 * paint hands to the shared Navigator. flags also holds the border and fill bits 0x100 and 0x200
 * and two mode groups: 0x1 to 0x8 for horizontal placement and 0x10 to 0x80 for vertical
 * placement.
 */
import javax.microedition.lcdui.Image;

public class Panel {
  /**
   * Shared drawing target for every panel; it must be set before paint runs.
   */
  public static Navigator screen;

  public int flags = 0;

  public int borderColor;

  public int fillColor;

  public int gradientStart;

  public int gradientEnd;

  /**
   * Bit 1 marks a horizontal gradient and bit 2 a three-colour gradient that ends in gradientEnd.
   */
  public byte styleFlags;

  private Image content = null;

  public int[] bounds = new int[4];

  /**
   * Screen rectangle the image is actually drawn in after alignment and clipping; offsetX and
   * offsetY say how far into the image drawing starts.
   */
  public int[] clipped = new int[4];

  public int offsetX;

  public int offsetY;

  public Panel() {
    // Starts at the origin and covers the whole screen, so Layout's size must already be set, as
    // the Navigator constructor does.
    this.bounds[2] = Layout.screenWidth;
    this.bounds[3] = Layout.screenHeight;
  }

  public final void setImage(final Image image) {
    // Subtracting a bit only after testing it clears exactly that bit, so setting a plain image
    // drops the gradient and loaded-image marks.
    if ((this.flags & 0x400) != 0) {
      this.flags -= 1024;
    }
    if ((this.flags & 0x800) != 0) {
      this.flags -= 2048;
    }
    this.content = image;
    resetAnimation();
  }

  public final void loadImage(final ResourceFile loader, final int imageId) {
    try {
      clearImage();
      Image i;
      // Ids 3 and 8 go through ImageUtil's cache and fall back to a JeopardyApplet default image
      // on failure; every other id comes from the resource file.
      if (imageId == 3) {
        try {
          i = ImageUtil.load("/3.png");
        } catch ( Exception e ) {
          System.out.println("Error loading 3.png; freeMem = "
              + Runtime.getRuntime().freeMemory());
          i = JeopardyApplet.image3;
        }
      } else if (imageId == 8) {
        try {
          i = ImageUtil.load("/8.png");
        } catch ( Exception e ) {
          System.out.println("Error loading 8.png; freeMem = "
              + Runtime.getRuntime().freeMemory());
          i = JeopardyApplet.image8;
        }
      } else {
        i = loader.loadImageById(imageId);
      }
      setImage(i);
      // Set after setImage because setImage clears this bit.
      this.flags |= 0x800;
    } catch ( Exception e ) {
      System.out.println("Except:" + e);
    }
  }

  public final void clearImage() {
    if ((this.flags & 0x400) != 0) {
      this.flags -= 1024;
    }
    if ((this.flags & 0x800) != 0) {
      this.flags -= 2048;
    }
    this.content = null;
  }

  public void paint() {
    if ((this.flags & 0x200) != 0) {
      screen.fillRect(this.bounds, this.fillColor);
    }
    if (this.content != null) {
      screen.drawImageClipped(this.clipped, this.content,
          this.offsetX, this.offsetY, null);
    }
    if ((this.flags & 0x100) != 0) {
      screen.drawFrame(this.bounds, this.borderColor);
    }
  }

  public void setBounds(final int x, final int y, final int w, final int h) {
    this.bounds[0] = x;
    this.bounds[1] = y;
    this.bounds[2] = w;
    this.bounds[3] = h;
    // A gradient is regenerated at the new size, and clipped is reset to the whole bounds before
    // resetAnimation recomputes it.
    if ((this.flags & 0x400) != 0) {
      this.content = null;
      this.clipped[0] = this.bounds[0];
      this.clipped[1] = this.bounds[1];
      this.clipped[2] = this.bounds[2];
      this.clipped[3] = this.bounds[3];
      boolean horizontal = false;
      if ((this.styleFlags & (byte) 1) != 0) {
        horizontal = true;
      }
      if ((this.styleFlags & (byte) 2) != 0) {
        this.content = GameMidlet.createGradientImage(this.bounds[2],
            this.bounds[3],
            this.fillColor, this.gradientStart, this.gradientEnd, horizontal, true);
      } else {
        this.content =
            GameMidlet.createGradientImage(this.bounds[2], this.bounds[3],
            this.fillColor, this.gradientStart, 0, horizontal, false);
      }
    }
    if (this.content != null) {
      resetAnimation();
    }
  }

  public final void setBorderColor(final int rgb) {
    this.borderColor = rgb;
    this.flags |= 0x100;
  }

  public final void setFillColor(final int rgb) {
    this.fillColor = rgb;
    this.flags |= 0x200;
  }

  public final void setGradient(final int fillRgb, final int startRgb,
      final int endRgb,
      final boolean horizontal) {
    // Switching to a gradient discards any loaded image or earlier gradient.
    if (((this.flags & 0x400) != 0) || ((this.flags & 0x800) != 0)) {
      this.content = null;
      if ((this.flags & 0x400) != 0) {
        this.flags -= 1024;
      }
      if ((this.flags & 0x800) != 0) {
        this.flags -= 2048;
      }
    }
    if (horizontal) {
      this.styleFlags = (byte) (this.styleFlags | (byte) 1);
    } else if ((this.styleFlags & (byte) 1) != 0) {
      this.styleFlags -= 1;
    }
    this.styleFlags = (byte) (this.styleFlags | (byte) 2);
    this.flags |= 0x400;
    this.fillColor = fillRgb;
    this.gradientStart = startRgb;
    this.gradientEnd = endRgb;
    // With zero width or height no image is built yet; since 0x400 is already set, the next
    // setBounds builds it.
    if ((this.bounds[2] == 0) || (this.bounds[3] == 0)) {
      return;
    }
    this.content =
        GameMidlet.createGradientImage(this.bounds[2], this.bounds[3],
        this.fillColor,
        this.gradientStart, this.gradientEnd, horizontal, true);
    this.offsetX = 0;
    this.offsetY = 0;
    this.clipped[0] = this.bounds[0];
    this.clipped[1] = this.bounds[1];
    this.clipped[2] = this.bounds[2];
    this.clipped[3] = this.bounds[3];
  }

  // Aligns the image inside the bounds and clips it to the bounds and the screen.
  private void resetAnimation() {
    this.clipped[2] = ImageUtil.getCachedWidth(this.content);
    this.clipped[3] = ImageUtil.getCachedHeight(this.content);
    // Centre or spread-columns alignment centres the image horizontally; otherwise it is
    // left-aligned. Example: bounds x 10 and width 100 with a 140-wide image give
    // x = 10 + (100 - 140) / 2 = -10.
    if ((isAlignCentre()) || (isSpreadColumns())) {
      this.clipped[0] = (this.bounds[0] + (this.bounds[2] - this.clipped[2]) / 2);
    } else {
      this.clipped[0] = this.bounds[0];
    }
    // Spread-rows or middle alignment centres the image vertically, bottom alignment aligns it to
    // the bottom, and any other mode aligns it to the top.
    if ((isSpreadRows()) || (isAlignMiddle())) {
      this.clipped[1] =
          (this.bounds[1] + (this.bounds[3] - this.clipped[3]) / 2);
    } else if (isAlignBottom()) {
      this.clipped[1] = (this.bounds[1] + this.bounds[3] - this.clipped[3]);
    } else {
      this.clipped[1] = this.bounds[1];
    }
    this.offsetX = 0;
    this.offsetY = 0;
    // Continuing the example: x moves to 10 and offsetX becomes 20, then the width is cut to 100,
    // so the middle 100 columns show.
    if (this.clipped[0] < this.bounds[0]) {
      this.offsetX += (this.bounds[0] - this.clipped[0]);
      this.clipped[0] = this.bounds[0];
    }
    if (this.clipped[0] + this.clipped[2] > this.bounds[0] + this.bounds[2]) {
      this.clipped[2] = (this.bounds[0] + this.bounds[2] - this.clipped[0]);
    }
    // Clip again to the screen edges, adding to the same offset.
    if (this.clipped[0] < 0) {
      this.offsetX += -this.clipped[0];
      this.clipped[2] += this.clipped[0];
      this.clipped[0] = 0;
    }
    if (this.clipped[0] + this.clipped[2] > Layout.screenWidth) {
      this.clipped[2] = (Layout.screenWidth - this.clipped[0]);
    }
    if (this.clipped[1] < this.bounds[1]) {
      this.offsetY += (this.bounds[1] - this.clipped[1]);
      this.clipped[1] = this.bounds[1];
    }
    if (this.clipped[1] + this.clipped[3] > this.bounds[1] + this.bounds[3]) {
      this.clipped[3] = (this.bounds[1] + this.bounds[3] - this.clipped[1]);
    }
    if (this.clipped[1] < 0) {
      this.offsetY += -this.clipped[1];
      this.clipped[3] += this.clipped[1];
      this.clipped[1] = 0;
    }
    if (this.clipped[1] + this.clipped[3] > Layout.screenHeight) {
      this.clipped[3] = (Layout.screenHeight - this.clipped[1]);
    }
  }

  public final void setAlignLeft() {
    this.flags |= 1;
    // -15 is ~14, which clears 0x2, 0x4 and 0x8; each setter in the first group clears the other
    // horizontal bits the same way.
    this.flags &= -15;
  }

  public final void setAlignCentre() {
    this.flags |= 2;
    this.flags &= -14;
  }

  public final void setSpreadColumns() {
    this.flags |= 8;
    this.flags &= -8;
  }

  public final void setSpreadRows() {
    this.flags |= 0x10;
    // -225 is ~224, which clears 0x20, 0x40 and 0x80, so the second group keeps a single vertical
    // bit.
    this.flags &= -225;
  }

  public final void setAlignMiddle() {
    this.flags |= 0x20;
    this.flags &= -209;
  }

  public final void setAlignTop() {
    this.flags |= 0x40;
    this.flags &= -177;
  }

  public final void setAlignBottom() {
    this.flags |= 0x80;
    this.flags &= -113;
  }

  public final boolean isAlignLeft() {
    return (this.flags & 0x1) != 0;
  }

  public final boolean isAlignCentre() {
    return (this.flags & 0x2) != 0;
  }

  public final boolean isSpreadColumns() {
    return (this.flags & 0x8) != 0;
  }

  public final boolean isSpreadRows() {
    return (this.flags & 0x10) != 0;
  }

  public final boolean isAlignBottom() {
    return (this.flags & 0x80) != 0;
  }

  public final boolean isAlignMiddle() {
    return (this.flags & 0x20) != 0;
  }

  public final int getBoundsHeight() {
    return this.bounds[3];
  }
}
