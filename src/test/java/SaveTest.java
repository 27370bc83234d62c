import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game left in the middle is kept in record store "P" and Continue restores it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    static JeopardyApplet app;
    static int answered;

    static JeopardyGameScreen game() {
        return (JeopardyGameScreen) Phone.top();
    }



    /** Plays as a user until `clues` answers were given and it is the user's turn to pick a clue. */
    static void playUntil(int clues) {
        long end = System.currentTimeMillis() + 120000;
        while (answered < clues || game().state != 3 || game().currentPlayer != 0) {
            assertTrue("the game goes on", System.currentTimeMillis() < end);
            JeopardyGameScreen g = game();
            switch (g.state) {
                case 3:
                case 10:
                    Phone.sleep(100);
                    if (g.state == 3 && g.currentPlayer == 0) {
                        Phone.key(Phone.FIRE);
                    }
                    break;
                case 7:
                    Phone.key(Phone.DOWN);
                    Phone.key(Phone.FIRE); // the smallest wager
                    break;
                case 9:
                    // the first answer is wrong, the others right
                    Phone.digit(1 + (g.getCorrectChoice() + (answered++ == 0 ? 1 : 0)) % 4);
                    break;
                default:
                    Phone.key(Phone.FIRE);
            }
        }
    }

    /** What a restore must bring back: categories, answered cells, players, scores, whose turn. */
    static String fingerprint(JeopardyGameScreen g) {
        StringBuilder s = new StringBuilder("round " + g.roundStage + " state " + g.state + " turn " + g.currentPlayer
                + " mode " + g.playerMode + " skill " + g.skill + " left " + g.turnsLeft + "\n");
        for (int i = 0; i < 7; i++) {
            QuestionSet q = g.getCategory(i);
            s.append("category " + q.clueCount + "/" + q.roundIndex + " " + Arrays.toString(q.titleData) + "\n");
        }
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 5; r++) {
                s.append(g.cellLayer.getCell(c, r) == -1 ? '-' : 'o');
            }
        }
        for (int i = 0; i < g.playerCount; i++) {
            Board p = g.getPlayer(i);
            s.append("\nplayer " + p.id + " " + Arrays.toString(p.name) + " score " + p.value
                    + (i > 0 ? " confidence " + p.listener.confidence : ""));
        }
        return s.toString();
    }

    static int openCells(JeopardyGameScreen g) {
        int open = 0;
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 5; r++) {
                if (g.cellLayer.getCell(c, r) != -1) {
                    open++;
                }
            }
        }
        return open;
    }

    static String before;

    /** Pause menu (right soft key), fourth item: Quit. */
    static void quit() {
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(game().menuOpen);
        before = fingerprint(game());
        Phone.keys(Phone.DOWN, 3);
        Phone.key(Phone.FIRE);
        Phone.waitForMenu(0);
        assertArrayEquals("the main menu offers Continue", ScreenBase.dataBank.getBytes(15), app.mainMenu.menuList.getData());
    }

    static void continueGame() {
        Phone.choose(1);
        assertTrue(Phone.top() instanceof JeopardyGameScreen);
        assertEquals(before, fingerprint(game()));
    }

    @Test
    public void a_quitKeepsTheGameAndContinueBringsItBack() {
        app = Phone.startInEnglish();
        Phone.choose(0); // New game
        Phone.choose(1); // Vs. computer
        Phone.waitForMenu(3);
        Phone.choose(0); // Easy
        playUntil(3);
        quit();
        continueGame();
        assertEquals(3, game().playerCount);

        int open = openCells(game());
        playUntil(4);
        assertTrue("the restored game plays on", openCells(game()) < open || game().roundStage > 0);
    }

    @Test
    public void b_aGameLeftByClosingTheAppIsKeptAcrossARestart() throws Exception {
        before = fingerprint(game());
        app.exitApp();
        app = Phone.restart();
        Phone.waitForMenu(0);
        // the start that read the game keeps record store "P", so a kill before the next save loses nothing
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("P"));
        continueGame();
    }

    @Test
    public void c_snapshotWriteAndReadPaths() throws Exception {
        quit();
        JeopardyGameScreen g = app.gameScreen;
        GameSnapshot saved = app.getSavedGame();

        // writeTo / readFrom: every field comes back from the bytes in its own place
        GameSnapshot a = new GameSnapshot();
        int n = 1;
        for (Field f : GameSnapshot.class.getFields()) {
            Object v = f.get(a);
            if (f.getType() == boolean.class) {
                f.setBoolean(a, n++ % 2 == 0);
            } else if (f.getType().isPrimitive()) {
                f.set(a, f.getType() == byte.class ? (Object) (byte) n++ : f.getType() == short.class ? (Object) (short) n++ : n++);
            } else if (v == null) {
                f.set(a, new byte[] {(byte) n++, (byte) n++});
            } else {
                for (int i = 0; i < Array.getLength(v); i++) {
                    Array.set(v, i, f.getType() == byte[].class ? (Object) (byte) n++ : f.getType() == short[].class ? (Object) (short) n++ : n++);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(a.writeTo(new DataOutputStream(bytes)));
        GameSnapshot b = new GameSnapshot();
        assertTrue(b.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        for (Field f : GameSnapshot.class.getFields()) {
            assertTrue(f.getName(), Arrays.deepEquals(new Object[] {f.get(a)}, new Object[] {f.get(b)}));
        }

        // loadFrom / applyTo: each opponent keeps its own confidence, ids and scores stay apart, and
        // applying twice (the Help round trip) does not add the eliminated answers again
        saved.applyTo(g);
        g.getPlayer(0).value = 1400;
        g.getPlayer(1).value = -200;
        g.getPlayer(2).value = 600;
        g.getPlayer(1).listener.confidence = 555;
        g.getPlayer(2).listener.confidence = 777;
        g.wrongChoiceCount = 0;
        g.addWrongChoice(3);
        g.addWrongChoice(1);
        String expected = fingerprint(g);
        GameSnapshot snapshot = new GameSnapshot();
        snapshot.loadFrom(g);
        snapshot.applyTo(g);
        snapshot.applyTo(g);
        assertEquals(expected, fingerprint(g));
        assertEquals(2, g.wrongChoiceCount);
        assertEquals(3, g.getWrongChoice(0));
        assertEquals(1, g.getWrongChoice(1));
    }

    @Test
    public void d_theRestartConfirmationStartsANewGame() {
        Phone.choose(0); // New game
        Phone.waitForMenu(8);
        Phone.choose(0); // Yes
        Phone.waitForMenu(2);
        Phone.choose(1); // Vs. computer
        Phone.choose(0); // Easy
        JeopardyGameScreen g = game();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE); // the board fills at once
        assertEquals(0, g.roundStage);
        assertEquals(15, openCells(g));
        for (int i = 0; i < 3; i++) {
            assertEquals(0, g.getPlayer(i).value);
        }
    }
}
