/*
 * A Canvas whose overrides only forward to Canvas, except paint, which draws nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas
    extends Canvas
{

    public void paint(Graphics g)
    {
        // Counts the frame for ImageUtil, which ages cached images by frameCounter.
        ImageUtil.frameCounter++;
    }

    public int getWidth()
    {
        return super.getWidth();
    }

    public void hideNotify()
    {
        super.hideNotify();
    }

    public void showNotify()
    {
        super.showNotify();
    }

    public void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode)
    {
        super.keyReleased(keyCode);
    }

    public void keyRepeated(int keyCode)
    {
        super.keyRepeated(keyCode);
    }

    public void setFullScreenMode(boolean fullscreenMode)
    {
        super.setFullScreenMode(fullscreenMode);
    }

    public int getHeight()
    {
        return super.getHeight();
    }
}
