/*
 * Splash screen that shows up to three images in turn and then hands control to the midlet.
 * allocateFrames must run before load, which fetches frameCount images by id from the applet's
 * image resources. begin shows the image for the current step, makes sure sound loop 6 is playing
 * and starts a 2000 ms loop. Each advance moves one step, and step 5 sends a key code to the
 * midlet.
 */
import javax.microedition.lcdui.Image;

public final class SplashScene
  extends Scene
{
  public Widget animation;
  /**
   * Step counter from 0 to 5; advance holds it at 5.
   */
  public byte frame;
  public byte frameCount;
  public int[] resourceIds;
  public Image[] frames;
  
  public SplashScene(byte frameCount, int[] resourceIds, int scale)
  {
    this.animation = new Widget();
    
    this.frameCount = frameCount;
    this.resourceIds = resourceIds;
    
    this.animation.setModeTwo();
    this.animation.setModeFive();
    this.animation.setScale(scale);
  }
  
  public final boolean allocateFrames()
  {
    this.frames = new Image[this.frameCount];
    if (this.frames != null) {
      return true;
    }
    return false;
  }
  
  public final boolean load()
  {
    boolean loaded = false;
    Resources resources;
    if ((resources = ((JeopardyApplet)midlet).imageResources) != null)
    {
      resources.checkSave();
      for (byte b = 0; b < this.frameCount; b++) {
        this.frames[b] = resources.loadImage(this.resourceIds[b]);
      }
      loaded = true;
    }
    return loaded;
  }
  
  public final void unload()
  {
    for (byte b = 0; b < this.frameCount; b++) {
      this.frames[b] = null;
    }
  }
  
  public final void begin()
  {
    // Steps map to images as 0 to 0, 1 and 2 to 1, and 3 and 4 to 2; step 5 also gives 2 through
    // the cap.
    int index = this.frame == 0 ? 0 : (this.frame - 1) / 2 + 1;
    try
    {
      this.animation.setImage(this.frames[(index > 2 ? 2 : index)]);
    }
    catch (Exception ignored) {}
    // Starts loop 6 only when it is not already the current sound, so an already playing loop is
    // not restarted.
    if (midlet.controller.currentSound != 6) {
      midlet.controller.playLoop(6);
    }
    startLoop(2000);
  }
  
  public final void init()
  {
    stopLoop();
  }
  
  public final void dispose()
  {
    stopLoop();
  }
  
  public final void advance()
  {
    this.frame = ((byte)(this.frame + 1));
    if (this.frame > 5) {
      this.frame = 5;
    }
    switch (this.frame)
    {
    case 1: 
    case 3: 
      try
      {
        if ((this.frame - 1) / 2 + 1 > 2) {
          this.animation.setImage(this.frames[2]);
        } else {
          this.animation.setImage(this.frames[((this.frame - 1) / 2 + 1)]);
        }
      }
      catch (Exception ignored) {}
      // Setting nextFrame to now makes the loop advance again on its next pass. Steps 1 and 3 are
      // therefore brief, and each image stays up for the 2000 ms of the following step.
      this.nextFrame = this.now;
      this.needsRepaint = true;
      break;
    case 5: 
      JeopardyApplet.soundBlocked = false;
      if (GameMidlet.active) {
        midlet.onKey(7);
      } else {
        JeopardyApplet.resumePending = false;
        midlet.onKey(0);
      }
      break;
    }
  }
  
  public final void update()
  {
    this.animation.draw();
  }
  
  /**
   * Key 19 quits and key 11 calls onTick; any other key from 1 to 18 advances one step at once, so
   * repeated presses reach step 5 early.
   */
  public final boolean handleKey(int key)
  {
    switch (key)
    {
    case 19: 
      midlet.quit();
      break;
    case 11: 
      midlet.onTick();
      break;
    default: 
      if ((key >= 1) && (key <= 19))
      {
        advance();
        return true;
      }
      return false;
    }
    return true;
  }
}
