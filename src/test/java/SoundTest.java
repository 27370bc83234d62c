import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 10 (issue 8), with Default-Sound: ON in the test jad. A track is "started" when MidiPlayer has
 * created a player for it (MidiPlayer.player, built from MidiPlayer.pendingTrack).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    static JeopardyApplet app;

    static void assertStarted(final int track) {
        Phone.waitFor("a player for track " + track, new Phone.Condition() {
            public boolean holds() {
                return MidiPlayer.player != null && MidiPlayer.pendingTrack == track;
            }
        });
        assertTrue(app.sound.soundEnabled);
    }

    /** '#' stops the music on the screen on top, a second '#' starts track 6 again on the same screen. */
    static void assertHashToggles(Class<?> screen) {
        assertTrue(screen.isInstance(Phone.top()));
        Phone.key(Phone.HASH);
        assertFalse(app.sound.soundEnabled);
        assertNull(MidiPlayer.player);
        Phone.key(Phone.HASH);
        assertStarted(6);
        assertTrue(screen.isInstance(Phone.top()));
    }

    static void waitForMenu(final int menu) {
        Phone.waitFor("menu " + menu, new Phone.Condition() {
            public boolean holds() {
                return Phone.top() == app.mainMenu && app.mainMenu.cursor == menu;
            }
        });
    }

    /** Moves the menu cursor to the item and presses fire. */
    static void choose(int item) {
        for (int i = 0; i < 6 && app.mainMenu.topBar.m_cursor != item; i++) {
            Phone.key(app.mainMenu.topBar.m_cursor < item ? Phone.DOWN : Phone.UP);
        }
        assertEquals(item, app.mainMenu.topBar.m_cursor);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void a_menuMusicPlaysAcrossTheMenusAndHashTogglesItOnEveryScreen() {
        app = Phone.start();
        waitForMenu(7);
        assertStarted(6);
        Object music = MidiPlayer.player;
        Phone.key(Phone.FIRE); // English
        app = JeopardyApplet.instance;
        waitForMenu(1);
        assertSame("the menu music keeps playing", music, MidiPlayer.player);
        assertHashToggles(GameMenu.class);

        choose(1); // Options
        assertHashToggles(ItemSelectScreen.class);
        Phone.key(Phone.RIGHT_SOFT);
        waitForMenu(1);

        choose(2); // Help
        waitForMenu(4);
        choose(0); // How to play
        assertHashToggles(GameScreen2.class);
        Phone.key(Phone.RIGHT_SOFT);
        waitForMenu(4);
        Phone.key(Phone.RIGHT_SOFT);
        waitForMenu(1);
    }

    @Test
    public void b_gameEffectsPlayTheirTracksAndNothingStartsWithSoundOff() {
        choose(0); // New game
        choose(1); // Vs. computer
        waitForMenu(3);
        choose(0); // Easy
        assertTrue(Phone.top() instanceof JeopardyGameScreen);
        assertNull("the game stops the menu music", MidiPlayer.player);
        Phone.key(Phone.FIRE); // the board fills
        assertStarted(0);

        Phone.key(Phone.HASH);
        assertFalse(app.sound.soundEnabled);
        Phone.key(Phone.FIRE); // category cards (track 3 with sound on)
        Phone.key(Phone.RIGHT_SOFT); // pause menu
        Phone.keys(Phone.DOWN, 3);
        Phone.key(Phone.FIRE); // Quit
        waitForMenu(0);
        Phone.sleep(500);
        assertNull(MidiPlayer.player);
        assertEquals(0, MidiPlayer.pendingTrack);
    }

    @Test
    public void c_theChoiceIsSavedAndReadBackOnTheNextStart() throws Exception {
        app.exitApp();
        app = Phone.restart();
        waitForMenu(0);
        Phone.sleep(500);
        assertFalse(app.sound.soundEnabled);
        assertNull(MidiPlayer.player);

        Phone.key(Phone.HASH);
        assertStarted(6);
        app.exitApp();
        assertNull(MidiPlayer.player);
        app = Phone.restart();
        waitForMenu(0);
        assertStarted(6);
    }
}
