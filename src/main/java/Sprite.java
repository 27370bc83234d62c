/*
 * Plays a horizontal strip image split into equal-width cells. setAnimation stores a list of cell
 * numbers. setFrame and nextFrame pick an entry, turn its cell into a source x and call
 * updateClip, which derives the clip rectangle and draw position from that x and the offset. draw
 * hands these to GameCanvas.drawClippedImage, and a negative cell number hides the sprite.
 */
import javax.microedition.lcdui.Image;

public final class Sprite
{
  public int[] clip;
  public Sprite next;
  public int mode;
  public Image image;
  public boolean loaded;
  public int drawX;
  public int drawY;
  public int srcX;
  public int srcY;
  public int frameWidth;
  public int frameHeight;
  public int offsetX;
  public int offsetY;
  public byte[] frames;
  public int frameIndex;
  
  /**
   * Each cell is the image width divided by frameCount; for example, 96 px and 4 cells give 24.
   */
  public Sprite(Image image, int frameCount)
  {
    this.image = image;
    this.loaded = (image != null);
    if ((this.loaded) && (image != null))
    {
      this.frameHeight = image.getHeight();
      this.frameWidth = (image.getWidth() / frameCount);
    }
  }
  
  /**
   * A frameIndex of -1 marks the sprite as inactive.
   */
  public final boolean isActive()
  {
    if ((this.loaded) && (this.frameIndex != -1)) {
      return true;
    }
    return false;
  }
  
  /**
   * Leaves the clip unchanged while the cell is hidden. A negative offset smaller than a cell
   * trims that side: offsetX -5 with width 24 gives clip x 0, width 19 and drawX srcX + 5. Any
   * other offset uses the full cell at the offset.
   */
  private void updateClip()
  {
    if (this.clip == null) {
      this.clip = new int[4];
    }
    if (this.srcX >= 0)
    {
      if ((this.offsetX < 0) && (Math.abs(this.offsetX) < this.frameWidth))
      {
        this.clip[0] = 0;
        this.clip[2] = (this.frameWidth + this.offsetX);
        this.drawX = (this.srcX + Math.abs(this.offsetX));
      }
      else
      {
        this.clip[0] = this.offsetX;
        this.clip[2] = this.frameWidth;
        this.drawX = this.srcX;
      }
      if ((this.offsetY < 0) && (Math.abs(this.offsetY) < this.frameHeight))
      {
        this.clip[1] = 0;
        this.clip[3] = (this.frameHeight + this.offsetY);
        this.drawY = (this.srcY + Math.abs(this.offsetY));
      }
      else
      {
        this.clip[1] = this.offsetY;
        this.clip[3] = this.frameHeight;
        this.drawY = this.srcY;
      }
    }
  }
  
  public final void setFrame(int index)
  {
    this.frameIndex = index;
    if (this.frames[this.frameIndex] < 0) {
      this.srcX = -1;
    } else {
      // Cell 3 with width 24 gives srcX 72.
      this.srcX = (this.frames[this.frameIndex] * this.frameWidth);
    }
    updateClip();
  }
  
  public final void setOffset(int x, int y)
  {
    this.offsetX = x;
    this.offsetY = y;
    updateClip();
  }
  
  public final void setAnimation(byte mode, byte[] frames)
  {
    this.frameIndex = 0;
    this.mode = mode;
    this.frames = frames;
    if (this.frames[this.frameIndex] < 0) {
      this.srcX = -1;
    } else {
      this.srcX = (this.frames[this.frameIndex] * this.frameWidth);
    }
    updateClip();
  }
  
  /**
   * Wraps to entry 0 after the last one. Returns true only for a loaded sprite whose source x
   * changed, so frames {2, 2} never report a change.
   */
  public final boolean nextFrame()
  {
    if (this.frames != null)
    {
      int previousSrcX = this.srcX;
      
      this.frameIndex = (this.frameIndex == this.frames.length - 1 ? 0 : this.frameIndex + 1);
      if (this.frames[this.frameIndex] < 0) {
        this.srcX = -1;
      } else {
        this.srcX = (this.frames[this.frameIndex] * this.frameWidth);
      }
      updateClip();
      if ((this.loaded) && (previousSrcX != this.srcX)) {
        return true;
      }
    }
    return false;
  }
  
  public final void draw(GameCanvas target)
  {
    if ((isActive()) && (this.srcX >= 0) && (this.image != null)) {
      target.drawClippedImage(this.clip, this.image, this.drawX, this.drawY, null);
    }
  }
}
