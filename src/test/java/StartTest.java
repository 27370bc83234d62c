/*
 * Checks the MIDlet's start sequence in two ordered tests that share the static app field. On the
 * first run the intro shows its frames and then the language menu. After an exit and restart, key
 * presses skip the intro and land on the main menu. The second test relies on the first one
 * leaving the language menu on top, and name-ascending method order makes sure it runs after.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static JeopardyApplet app;

    /**
     * Reads the Panel's private "content" field by reflection to see which image the intro's
     * renderer shows now. Any reflection failure becomes an AssertionError, which fails the test.
     */
    static Object shownImage(Panel panel) {
        try {
            Field content = Panel.class.getDeclaredField("content");
            content.setAccessible(true);
            return content.get(panel);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** First run: the intro shows its three frames in order, then the language menu, which cannot be left by Back. */
    @Test
    public void a_introShowsThreeFramesThenTheLanguageMenu() {
        app = Phone.start();
        final IntroScreen intro = (IntroScreen) Phone.top();
        final Vector shown = new Vector();
        Phone.waitFor("the language menu", new Phone.Condition() {
            public boolean holds() {
                // waitFor polls this about every 50 ms. Each image is recorded once, in the order
                // it was first seen, so a frame that stays up over several polls counts only once.
                Object image = shownImage(intro.renderer);
                if (image != null && !shown.contains(image)) {
                    shown.addElement(image);
                }
                return Phone.top() == app.mainMenu && app.mainMenu.currentMenu == 7;
            }
        });
        assertEquals(3, shown.size());
        for (int i = 0; i < 3; i++) {
            assertSame(intro.frames[i], shown.elementAt(i));
        }
        assertArrayEquals(ScreenBase.dataBank.getBytes(112), app.mainMenu.menuList.getData());
        List stores = Arrays.asList(RecordStore.listRecordStores()); // the five question packs, copied at start
        for (int i = 1; i <= 5; i++) {
            assertTrue(stores.contains("" + i));
        }
        // The empty right soft key label goes with the check below: pressing that key changes
        // neither the screen on top nor the current menu.
        assertEquals(0, app.mainMenu.rightSoftKey.getData().length);
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(app.mainMenu, Phone.top());
        assertEquals(7, app.mainMenu.currentMenu);
    }

    /** Started again, a key skips the intro ahead and it hands over to the main menu, not the language menu. */
    @Test
    public void b_secondStartSkipsAheadToTheMainMenu() throws Exception {
        Phone.key(Phone.FIRE); // English
        Phone.waitFor("the main menu", new Phone.Condition() {
            public boolean holds() {
                return Phone.top() == JeopardyApplet.instance.mainMenu && JeopardyApplet.instance.mainMenu.currentMenu == 1;
            }
        });
        Phone.key(Phone.RIGHT_SOFT); // Exit
        Phone.key(Phone.FIRE); // Yes
        // A null canvas shows the MIDlet has closed, while its record stores stay for the restart.
        assertNull(app.canvas);
        app = Phone.restart();
        assertTrue(Phone.top() instanceof IntroScreen);
        // Phone.key waits 150 ms after each press. Once these presses are done, the main menu (1)
        // must be on top, not the language menu, because English was already chosen in the first
        // test.
        Phone.digit(0);
        Phone.digit(0);
        Phone.digit(0);
        Phone.digit(0);
        assertSame(app.mainMenu, Phone.top());
        assertEquals(1, app.mainMenu.currentMenu);
        assertArrayEquals(ScreenBase.dataBank.getBytes(16), app.mainMenu.menuList.getData());
    }
}
