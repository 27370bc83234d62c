/**
 * Shows a scrolling text screen built on a mode 0 TextPanel whose content and soft keys depend on
 * state. In state 4 it loads text 107 and moves on to the board screen; state 6 offers only a back
 * key that returns to the screen underneath. Keys 13 and 14 scroll one row and keep scrolling every
 * tick until the matching key 20 or 21 arrives, and tick also lets the panel clear its arrow
 * highlight.
 */
public final class GameScreen2 extends ScreenBase {
   public TextPanel panel = new TextPanel((byte)0);
   public byte scrollDirection;
   public byte state;

   private void openNext() {
      switch(this.state) {
      case 4:
         JeopardyApplet.instance.gameMode = 1;
         canvas.openMenu(JeopardyApplet.instance.gameScreen);
         break;
      default:
      }
   }

   public final boolean onEnter() {
      this.layoutBars();
      this.panel.m_rightMargin = 10;
      this.layoutSoftKeys();
      return true;
   }

   /**
    * Sizes the panel before loading text, because TextPanel wraps text to the bounds it already
    * has; state 6 keeps 24 pixels below the panel, other states 28.
    */
   public final boolean loadScreen() {
      if(this.state == 6) {
         this.panel.setBounds(Layout.panelX, Layout.panelY, Layout.panelWidth, Layout.panelHeight - 24);
      } else {
         this.panel.setBounds(Layout.panelX, Layout.panelY, Layout.panelWidth, Layout.panelHeight - 20 - 8);
      }

      switch(this.state) {
      case 4:
         this.panel.setAlignLeft();
         this.panel.setTextId(107);
         this.setTitleTextId(108);
         this.setLeftIconId(110);
         this.setRightIconId(111);
         break;
      case 6:
         this.setLeftText("");
         this.setRightText("Back");
      }

      this.scrollDirection = 0;
      return true;
   }

   public final void releaseScreen() {
      this.clearBars();
      this.panel.clear();
   }

   public final boolean handleKey(int key) {
      boolean handled = true;
      switch(key) {
      case 11:
         System.out.println("Toggle info");
         JeopardyApplet.instance.toggleSound();
         break;
      case 13:
         this.scrollDirection = -1;
         if(this.panel.scrollUp()) {
            this.needsRepaint = true;
         }
         break;
      case 14:
         this.scrollDirection = 1;
         if(this.panel.scrollDown()) {
            this.needsRepaint = true;
         }
         break;
      case 17:
      case 18:
         if(this.state != 6) {
            this.openNext();
         }
         break;
      case 19:
         if(this.state == 6) {
            JeopardyApplet.helpFromGame = false;
            canvas.goBack();
         }
         break;
      case 20:
         // Stops only upward scrolling, so a key 20 that arrives after a switch to scrolling down
         // does not stop it.
         if(this.scrollDirection < 0) {
            this.scrollDirection = 0;
         }
         break;
      case 21:
         if(this.scrollDirection > 0) {
            this.scrollDirection = 0;
         }
         break;
      default:
         handled = false;
      }

      return handled;
   }

   /**
    * Scrolls one row per tick in the held direction and requests a repaint whenever the panel
    * moved or its arrow highlight ended.
    */
   public final void tick() {
      if(this.scrollDirection != 0) {
         if(this.scrollDirection > 0) {
            if(this.panel.scrollDown()) {
               this.needsRepaint = true;
            }
         } else if(this.scrollDirection < 0 && this.panel.scrollUp()) {
            this.needsRepaint = true;
         }
      }

      if(this.panel.tick()) {
         this.needsRepaint = true;
      }

   }

   public final void refreshScreen() {
      JeopardyApplet.instance.drawBackground();
      this.panel.paint();
      // Paints a 24 pixel bar across the bottom of the screen, over the panel.
      int[] barRect = new int[4];
      barRect[0] = 0;
      barRect[1] = Layout.screenHeight - 24;
      barRect[2] = Layout.screenWidth;
      barRect[3] = 24;
      canvas.fillRect(barRect, 994709);
      this.leftSoftKey.paint();
      this.rightSoftKey.paint();
   }

   public final void playSound() {
      this.startLoop(100);
   }

   public final void stopTicking() {
      this.scrollDirection = 0;
      this.stopLoop();
   }

   public final void onConfirm() {
      Navigator.unloadMenu(this);
      this.stopLoop();
   }

   public final void setTextId(int id) {
      this.panel.setTextId(id);
   }

   /**
    * Centre alignment makes the panel centre its rows; otherwise the rows start at the padding.
    */
   public final void setCentred(boolean centred) {
      if(centred) {
         this.panel.setAlignCentre();
      } else {
         this.panel.setAlignLeft();
      }
   }
}
