/*
 * Plays a short splash sequence from images in the applet's art archive. allocate sizes the frame
 * array and loadScreen fills it. playSound shows the frame for the current step, starts sound 6
 * unless it is already the current sound, and calls startLoop(2000). Each tick, driven by the loop
 * or by a key, advances step: steps 1 and 3 swap the image and ask for a repaint. Step 5 clears
 * the intro flag and calls openMainMenu with 7 when GameMidlet.askLanguage is set, otherwise with
 * 0 after clearing firstRun.
 */
import javax.microedition.lcdui.Image;

public final class IntroScreen extends ScreenBase {
    public byte step;
    public byte frameCount;
    public int[] frameIds;
    public Image[] frames;
    public Panel renderer;

    public IntroScreen(byte frameCount, int[] frameIds, int fillColor) {
        super();
        this.renderer = new Panel();
        this.frameCount = frameCount;
        this.frameIds = frameIds;
        this.renderer.setAlignCentre();
        this.renderer.setSpreadRows();
        this.renderer.setFillColor(fillColor);
    }

    public final boolean allocate() {
        frames = new Image[frameCount];
        return true;
    }

    public final boolean loadScreen() {
        boolean result = false;
        ResourceFile resources;
        // Returns false, loading nothing, when the applet has no art archive; frameIds must hold
        // frameCount ids.
        if ((resources = ((JeopardyApplet) midlet).artResources) != null) {
            resources.prepare();
            for (byte i = 0; i < frameCount; i++) {
                frames[i] = resources.loadImageById(frameIds[i]);
            }
            result = true;
        }
        return result;
    }

    public final void releaseScreen() {
        for (byte i = 0; i < frameCount; i++) {
            frames[i] = null;
        }
    }

    public final void playSound() {
        // Step 0 shows frame 0, steps 1-2 show frame 1 and later steps show frame 2, so three
        // frames are expected; an exception from a missing frame is swallowed.
        int i = step == 0 ? 0 : (step - 1) / 2 + 1;
        if (i > 2) {
            i = 2;
        }
        try {
            renderer.setImage(frames[i]);
        } catch (Exception ignore) {
        }
        if (midlet.sound.currentSound != 6) {
            midlet.sound.playSoundIfIdle(6);
        }
        startLoop(2000);
    }

    public final void onConfirm() {
        stopLoop();
    }

    public final void stopTicking() {
        stopLoop();
    }

    public final void tick() {
        step++;
        if (step > 5) {
            step = 5;
        }
        switch (step) {
            case 1:
            case 3:
                try {
                    int frame = (step - 1) / 2 + 1;
                    if (frame > 2) {
                        renderer.setImage(frames[2]);
                    } else {
                        renderer.setImage(frames[frame]);
                    }
                } catch (Exception ignore) {
                }
                nextTime = lastTime;
                needsRepaint = true;
                break;
            default:
                break;
            case 5:
                JeopardyApplet.introRunning = false;
                if (GameMidlet.askLanguage) {
                    midlet.openMainMenu(7);
                    break;
                } else {
                    JeopardyApplet.firstRun = false;
                    midlet.openMainMenu(0);
                    break;
                }
        }
    }

    public final void refreshScreen() {
        renderer.paint();
    }

    /**
     * Codes 11 and 19 are matched before the range test, toggling sound and exiting, so only the
     * other codes from 1 to 19 advance the intro; codes outside that range are reported unhandled.
     */
    public final boolean handleKey(int keyCode) {
        boolean handled = true;
        switch (keyCode) {
            default:
                // any other key advances the intro
                if (keyCode >= 1 && keyCode <= 19) {
                    tick();
                    handled = true;
                } else {
                    handled = false;

                }
                break;
            case 11:
                midlet.toggleSound();
                break;
            case 19:
                midlet.exitApp();
                break;
        }
        return handled;
    }
}
