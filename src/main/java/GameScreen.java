/*
 * Full-screen canvas whose paint only advances the shared ImageUtil frame counter, while the other
 * overrides defer to BaseCanvas.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseCanvas {
    /**
     * It is read in the constructor, so changing it affects only screens built afterwards.
     */
    public static boolean fullScreen = true;

    public GameScreen() {
        setFullScreenMode(fullScreen);
    }

    public void paint(Graphics graphics) {
        ImageUtil.frameCounter++;
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        super.setFullScreenMode(fullScreenMode);
    }

    public int getHeight() {
        return super.getHeight();
    }

    public int getWidth() {
        return super.getWidth();
    }

    public void hideNotify() {
        super.hideNotify();
    }

    public void showNotify() {
        super.showNotify();
    }
}
