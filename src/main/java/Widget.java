/*
 * Base screen element that fills, draws and outlines a rectangle through one shared GameCanvas.
 * Its image comes from setImage or loadImage, or is generated as a gradient the size of the
 * bounds. layoutImage aligns that image inside the bounds and trims it to both the bounds and the
 * screen, recording in clipX and clipY where in the image drawing starts. flags packs the
 * alignment modes (bits 1 to 128), the outline (256) and fill (512) switches, and the image source
 * (1024 gradient, 2048 loaded). alignBits holds gradient reverse (1) and layered (2).
 */
import javax.microedition.lcdui.Image;

public class Widget {
   private Image image = null;
   public byte alignBits;
   public int originX;
   public int originY;
   public int layer;
   public int[] bounds;
   public int[] drawBounds;
   public int clipX;
   public int clipY;
   public int flags = 0;
   public int colorIndex;
   /**
    * Every widget draws through this renderer, so it must be set before the first draw.
    */
   public static GameCanvas sharedRenderer;

   public Widget() {
      // Bounds default to the full screen, so a widget drawn before setBounds covers it.
      this.bounds = new int[]{0, 0, Layout.screenWidth, Layout.screenHeight};
      this.drawBounds = new int[4];
   }

   public final void setImage(Image image) {
      // Clearing both source bits stops setBounds from regenerating over this image. The image
      // must not be null, since layoutImage reads its size.
      if ((this.flags & 1024) != 0) {
         this.flags -= 1024;
      }

      if ((this.flags & 2048) != 0) {
         this.flags -= 2048;
      }

      this.image = image;
      this.layoutImage();
   }

   public final void loadImage(Resources resources, int id) {
      try {
         this.clearImage();
         Image image;
         // Ids 3 and 8 load from fixed resource files. When loading throws, they print free memory
         // and fall back to preloaded images from JeopardyApplet.
         if (id == 3) {
            try {
               image = Image.createImage("/3.png");
            } catch (Exception e) {
               System.out.println(new StringBuffer().append("Error loading 3.png; freeMem = ").append(Runtime.getRuntime().freeMemory()).toString());
               image = JeopardyApplet.fallbackImage3;
            }
         } else if (id == 8) {
            try {
               image = Image.createImage("/8.png");
            } catch (Exception e) {
               System.out.println(new StringBuffer().append("Error loading 8.png; freeMem = ").append(Runtime.getRuntime().freeMemory()).toString());
               image = JeopardyApplet.fallbackImage8;
            }
         } else {
            image = resources.loadImage(id);
         }

         this.setImage(image);
         // This bit is set after setImage because setImage clears it.
         this.flags |= 2048;
      } catch (Exception e) {
         // On any failure the widget is left with no image, since clearImage ran first.
         System.out.println(new StringBuffer().append("Except:").append(e).toString());
      }

   }

   public final void clearImage() {
      if ((this.flags & 1024) != 0) {
         this.flags -= 1024;
      }

      if ((this.flags & 2048) != 0) {
         this.flags -= 2048;
      }

      this.image = null;
   }

   public void draw() {
      // Paint order is fill, then image, then outline on top. The fill uses originX, which
      // setScale stores but setImageScaled also overwrites.
      if ((this.flags & 512) != 0) {
         sharedRenderer.fillRectangle(this.bounds, this.originX);
      }

      if (this.image != null) {
         sharedRenderer.drawClippedImage(this.drawBounds, this.image, this.clipX, this.clipY, (int[])null);
      }

      if ((this.flags & 256) != 0) {
         sharedRenderer.drawRectOutline(this.bounds, this.colorIndex);
      }

   }

   public void setBounds(int x, int y, int width, int height) {
      this.bounds[0] = x;
      this.bounds[1] = y;
      this.bounds[2] = width;
      this.bounds[3] = height;
      // a generated gradient has to be rebuilt for the new size
      if ((this.flags & 1024) != 0) {
         this.image = null;
         this.drawBounds[0] = this.bounds[0];
         this.drawBounds[1] = this.bounds[1];
         this.drawBounds[2] = this.bounds[2];
         this.drawBounds[3] = this.bounds[3];
         boolean reverse = false;
         // alignBits bit 2 picks the layered gradient with layer; otherwise layer 0 is used. The
         // gradient is the size of the bounds, so layoutImage below returns the same box, trimmed
         // to the screen.
         if ((this.alignBits & 1) != 0) {
            reverse = true;
         }

         if ((this.alignBits & 2) != 0) {
            this.image = GameMidlet.createGradientImage(this.bounds[2], this.bounds[3], this.originX, this.originY, this.layer, reverse, true);
         } else {
            this.image = GameMidlet.createGradientImage(this.bounds[2], this.bounds[3], this.originX, this.originY, 0, reverse, false);
         }
      }

      // Any other image is re-aligned to the new bounds.
      if (this.image != null) {
         this.layoutImage();
      }

   }

   public final void setColorIndex(int color) {
      this.colorIndex = color;
      // Turns on the outline, which draw paints last.
      this.flags |= 256;
   }

   public final void setScale(int scale) {
      // Stores the value that draw passes to fillRectangle and turns the fill on.
      this.originX = scale;
      this.flags |= 512;
   }

   /**
    * Drops any current image. Bit 2 is always set here, so a later setBounds rebuilds the layered
    * gradient. With zero width or height, nothing is built until setBounds. drawBounds is copied
    * from the bounds without layoutImage, and clipX and clipY are reset.
    */
   public final void setImageScaled(int originX, int originY, int layer, boolean reverse) {
      // Only a loaded or generated image is released here; one from setImage stays until the new
      // gradient below replaces it.
      if ((this.flags & 1024) != 0 || (this.flags & 2048) != 0) {
         this.image = null;
         if ((this.flags & 1024) != 0) {
            this.flags -= 1024;
         }

         if ((this.flags & 2048) != 0) {
            this.flags -= 2048;
         }
      }

      if (reverse) {
         this.alignBits = (byte)(this.alignBits | 1);
      } else if ((this.alignBits & 1) != 0) {
         // Bit 1 is known to be set here, so subtracting 1 clears just that bit.
         --this.alignBits;
      }

      this.alignBits = (byte)(this.alignBits | 2);
      this.flags |= 1024;
      this.originX = originX;
      this.originY = originY;
      this.layer = layer;
      if (this.bounds[2] != 0 && this.bounds[3] != 0) {
         this.image = GameMidlet.createGradientImage(this.bounds[2], this.bounds[3], this.originX, this.originY, this.layer, reverse, true);
         this.clipX = 0;
         this.clipY = 0;
         this.drawBounds[0] = this.bounds[0];
         this.drawBounds[1] = this.bounds[1];
         this.drawBounds[2] = this.bounds[2];
         this.drawBounds[3] = this.bounds[3];
      }

   }

   private void layoutImage() {
      // Horizontally, modes two and four centre the image in the bounds and the rest left-align.
      // Vertically, modes five and six centre, mode eight aligns to the bottom, and the rest align
      // to the top.
      this.drawBounds[2] = this.image.getWidth();
      this.drawBounds[3] = this.image.getHeight();
      if (!this.isModeTwo() && !this.isModeFour()) {
         this.drawBounds[0] = this.bounds[0];
      } else {
         this.drawBounds[0] = this.bounds[0] + (this.bounds[2] - this.drawBounds[2]) / 2;
      }

      if (!this.isModeFive() && !this.isModeSix()) {
         if (this.isModeEight()) {
            this.drawBounds[1] = this.bounds[1] + this.bounds[3] - this.drawBounds[3];
         } else {
            this.drawBounds[1] = this.bounds[1];
         }
      } else {
         this.drawBounds[1] = this.bounds[1] + (this.bounds[3] - this.drawBounds[3]) / 2;
      }

      this.clipX = 0;
      this.clipY = 0;
      // The image is trimmed to the bounds first, then to the screen, and each cut on the left or
      // top moves clipX or clipY by the same amount. E.g. bounds x 10 width 20 with a 40-wide
      // centred image: x starts at 0, so clipX becomes 10, x becomes 10, and the width is trimmed
      // to 20.
      if (this.drawBounds[0] < this.bounds[0]) {
         this.clipX += this.bounds[0] - this.drawBounds[0];
         this.drawBounds[0] = this.bounds[0];
      }

      if (this.drawBounds[0] + this.drawBounds[2] > this.bounds[0] + this.bounds[2]) {
         this.drawBounds[2] = this.bounds[0] + this.bounds[2] - this.drawBounds[0];
      }

      // The bounds may lie partly off screen, so the left edge is clamped to 0 as well.
      if (this.drawBounds[0] < 0) {
         this.clipX += -this.drawBounds[0];
         this.drawBounds[2] += this.drawBounds[0];
         this.drawBounds[0] = 0;
      }

      if (this.drawBounds[0] + this.drawBounds[2] > Layout.screenWidth) {
         this.drawBounds[2] = Layout.screenWidth - this.drawBounds[0];
      }

      if (this.drawBounds[1] < this.bounds[1]) {
         this.clipY += this.bounds[1] - this.drawBounds[1];
         this.drawBounds[1] = this.bounds[1];
      }

      if (this.drawBounds[1] + this.drawBounds[3] > this.bounds[1] + this.bounds[3]) {
         this.drawBounds[3] = this.bounds[1] + this.bounds[3] - this.drawBounds[1];
      }

      if (this.drawBounds[1] < 0) {
         this.clipY += -this.drawBounds[1];
         this.drawBounds[3] += this.drawBounds[1];
         this.drawBounds[1] = 0;
      }

      if (this.drawBounds[1] + this.drawBounds[3] > Layout.screenHeight) {
         this.drawBounds[3] = Layout.screenHeight - this.drawBounds[1];
      }

   }

   public final void setModeOne() {
      // Horizontal modes one, two and four use bits 1, 2 and 8. Each setter sets its own bit and
      // clears the other three of bits 1 to 8; e.g. -15 is ~14.
      this.flags |= 1;
      this.flags &= -15;
   }

   public final void setModeTwo() {
      this.flags |= 2;
      this.flags &= -14;
   }

   public final void setModeFour() {
      this.flags |= 8;
      this.flags &= -8;
   }

   public final void setModeFive() {
      // Vertical modes five to eight use bits 16 to 128, and each setter likewise clears the other
      // three; e.g. -225 is ~224.
      this.flags |= 16;
      this.flags &= -225;
   }

   public final void setModeSix() {
      this.flags |= 32;
      this.flags &= -209;
   }

   public final void setModeSeven() {
      this.flags |= 64;
      this.flags &= -177;
   }

   public final void setModeEight() {
      this.flags |= 128;
      this.flags &= -113;
   }

   public final boolean isModeOne() {
      return (this.flags & 1) != 0;
   }

   public final boolean isModeTwo() {
      return (this.flags & 2) != 0;
   }

   public final boolean isModeFour() {
      return (this.flags & 8) != 0;
   }

   public final boolean isModeFive() {
      return (this.flags & 16) != 0;
   }

   public final boolean isModeEight() {
      return (this.flags & 128) != 0;
   }

   public final boolean isModeSix() {
      return (this.flags & 32) != 0;
   }

   public final int getHeight() {
      // Returns the height of the bounds, not of the image.
      return this.bounds[3];
   }
}
