import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sound and music, with Default-Sound: ON in the test jad. A track is "started" when MidiPlayer has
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



    @Test
    public void a_menuMusicPlaysAcrossTheMenusAndHashTogglesItOnEveryScreen() {
        app = Phone.start();
        Phone.waitForMenu(7);
        assertStarted(6);
        Object music = MidiPlayer.player;
        Phone.key(Phone.FIRE); // English
        app = JeopardyApplet.instance;
        Phone.waitForMenu(1);
        assertSame("the menu music keeps playing", music, MidiPlayer.player);
        assertHashToggles(GameMenu.class);

        Phone.choose(1); // Options
        assertHashToggles(ItemSelectScreen.class);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForMenu(1);

        Phone.choose(2); // Help
        Phone.waitForMenu(4);
        Phone.choose(0); // How to play
        assertHashToggles(GameScreen2.class);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForMenu(4);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForMenu(1);
    }

    @Test
    public void b_gameEffectsPlayTheirTracksAndNothingStartsWithSoundOff() {
        Phone.choose(0); // New game
        Phone.choose(1); // Vs. computer
        Phone.waitForMenu(3);
        Phone.choose(0); // Easy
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
        Phone.waitForMenu(0);
        Phone.sleep(500);
        assertNull(MidiPlayer.player);
        assertEquals(0, MidiPlayer.pendingTrack);
    }

    @Test
    public void c_theChoiceIsSavedAndReadBackOnTheNextStart() throws Exception {
        app.exitApp();
        app = Phone.restart();
        Phone.waitForMenu(0);
        Phone.sleep(500);
        assertFalse(app.sound.soundEnabled);
        assertNull(MidiPlayer.player);

        Phone.key(Phone.HASH);
        assertStarted(6);
        app.exitApp();
        assertNull(MidiPlayer.player);
        app = Phone.restart();
        Phone.waitForMenu(0);
        assertStarted(6);
    }
}
