import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The pause menu of a game (right soft key): resume, sound, help and back into
 * the same game, and quit to the main menu.
 */
public class PauseTest {
    static JeopardyApplet app;
    static JeopardyGameScreen g;


    /** What must survive the pause menu: round, state, turn, cursor, scores and the open cells. */
    static String game() {
        StringBuilder s = new StringBuilder(g.roundStage + " " + g.state + " " + g.currentPlayer + " " + g.turnsLeft + " "
                + g.cursorColumn + "/" + g.cursorRow + " " + Arrays.toString(g.getCategory(0).titleData));
        for (int i = 0; i < g.playerCount; i++) {
            s.append(" " + g.getPlayer(i).id + ":" + g.getPlayer(i).value);
        }
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 5; r++) {
                s.append(g.cellLayer.getCell(c, r) == -1 ? '-' : 'o');
            }
        }
        return s.toString();
    }

    static void menuItem(int item) {
        Phone.keys(Phone.DOWN, item - g.menuPanel.m_cursor);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void thePauseMenuResumesTogglesSoundOpensHelpAndQuits() {
        app = Phone.startInEnglish();
        Phone.key(Phone.FIRE); // New game
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // Vs. computer
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // Medium
        g = app.gameScreen;
        assertSame(g, Phone.top());
        assertEquals(2, g.skill);

        // paused while a clue's clock runs: the clock and the opponents wait
        Phone.keys(Phone.FIRE, 5); // picture, board, cards, the first clue, its zoom
        assertEquals(8, g.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(g.menuOpen);
        assertArrayEquals(ScreenBase.dataBank.getBytes(8), g.menuPanel.getData());
        assertArrayEquals(ScreenBase.dataBank.getBytes(9), g.menuHeader.getData());
        assertTrue("a line, not a white block, under the header",
                GameTest.whiteInRow(g.menuItemBounds[1] + 20, g.menuItemBounds[0], g.menuItemBounds[2]) < 100);
        String clock = g.elapsed + " " + g.delay + " " + g.hiddenCount + " " + game();
        Phone.sleep(3000);
        assertEquals("the game waits", clock, g.elapsed + " " + g.delay + " " + g.hiddenCount + " " + game());
        menuItem(0); // Resume
        assertFalse(g.menuOpen);

        // the clue answered right, then the user picks the next one
        Phone.key(Phone.FIRE); // ring in
        assertEquals(9, g.state);
        Phone.digit(g.getCorrectChoice() + 1);
        Phone.key(Phone.FIRE);
        assertEquals(3, g.state);
        assertEquals(200, g.getPlayer(0).value);
        String before = game();

        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(app.sound.soundEnabled);
        menuItem(1); // Sound
        assertFalse(app.sound.soundEnabled);
        assertTrue(g.menuItemB.hasImage && !g.menuItemA.hasImage);
        Phone.key(Phone.FIRE);
        assertTrue(app.sound.soundEnabled);
        assertTrue(g.menuItemA.hasImage && !g.menuItemB.hasImage);

        menuItem(2); // Help
        assertSame(app.gameInfoScreen, Phone.top());
        assertArrayEquals(ScreenBase.dataBank.getBytes(26), app.gameInfoScreen.panel.getData());
        Phone.key(Phone.RIGHT_SOFT); // Back
        assertSame(g, Phone.top());
        assertTrue("back in the pause menu", g.menuOpen);
        assertEquals("the same game", before, game());

        menuItem(3); // Main menu
        Phone.waitForMenu(0); // with Continue: the game is kept
        assertEquals(1, JeopardyApplet.language);
    }
}
