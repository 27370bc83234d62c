/**
 * Serves as the base for game screens: it runs a per-screen thread that calls tick at frameDelay
 * intervals and repaints the shared canvas when needsRepaint is set, and it lays out and draws a
 * title bar, two bottom bars and two soft-key labels. Subclasses supply loading, release, drawing,
 * per-frame and confirm hooks. The static midlet and canvas fields are shared by every screen, and
 * GameMidlet.createCanvas assigns them. Two ints form a 64-flag set that the default handleKey
 * fills with key codes. layoutSoftKeys must run before the soft-key setters or drawSoftKeys, since
 * it creates those panels.
 */
public abstract class ScreenBase implements Runnable {
    public static GameMidlet midlet;
    public static Navigator canvas;
    public static ResourceFile imageBank;
    public static ResourceFile dataBank;
    public long frameDelay;
    public long lastTime;
    public long nextTime;
    public TextPanel titleBar = new TextPanel((byte)0);
    public int[] titleBounds;
    /**
     * flagsLow holds flags 1 to 32 and flagsHigh flags 33 to 64, each at bit flag - 1 (less 32 for
     * the high word).
     */
    public int flagsHigh;
    public int flagsLow;
    public int[] leftBarBounds;
    public int[] rightBarBounds;
    public TextPanel leftBar;
    public TextPanel rightBar;
    public int[] leftSoftKeyBounds;
    public int[] rightSoftKeyBounds;
    public TextPanel leftSoftKey;
    public TextPanel rightSoftKey;
    /**
     * The loop runs only while this still refers to the thread running it, so replacing or
     * clearing it ends the old loop.
     */
    private Thread thread;
    public boolean needsRepaint;
    public boolean loaded;
    public boolean running;

    public abstract boolean loadScreen();

    public abstract void releaseScreen();

    public abstract void refreshScreen();

    public abstract void tick();

    public abstract void onConfirm();

    public abstract void stopTicking();

    public abstract void playSound();

    public ScreenBase() {
        this.titleBar.setAlignCentre();
        this.titleBar.setAlignMiddle();
        this.titleBounds = new int[4];
        this.leftBarBounds = new int[4];
        this.rightBarBounds = new int[4];
        this.leftBar = new TextPanel((byte)0);
        this.leftBar.setAlignLeft();
        this.leftBar.setAlignMiddle();
        this.rightBar = new TextPanel((byte)0);
        this.rightBar.setAlignMiddle();
    }

    /**
     * Each call starts a new thread. The previous one, if any, exits because it no longer matches
     * thread.
     */
    public final void startLoop(int delay) {
        this.running = true;
        this.frameDelay = delay;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Clearing thread, as well as running, ends the loop at its next identity check even if
     * running is set again later.
     */
    public final void stopLoop() {
        this.running = false;
        this.thread = null;
    }

    public void run() {
        try {
            Thread current = Thread.currentThread();
            this.lastTime = System.currentTimeMillis();
            this.nextTime = this.lastTime + this.frameDelay;

            // Each pass sleeps 60 ms and reads the clock before sleeping, so ticks fall on the
            // first pass at or after nextTime. Example: delay 100 gives a tick about every second
            // pass, roughly 120 ms.
            while(this.running && current == this.thread) {
                // While all three Navigator flags are set, playSoundIfIdle(6) is called on every
                // pass.
                if(Navigator.ready && Navigator.resumed && Navigator.inputActive) {
                    System.out.println("run play sound");
                    midlet.sound.playSoundIfIdle(6);
                }

                if(this.lastTime >= this.nextTime) {
                    this.nextTime = this.lastTime + this.frameDelay;
                    if(this.running) {
                        this.tick();
                    }

                    // If tick stopped or replaced the loop, it exits before repainting.
                    if(current != this.thread) {
                        return;
                    }

                    if(this.needsRepaint) {
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                }

                Thread.yield();

                try {
                    this.lastTime = System.currentTimeMillis();
                    Thread.sleep(60L);
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Title bar spans the inner width and is 23 high. titleBounds describes a horizontal line
     * along its lower edge, with equal y values. Each bottom bar is 44% of the inner width and 26
     * high. Example: width 240 and margin 4 give 232*44/100 = 102, so the right bar starts at x
     * 134.
     */
    public final void layoutBars() {
        this.titleBar.setBounds(Layout.margin, Layout.margin, Layout.screenWidth - 2 * Layout.margin, 23);
        this.titleBounds[0] = Layout.margin;
        this.titleBounds[1] = Layout.margin + this.titleBar.getBoundsHeight();
        this.titleBounds[2] = Layout.screenWidth - Layout.margin;
        this.titleBounds[3] = Layout.margin + this.titleBar.getBoundsHeight();
        this.rightBarBounds[2] = this.leftBarBounds[2] = (Layout.screenWidth - (Layout.margin + Layout.margin)) * 44 / 100;
        this.leftBarBounds[3] = 26;
        this.rightBarBounds[3] = 26;
        this.leftBarBounds[0] = Layout.margin;
        this.leftBarBounds[1] = Layout.screenHeight - Layout.margin - 26;
        this.rightBarBounds[0] = Layout.screenWidth - Layout.margin - (Layout.screenWidth - (Layout.margin + Layout.margin)) * 44 / 100;
        this.rightBarBounds[1] = Layout.screenHeight - Layout.margin - 26;
    }

    public final void setLeftIconId(int textId) {
        this.setLeftIcon(dataBank.getBytes(textId));
    }

    public final void setRightIconId(int textId) {
        this.setRightIcon(dataBank.getBytes(textId));
    }

    public final void clearBars() {
        this.rightBar.clear();
        this.leftBar.clear();
        this.rightBar.setBounds(0, 0, 0, 0);
        this.leftBar.setBounds(0, 0, 0, 0);
    }

    public final void setTitleTextId(int textId) {
        this.titleBar.setTextId(textId);
    }

    /**
     * The subclass draws first, then the non-empty title and bars are overlaid. An empty panel,
     * with data length 0, is skipped along with its frame.
     */
    public final void drawBars() {
        this.refreshScreen();
        if(this.titleBar.m_dataLength > 0) {
            this.titleBar.paint();
            canvas.drawLine(this.titleBounds, 16777215);
        }

        if(this.rightBar.m_dataLength > 0) {
            canvas.fillRect(this.rightBarBounds, 110);
            canvas.drawFrame(this.rightBarBounds, 16777215);
            this.rightBar.paint();
        }

        if(this.leftBar.m_dataLength > 0) {
            canvas.fillRect(this.leftBarBounds, 110);
            canvas.drawFrame(this.leftBarBounds, 16777215);
            this.leftBar.paint();
        }

    }

    /**
     * Valid for flags 1 to 64. Example: flag 1 tests bit 0 of flagsLow and flag 33 tests bit 0 of
     * flagsHigh.
     */
    public final boolean isFlagSet(int flag) {
        int bit = flag - 1;
        if(bit < 32) {
            if((this.flagsLow & 1 << bit) != 0) {
                return true;
            }
        } else if((this.flagsHigh & 1 << bit - 32) != 0) {
            return true;
        }

        return false;
    }

    public final void setFlag(int flag) {
        int bit = flag - 1;
        if(bit < 32) {
            this.flagsLow |= 1 << bit;
        } else {
            this.flagsHigh |= 1 << bit - 32;
        }

    }

    public final void clearFlags() {
        this.flagsHigh = 0;
        this.flagsLow = 0;
    }

    /**
     * Screens other than GameMenu get a solid 24-pixel strip at the bottom before the labels are
     * drawn.
     */
    public final void drawSoftKeys() {
        if(!(this instanceof GameMenu)) {
            int[] barBounds = {0, Layout.screenHeight - 24, Layout.screenWidth, 24};
            canvas.fillRect(barBounds, 994709);
        }

        this.leftSoftKey.paint();
        this.rightSoftKey.paint();
    }

    /**
     * With language 2, four English labels are replaced by fixed alternatives, and other text
     * passes through unchanged. The single-byte arrays are decoded with the platform's default
     * charset.
     */
    public final void setLeftText(String text) {
        if(JeopardyApplet.language == 2) {
            if(text.equals("Select")) {
                text = "Ausw" + new String(new byte[]{-28}) + "hlen";
            } else if(text.equals("Exit")) {
                text = "Beenden";
            } else if(text.equals("Back")) {
                text = "Zur" + new String(new byte[]{-4}) + "ck";
            } else if(text.equals("Toggle")) {
                text = "Knebelknopf";
            }
        }

        this.setLeftIcon(ResourceFile.encodeText(text));
    }

    public final void setLeftIcon(byte[] data) {
        this.leftSoftKey.setBounds(this.leftSoftKeyBounds[0], this.leftSoftKeyBounds[1], this.leftSoftKeyBounds[2], this.leftSoftKeyBounds[3]);
        this.leftSoftKey.setData(data);
    }

    /**
     * Unlike setLeftText, "Toggle" has no replacement here.
     */
    public final void setRightText(String text) {
        if(JeopardyApplet.language == 2) {
            if(text.equals("Select")) {
                text = "Ausw" + new String(new byte[]{-28}) + "hlen";
            } else if(text.equals("Exit")) {
                text = "Beenden";
            } else if(text.equals("Back")) {
                text = "Zur" + new String(new byte[]{-4}) + "ck";
            }
        }

        this.setRightIcon(ResourceFile.encodeText(text));
    }

    public final void setRightIcon(byte[] data) {
        this.rightSoftKey.setBounds(this.rightSoftKeyBounds[0], this.rightSoftKeyBounds[1], this.rightSoftKeyBounds[2], this.rightSoftKeyBounds[3]);
        this.rightSoftKey.setData(data);
    }

    /**
     * Creates the soft-key panels and their bounds on a 24-high strip at the bottom. The left
     * label is moved 3 pixels left and widened by 23. Example: width 240 and margin 4 give a left
     * label at x 1 with width 133, and a right label at x 156 with width 110.
     */
    public final void layoutSoftKeys() {
        this.leftSoftKeyBounds = new int[4];
        this.rightSoftKeyBounds = new int[4];
        this.leftSoftKey = new TextPanel((byte)0);
        this.leftSoftKey.setAlignLeft();
        this.leftSoftKey.setAlignMiddle();
        this.rightSoftKey = new TextPanel((byte)0);
        this.rightSoftKey.setAlignCentre();
        this.rightSoftKey.setAlignMiddle();
        this.leftSoftKeyBounds[0] = Layout.margin;
        this.leftSoftKeyBounds[1] = Layout.screenHeight - 24;
        this.leftSoftKeyBounds[2] = (Layout.screenWidth - 2 * Layout.margin) * 44 / 100 + (24 - 16);
        this.leftSoftKeyBounds[3] = 24;
        this.rightSoftKeyBounds[0] = Layout.screenWidth - Layout.margin - Layout.screenWidth / 3;
        this.rightSoftKeyBounds[1] = this.leftSoftKeyBounds[1];
        this.rightSoftKeyBounds[2] = (Layout.screenWidth - 2 * Layout.margin) * 44 / 100 + (24 - 16);
        this.rightSoftKeyBounds[3] = this.leftSoftKeyBounds[3];
        this.leftSoftKeyBounds[0] -= 24 / 8;
        this.leftSoftKeyBounds[2] += 23;
    }

    /**
     * The default records the key code as a flag, so codes must lie in 1 to 64. It reports the key
     * as not handled.
     */
    public boolean handleKey(int key) {
        this.setFlag(key);
        return false;
    }
}
