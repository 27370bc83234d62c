/**
 * Base for the game's screens. It holds static references shared by all scenes, a frame loop on
 * its own thread, a 64-bit key-flag set, and text boards for a header row, two corner boxes and
 * two soft-key labels along the bottom. startLoop starts the thread, which calls the subclass's
 * advance every frameDelay milliseconds and repaints the canvas when needsRepaint is set; stopLoop
 * lets the thread end. paintHud calls the subclass's update before drawing the boards over it.
 * initLayout must run before paintBars or any setTopLabel or setBottomLabel call, because it
 * creates leftLabel and rightLabel.
 */
public abstract class Scene
  implements Runnable
{
  /**
   * Static, so it is assigned once and shared by every scene; run uses its controller.
   */
  public static GameMidlet midlet;
  public static GameCanvas canvas;
  public static Resources fontResources;
  public static Resources stringResources;
  /**
   * Milliseconds between advance calls; because each loop pass sleeps 60 ms, the real interval is
   * rounded up to the next pass.
   */
  public long frameDelay;
  /**
   * Refreshed after each sleep; a subclass can set nextFrame to this value to get another advance
   * on the next pass.
   */
  public long now;
  public long nextFrame;
  public Board hud;
  public int[] hudBounds;
  /**
   * Key flags 33 to 64 live here and flags 1 to 32 in flagsLow, one bit each.
   */
  public int flagsHigh;
  public int flagsLow;
  public int[] topBounds;
  public int[] bottomBounds;
  public Board topWidget;
  public Board bottomWidget;
  public int[] leftBounds;
  public int[] rightBounds;
  public Board leftLabel;
  public Board rightLabel;
  /**
   * Identity of the current loop thread; run keeps going only while it matches, so startLoop or
   * stopLoop ends an older loop.
   */
  private Thread thread;
  public boolean needsRepaint;
  public boolean shown;
  public boolean running;
  
  public Scene()
  {
    this.hud = new Board((byte)0);
    
    this.hud.alignRight();
    this.hud.prepare();
    this.hudBounds = new int[4];
    
    this.topBounds = new int[4];
    this.bottomBounds = new int[4];
    
    this.topWidget = new Board((byte)0);
    this.topWidget.alignLeft();
    this.topWidget.prepare();
    this.bottomWidget = new Board((byte)0);
    this.bottomWidget.prepare();
  }
  
  public abstract boolean load();
  
  public abstract void unload();
  
  public abstract void update();
  
  public abstract void advance();
  
  public abstract void init();
  
  public abstract void dispose();
  
  public abstract void begin();
  
  public final void startLoop(int delay)
  {
    this.running = true;
    this.frameDelay = delay;
    this.thread = new Thread(this);
    this.thread.start();
  }
  
  /**
   * Does not wait: the old thread notices the change on its next check, up to one 60 ms sleep
   * later.
   */
  public final void stopLoop()
  {
    this.running = false;
    this.thread = null;
  }
  
  public void run()
  {
    try
    {
      Thread current = Thread.currentThread();
      this.now = System.currentTimeMillis();
      this.nextFrame = (this.now + this.frameDelay);
      while ((this.running) && (current == this.thread))
      {
        // While all three canvas flags hold, sound loop 6 is requested again on every pass.
        if ((GameCanvas.pendingExit) && (GameCanvas.resumed) && (GameCanvas.inputActive))
        {
          System.out.println("run play sound");
          
          midlet.controller.playLoop(6);
        }
        if (this.now >= this.nextFrame)
        {
          // The next frame time is taken from when advance actually fires, so a late frame shifts
          // later ones instead of being caught up.
          this.nextFrame = (this.now + this.frameDelay);
          if (this.running) {
            advance();
          }
          // advance may have stopped or replaced the loop; returning here skips a repaint for a
          // scene that is no longer running.
          if (current != this.thread) {
            return;
          }
          if (this.needsRepaint)
          {
            canvas.repaint();
            // serviceRepaints returns only after the pending paint has finished, so the next
            // advance cannot run during it.
            canvas.serviceRepaints();
          }
        }
        Thread.yield();
        try
        {
          this.now = System.currentTimeMillis();
          Thread.sleep(60L);
        }
        catch (InterruptedException ignored) {}
      }
    }
    catch (Exception ignored) {}
  }
  
  /**
   * The header board spans the top inside the margins with height 14, and hudBounds is a
   * horizontal line under it. The two boxes are 17 px tall at the bottom corners, each 44 percent
   * of the inner width. Width 176 and margin 2 give 172 * 44 / 100 = 75, so the left box starts at
   * x 2 and the right one at 176 - 2 - 75 = 99.
   */
  public final void layoutHud()
  {
    this.hud.setBounds(Layout.margin, Layout.margin, Layout.width - 2 * Layout.margin, 14);
    
    this.hudBounds[0] = Layout.margin;
    this.hudBounds[1] = (Layout.margin + this.hud.getHeight());
    this.hudBounds[2] = (Layout.width - Layout.margin);
    this.hudBounds[3] = (Layout.margin + this.hud.getHeight());
    
    int labelWidth = (Layout.width - (Layout.margin + Layout.margin)) * 44 / 100;
    
    this.bottomBounds[2] = (this.topBounds[2] = labelWidth);
    this.topBounds[3] = 17;
    this.bottomBounds[3] = 17;
    this.topBounds[0] = Layout.margin;
    this.topBounds[1] = (Layout.height - Layout.margin - 17);
    this.bottomBounds[0] = (Layout.width - Layout.margin - labelWidth);
    this.bottomBounds[1] = (Layout.height - Layout.margin - 17);
  }
  
  public final void setTopLabelById(int id)
  {
    setTopLabel(stringResources.getBytes(id));
  }
  
  public final void setBottomLabelById(int id)
  {
    setBottomLabel(stringResources.getBytes(id));
  }
  
  public final void clearLabels()
  {
    this.bottomWidget.clear();
    this.topWidget.clear();
    this.bottomWidget.setBounds(0, 0, 0, 0);
    this.topWidget.setBounds(0, 0, 0, 0);
  }
  
  public final void setHudState(int state)
  {
    this.hud.setValue(state);
  }
  
  /**
   * update runs first so the scene content sits under the header and boxes. Each board is drawn
   * only while it holds text, with the boxes filled in colour 110 and outlined in white.
   */
  public final void paintHud()
  {
    update();
    if (this.hud.textLength > 0)
    {
      this.hud.draw();
      
      canvas.drawLine(this.hudBounds, 16777215);
    }
    if (this.bottomWidget.textLength > 0)
    {
      canvas.fillRectangle(this.bottomBounds, 110);
      canvas.drawRectOutline(this.bottomBounds, 16777215);
      this.bottomWidget.draw();
    }
    if (this.topWidget.textLength > 0)
    {
      canvas.fillRectangle(this.topBounds, 110);
      canvas.drawRectOutline(this.topBounds, 16777215);
      this.topWidget.draw();
    }
  }
  
  public boolean handleKey(int key)
  {
    setFlag(key);
    return false;
  }
  
  /**
   * Flag numbers start at 1: flag 1 is bit 0 of flagsLow, and flag 33 is bit 0 of flagsHigh.
   */
  public final boolean isFlagSet(int flag)
  {
    if (--flag < 32)
    {
      if ((this.flagsLow & 1 << flag) != 0) {
        return true;
      }
    }
    else if ((this.flagsHigh & 1 << flag - 32) != 0) {
      return true;
    }
    return false;
  }
  
  public final void setFlag(int flag)
  {
    // Uses the same 1-based mapping as isFlagSet: flag 40 sets bit 7 of flagsHigh.
    byte bit = (byte)(flag - 1);
    if (bit < 32) {
      this.flagsLow |= 1 << bit;
    } else {
      this.flagsHigh |= 1 << bit - 32;
    }
  }
  
  public final void clearFlags()
  {
    this.flagsHigh = this.flagsLow = 0;
  }
  
  public final void paintBars()
  {
    // Full-screen scenes skip the 15 px bar behind the labels, but the labels are drawn in every
    // case.
    if (!(this instanceof FullScreenScene)) {
      canvas.fillRectangle(new int[] { 0, Layout.height - 15, Layout.width, 15 }, 994709);
    }
    this.leftLabel.draw();
    this.rightLabel.draw();
  }
  
  /**
   * In language 2, a few fixed English captions are replaced by translations, some built from
   * single bytes, before encoding. The top label also translates Toggle, which setBottomLabel does
   * not.
   */
  public final void setTopLabel(String text)
  {
    if (JeopardyApplet.language == 2) {
      if (text.equals("Select")) {
        text = "Ausw" + new String(new byte[] { -28 }) + "hlen";
      } else if (text.equals("Exit")) {
        text = "Beenden";
      } else if (text.equals("Back")) {
        text = "Zur" + new String(new byte[] { -4 }) + "ck";
      } else if (text.equals("Toggle")) {
        text = "Knebelknopf";
      }
    }
    setTopLabel(Resources.encodeText(text));
  }
  
  /**
   * Writes into leftLabel, not topWidget, and re-applies leftBounds on every call.
   */
  public final void setTopLabel(byte[] text)
  {
    this.leftLabel.setBounds(this.leftBounds[0], this.leftBounds[1], this.leftBounds[2], this.leftBounds[3]);
    
    this.leftLabel.setText(text);
  }
  
  public final void setBottomLabel(String text)
  {
    if (JeopardyApplet.language == 2) {
      if (text.equals("Select")) {
        text = "Ausw" + new String(new byte[] { -28 }) + "hlen";
      } else if (text.equals("Exit")) {
        text = "Beenden";
      } else if (text.equals("Back")) {
        text = "Zur" + new String(new byte[] { -4 }) + "ck";
      }
    }
    setBottomLabel(Resources.encodeText(text));
  }
  
  public final void setBottomLabel(byte[] text)
  {
    this.rightLabel.setBounds(this.rightBounds[0], this.rightBounds[1], this.rightBounds[2], this.rightBounds[3]);
    
    this.rightLabel.setText(text);
  }
  
  /**
   * Both soft-key labels sit in the bottom 15 px. Each width is 44 percent of the inner width plus
   * 8, and the left one then loses 10. With width 176 and margin 2 that is 83 for the right label
   * and 73 for the left, and the right label starts at 176 - 2 - 58 = 116.
   */
  public final void initLayout()
  {
    this.leftBounds = new int[4];
    this.rightBounds = new int[4];
    
    this.leftLabel = new Board((byte)0);
    
    this.leftLabel.alignLeft();
    this.leftLabel.prepare();
    
    this.rightLabel = new Board((byte)0);
    
    this.rightLabel.alignRight();
    this.rightLabel.prepare();
    
    this.leftBounds[0] = Layout.margin;
    this.leftBounds[1] = (Layout.height - 15);
    this.leftBounds[2] = ((Layout.width - 2 * Layout.margin) * 44 / 100 + 8);
    this.leftBounds[3] = 15;
    this.rightBounds[0] = (Layout.width - Layout.margin - Layout.width / 3);
    this.rightBounds[1] = this.leftBounds[1];
    this.rightBounds[2] = ((Layout.width - 2 * Layout.margin) * 44 / 100 + 8);
    this.rightBounds[3] = this.leftBounds[3];
    
    this.leftBounds[2] -= 10;
  }
}
