import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.lang.reflect.Field;

import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet headless in MicroEmulator (240x320 device, record stores in
 * memory, the suite's properties from src/test/resources/quiz.jad) and drives it as a user
 * does, with key codes sent through the Navigator.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int STAR = 42, HASH = 35;

    private static Image screen;

    public interface Condition {
        boolean holds();
    }

    public static JeopardyApplet start() {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
                "JeopardyApplet", "--propertiesjad", "src/test/resources/quiz.jad"});
        waitFor("the MIDlet to start", new Condition() {
            public boolean holds() {
                return JeopardyApplet.instance != null && top() != null;
            }
        });
        return JeopardyApplet.instance;
    }

    /** First run: starts the MIDlet, picks English in the language menu and waits for the main menu. */
    public static JeopardyApplet startInEnglish() {
        start();
        waitForMenu(7);
        key(FIRE);
        waitForMenu(1);
        return JeopardyApplet.instance;
    }

    /** Starts the MIDlet again in the same emulator after it has closed; the record stores stay. */
    public static JeopardyApplet restart() throws Exception {
        final JeopardyApplet old = JeopardyApplet.instance;
        Field field = Common.class.getDeclaredField("instance");
        field.setAccessible(true);
        ((Common) field.get(null)).initMIDlet(true);
        waitFor("the MIDlet to start again", new Condition() {
            public boolean holds() {
                return JeopardyApplet.instance != old && top() != null;
            }
        });
        return JeopardyApplet.instance;
    }

    public static ScreenBase top() {
        return JeopardyApplet.instance.canvas.peekMenu();
    }

    /** Paints the canvas into an off-screen image, as the phone's display would. */
    public static void paint() {
        if (JeopardyApplet.instance.canvas == null) {
            return; // the MIDlet has closed
        }
        if (screen == null) {
            screen = Image.createImage(240, 320);
        }
        Graphics g = screen.getGraphics();
        JeopardyApplet.instance.canvas.paint(g);
    }

    public static void key(int keyCode) {
        paint();
        Navigator canvas = JeopardyApplet.instance.canvas;
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        paint();
        sleep(150);
    }

    public static void keys(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            key(keyCode);
        }
    }

    /** Presses the digit key 0..9. */
    public static void digit(int d) {
        key(48 + d);
    }

    /** Waits until the main menu screen is on top showing the given menu. */
    public static void waitForMenu(final int menu) {
        waitFor("menu " + menu, new Condition() {
            public boolean holds() {
                return top() == JeopardyApplet.instance.mainMenu && JeopardyApplet.instance.mainMenu.currentMenu == menu;
            }
        });
    }

    /** Moves the menu's cursor to the item and presses fire. */
    public static void choose(int item) {
        GameMenu menu = JeopardyApplet.instance.mainMenu;
        for (int i = 0; i < 6 && menu.menuList.m_cursor != item; i++) {
            key(menu.menuList.m_cursor < item ? DOWN : UP);
        }
        if (menu.menuList.m_cursor != item) {
            throw new AssertionError("menu item " + item + " not reached");
        }
        key(FIRE);
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            paint();
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
