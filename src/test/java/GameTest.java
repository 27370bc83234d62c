import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A solo practice game and a game against two computer contestants, each played
 * with the keys from the main menu to the result screen, checking the rules on the way.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static JeopardyApplet app;
    static JeopardyGameScreen g;
    static int firstTier;



    static void waitWhile(final int state) {
        Phone.waitFor("the game to leave state " + state, new Phone.Condition() {
            public boolean holds() {
                return g.state != state;
            }
        });
    }

    static boolean has(byte[] text, byte[] part) {
        outer: for (int i = 0; i + part.length <= text.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (text[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    static byte[] join(byte[] a, int b, byte[] c) {
        return TextPanel.concat(TextPanel.appendByte(a, b), c);
    }

    static QuestionSet category() {
        return g.getCategory(g.getCategoryIndex());
    }

    /** The correct choice: the clue's value code picks it among the shuffled choices. */
    static byte[] correctChoice() {
        return TextPanel.getSegment(category().getHint(g.cursorRow), g.getCorrectChoice());
    }

    static int[] scores() {
        int[] s = new int[g.playerCount];
        for (int i = 0; i < s.length; i++) {
            s[i] = g.getPlayer(i).value;
        }
        return s;
    }

    /** A rating line: its label and five marks, full (-62), half (-63) or empty (-64). */
    static byte[] rating(int textId, int tier) {
        byte[] text = TextPanel.appendByte(ScreenBase.dataBank.getBytes(textId), 0);
        for (int i = 0; i < 5; i++) {
            text = TextPanel.appendByte(text, tier >= 2 * i + 2 ? -62 : tier >= 2 * i + 1 ? -63 : -64);
        }
        return text;
    }

    /** Counts the white pixels of one row of the painted screen. */
    static int whiteInRow(int y, int x0, int x1) {
        Image image = Image.createImage(240, 320);
        JeopardyApplet.instance.canvas.paint(image.getGraphics());
        int[] row = new int[x1 - x0];
        image.getRGB(row, 0, row.length, x0, y, row.length, 1);
        int white = 0;
        for (int p : row) {
            white += (p & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        return white;
    }

    static void startGame(int difficulty) {
        Phone.choose(0); // New game
        Phone.waitForMenu(2);
        if (difficulty > 0) {
            Phone.choose(1); // Vs. computer
            Phone.waitForMenu(3);
        }
        Phone.choose(Math.max(0, difficulty - 1));
        g = app.gameScreen;
        assertSame(g, Phone.top());
        assertEquals(0, g.state);
        assertEquals(difficulty == 0 ? 1 : 3, g.playerCount);
    }

    /**
     * Plays to the result screen as a user, with the keys 1-4 (once with the arrows). Wrong answers:
     * solo, those before the first daily double (which so meets a score below 1000) and the first of
     * round two; against the computer, the first one, and the next two clues are left to the
     * opponents. The others are right. The first daily double wagers the minimum, the other wagers
     * the maximum. Every change of a score is checked against the clue's value or the wager.
     */
    static void playToResult() {
        long end = System.currentTimeMillis() + 200000;
        int[] last = scores();
        int answers = 0, n = 0, wagers = 0, lowest = -1, round = g.roundStage;
        boolean right = false;
        while (g.state != 16) {
            assertTrue("the game reaches the result", System.currentTimeMillis() < end);
            int state = g.state;
            Phone.sleep(30);
            int[] now = scores();
            for (int i = 0; i < now.length; i++) {
                int delta = now[i] - last[i];
                if (delta == 0) {
                    continue;
                }
                Phone.sleep(50); // the message may follow the score
                int value = g.roundStage == 2 && i > 0 ? g.wager : g.clueValue;
                if (g.roundStage == 2) {
                    assertTrue("final wager within 0.." + last[i], value >= 0 && value <= last[i]);
                } else if (!g.isDailyDouble()) {
                    assertEquals("clue value", (g.cursorRow + 1) * 200 * (g.roundStage + 1), value);
                }
                assertEquals(value, Math.abs(delta));
                assertEquals("a right answer adds, a wrong one subtracts",
                        i == 0 ? right : has(g.answerPanel.getData(), ScreenBase.dataBank.getBytes(48)), delta > 0);
                if (delta > 0 && g.roundStage < 2) {
                    assertEquals("a right answer keeps the choice", i, g.lastPlayer);
                }
            }
            last = now;
            if (g.roundStage != round) { // round two follows round one, then the final
                assertEquals(round + 1, g.roundStage);
                assertEquals(0, g.state);
                round = g.roundStage;
                answers = 0;
                lowest = 0;
                for (int i = 1; i < now.length; i++) {
                    lowest = now[i] < now[lowest] ? i : lowest;
                }
            }
            switch (state) {
                case 2: // the category cards
                    assertArrayEquals(g.getCategory(round == 2 ? 6 : round * 3).titleData, g.leftScoreBox.getData());
                    Phone.key(Phone.FIRE);
                    waitWhile(2);
                    break;
                case 3:
                    if (lowest >= 0 && round == 1) {
                        assertEquals("the lowest score starts round two", lowest, g.currentPlayer);
                    }
                    lowest = -1;
                    if (g.currentPlayer == 0) {
                        Phone.key(Phone.FIRE);
                    }
                    break;
                case 6: // an opponent's daily double wager
                    assertTrue(g.clueValue >= 5 && g.clueValue <= Math.max(1000, now[g.currentPlayer]));
                    Phone.key(Phone.FIRE);
                    break;
                case 7: // a daily double or the final: the wager within its limits
                    int max = round == 2 ? Math.max(0, now[0]) : Math.max(1000, now[0]);
                    int min = round == 2 ? 0 : 5;
                    byte[] limits = TextPanel.appendNumber(join(ScreenBase.dataBank.getBytes(64), 0, ScreenBase.dataBank.getBytes(35)), min);
                    limits = join(limits, -3, TextPanel.appendByte(ScreenBase.dataBank.getBytes(63), 0));
                    assertTrue("the limits shown", has(g.wagerPanel.getData(), TextPanel.appendNumber(TextPanel.getSegmentText(limits, 35), max)));
                    int line = g.wagerLine + 2;
                    if (wagers++ == 0) {
                        for (int i = 0; i < 7; i++) {
                            Phone.digit(9);
                        }
                        assertEquals("the wager stops at the maximum", max, g.wager);
                        Phone.keys(Phone.LEFT, 8);
                        assertEquals("the wager stops at the minimum", min, g.wager);
                        line--;
                    }
                    while (g.wagerPanel.m_cursor < line) {
                        Phone.key(Phone.DOWN);
                    }
                    Phone.key(Phone.FIRE);
                    waitWhile(7);
                    assertEquals(line == g.wagerLine + 1 ? min : max, g.clueValue);
                    break;
                case 8:
                    if (g.playerCount == 3 && (g.getPlayer(0).rangIn || g.isDailyDouble() && g.currentPlayer != 0
                            || round == 0 && (g.turnsLeft == 13 || g.turnsLeft == 12))) { // the opponents answer these
                        Phone.sleep(100);
                        break;
                    }
                    assertArrayEquals("the clue text", category().getQuestion(g.cursorRow), g.answerPanel.getData());
                    Phone.key(Phone.FIRE); // Answer (solo) or ring in
                    break;
                case 9:
                    assertArrayEquals("four choices", category().getHint(g.cursorRow), g.choiceList.getData());
                    QuestionSet set = category();
                    byte[] choices = GameMidlet.openResource(app.recordNames[set.clueCount - app.firstQuestion], true)
                            .getBytes(set.roundIndex + 3 + 3 * g.cursorRow);
                    assertArrayEquals("the value code finds the pack's first choice", TextPanel.getSegment(choices, 0), correctChoice());
                    byte[] clock = g.clockPanel.getData();
                    assertTrue("the clock line", has(clock, TextPanel.appendNumber(ScreenBase.dataBank.getBytes(32), g.clueValue))
                            && has(clock, join(ScreenBase.dataBank.getBytes(34), 0, category().getAnswer(g.cursorRow))));
                    assertTrue("a line, not a white block, under the clock", whiteInRow(g.clueRect[1] + 7, 4, 236) < 200);
                    right = round == 2 || (g.playerCount == 1 && round == 0 ? wagers > 0 : answers++ > 0);
                    int choice = right ? g.getCorrectChoice() : (g.getCorrectChoice() + 1) % 4;
                    if (++n == 2) {
                        Phone.keys(Phone.DOWN, choice);
                        Phone.key(Phone.FIRE);
                    } else {
                        Phone.digit(choice + 1);
                    }
                    waitWhile(9);
                    if (right) {
                        assertTrue("the message names the response and the choice", has(g.answerPanel.getData(),
                                join(category().getAnswer(g.cursorRow), 0, correctChoice())));
                    }
                    break;
                case 10:
                    Phone.sleep(100);
                    break;
                case 14: // opponents without money leave before the final
                    Phone.key(Phone.FIRE);
                    waitWhile(14);
                    assertEquals(now[1] <= 0, g.player1Out);
                    assertEquals(now[2] <= 0, g.player2Out);
                    break;
                default:
                    Phone.key(Phone.FIRE);
            }
        }
    }

    /** Checks the result screen, then fire returns to the main menu, still in English. */
    static int checkResultAndLeave(int message, int lastTier) {
        int score = g.getPlayer(0).value;
        int tier = score <= 0 ? 0 : Math.min(10, (score - 1) / 19840 + 1);
        assertEquals(tier, g.tier);
        byte[] text = g.answerPanel.getData();
        assertTrue("the outcome", has(text, ScreenBase.dataBank.getBytes(message)));
        assertTrue("this game's rating", has(text, rating(80, tier)));
        assertEquals(lastTier, g.lastRating);
        assertTrue("the last game's rating", has(text, rating(81, lastTier)));
        assertEquals(tier, app.getLastRating());
        Phone.key(Phone.FIRE);
        Phone.waitForMenu(1); // the finished game is not kept
        assertEquals(1, JeopardyApplet.language);
        return tier;
    }

    @Test
    public void a_soloPracticeIsPlayedToTheEnd() {
        app = Phone.startInEnglish();
        startGame(0);
        Phone.key(Phone.FIRE); // the round picture gives way to the board
        Phone.key(Phone.FIRE); // the board fills at once
        waitWhile(1);
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 5; r++) {
                assertTrue(g.cellLayer.getCell(c, r) != -1);
            }
        }
        assertEquals(2, g.state); // the category cards
        Phone.key(Phone.FIRE);
        waitWhile(2);

        // choose a clue with the arrows, then pass it
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.DOWN);
        assertEquals(1, g.cursorColumn);
        assertEquals(1, g.cursorRow);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals(8, g.state);
        assertEquals(400, g.clueValue);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE); // Pass
        assertEquals(3, g.state);
        assertEquals(0, g.getPlayer(0).value);
        assertEquals(-1, g.cellLayer.getCell(1, 1));
        assertEquals(14, g.turnsLeft);

        playToResult();
        firstTier = checkResultAndLeave(69, 0);
        assertTrue(firstTier > 0);
        assertEquals("the best rating", firstTier, app.getBestRating());
    }

    @Test
    public void b_aGameAgainstTwoComputerContestantsIsPlayedToTheEnd() {
        startGame(3); // Hard
        assertEquals(3, g.skill);
        assertTrue(g.getPlayer(1).id != g.getPlayer(2).id);
        playToResult();
        int[] s = scores();
        checkResultAndLeave(s[0] >= s[1] && s[0] >= s[2] ? 66 : 67, firstTier);
    }

    /** The computer's weighted choice of a category stays on the board, also for the lowest roll. */
    @Test
    public void c_theComputerPicksAClueOnTheBoardForEveryRoll() throws Exception {
        startGame(1); // Easy
        Phone.keys(Phone.FIRE, 3);
        assertEquals(3, g.state);
        Phone.key(Phone.RIGHT_SOFT); // the pause menu holds the game still
        Field seed = GameMidlet.class.getDeclaredField("randomSeed");
        seed.setAccessible(true);
        int before;
        do {
            before = seed.getInt(app);
        } while (app.nextRandom(32768) != 0);
        seed.setInt(app, before); // the next draw is the lowest
        g.currentPlayer = 1;
        assertTrue(g.getPlayer(1).listener.takeTurn(g));
        assertTrue(g.cursorColumn >= 0 && g.cursorColumn < 3);
        assertTrue(g.cellLayer.getCell(g.cursorColumn, g.cursorRow) != -1);
    }
}
