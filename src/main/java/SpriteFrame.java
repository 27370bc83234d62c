/*
 * Draws one animation from a horizontal strip image of equal-width frames. A sequence maps each
 * step to a strip column, and a negative entry means nothing is drawn. setSequence, setFrame and
 * advanceFrame turn the current step into a source x, and updateBounds combines it with the offset
 * to build the clip rectangle and draw origin that draw passes to the Navigator. setFrame needs a
 * sequence to be set first.
 */
import javax.microedition.lcdui.Image;

public final class SpriteFrame {
    public int mode;
    public boolean hasImage;
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int frameIndex;
    public byte[] frames;
    public int[] rect;
    public SpriteFrame next;
    public int offsetX;
    public int offsetY;
    public int drawX;
    public int drawY;
    public int srcX;
    public int srcY;

    public SpriteFrame(Image image, int frameCount) {
        this.image = image;
        this.hasImage = image != null;
        if (this.hasImage && image != null) {
            this.frameHeight = ImageUtil.getCachedHeight(image);
            // Example: a 96-pixel-wide strip with 4 frames gives a frameWidth of 24.
            this.frameWidth = ImageUtil.getCachedWidth(image) / frameCount;
        }
    }

    public final boolean isActive() {
        // frameIndex starts at 0, so a sprite with an image counts as active until frameIndex is
        // set to -1.
        return this.hasImage && this.frameIndex != -1;
    }

    private void updateBounds() {
        if (this.rect == null) {
            this.rect = new int[4];
        }
        // A negative srcX marks a blank step and leaves the previous bounds in place.
        if (this.srcX >= 0) {
            // A negative offset smaller than the frame trims the clipped part: with a frameWidth
            // of 24 and an offsetX of -10, the rect x is 0, the width is 14 and drawX becomes srcX
            // + 10.
            if (this.offsetX < 0 && Math.abs(this.offsetX) < this.frameWidth) {
                this.rect[0] = 0;
                this.rect[2] = this.frameWidth + this.offsetX;
                this.drawX = this.srcX + Math.abs(this.offsetX);
            } else {
                this.rect[0] = this.offsetX;
                this.rect[2] = this.frameWidth;
                this.drawX = this.srcX;
            }
            if (this.offsetY < 0 && Math.abs(this.offsetY) < this.frameHeight) {
                this.rect[1] = 0;
                this.rect[3] = this.frameHeight + this.offsetY;
                this.drawY = this.srcY + Math.abs(this.offsetY);
            } else {
                this.rect[1] = this.offsetY;
                this.rect[3] = this.frameHeight;
                this.drawY = this.srcY;
            }
        }
    }

    public final void setFrame(int value) {
        this.frameIndex = value;
        if (this.frames[this.frameIndex] < 0) {
            this.srcX = -1;
        } else {
            this.srcX = this.frames[this.frameIndex] * this.frameWidth;
        }
        this.updateBounds();
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        this.updateBounds();
    }

    public final void setSequence(byte mode, byte[] sequence) {
        this.frameIndex = 0;
        this.mode = mode;
        this.frames = sequence;
        if (this.frames[this.frameIndex] < 0) {
            this.srcX = -1;
        } else {
            this.srcX = this.frames[this.frameIndex] * this.frameWidth;
        }
        this.updateBounds();
    }

    public final boolean advanceFrame() {
        if (this.frames != null) {
            int oldSrcX = this.srcX;
            // Wraps to step 0 after the last step; the method returns true only when an image is
            // present and the visible column changed.
            this.frameIndex = this.frameIndex == this.frames.length - 1 ? 0 : this.frameIndex + 1;
            if (this.frames[this.frameIndex] < 0) {
                this.srcX = -1;
            } else {
                this.srcX = this.frames[this.frameIndex] * this.frameWidth;
            }
            this.updateBounds();
            if (this.hasImage && oldSrcX != this.srcX) {
                return true;
            }
        }
        return false;
    }

    public final void draw(Navigator nav) {
        if (this.isActive() && this.srcX >= 0 && this.image != null) {
            nav.drawImageClipped(this.rect, this.image, this.drawX, this.drawY, null);
        }
    }
}
