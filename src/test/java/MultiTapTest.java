/*
 * Tests of the multi-tap letter input. keyToCode gives a key's first letter, and nextLetter steps
 * through that key's letters and wraps back to the first. letterGroup maps a letter to its key,
 * and a code 32 higher maps to the same key. applyInput edits profile 0's name.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The multi-tap rules of the profile name: keyToCode, nextLetter, letterGroup and applyInput. */
public class MultiTapTest {
    @Test
    public void theKeysTwoToNineCycleThroughTheAlphabet() {
        // Keys 2 to 9 must give 26 letters in all, in alphabet order. More letters would overflow
        // this array.
        byte[] letters = new byte[26];
        int count = 0;
        for (byte key = 2; key <= 9; key++) {
            byte first = JeopardyApplet.keyToCode(key);
            byte letter = first;
            do {
                assertEquals(key, JeopardyApplet.letterGroup(letter));
                assertEquals(key, JeopardyApplet.letterGroup((byte) (letter - 33 + 65)));
                letters[count++] = letter;
                letter = JeopardyApplet.nextLetter(letter);
            } while (letter != first);
        }
        assertArrayEquals(ResourceFile.encodeText("ABCDEFGHIJKLMNOPQRSTUVWXYZ"), letters);
        // After key 2's last letter, given in the other case, nextLetter wraps to key 2's first
        // letter. Key 1 has no letters and gives -1.
        assertEquals(JeopardyApplet.keyToCode((byte) 2), JeopardyApplet.nextLetter(ResourceFile.encodeText("c")[0]));
        assertEquals(-1, JeopardyApplet.keyToCode((byte) 1));
    }

    static void type(JeopardyApplet app, int key, boolean newLetter, String name) {
        app.applyInput(0, (byte) key, newLetter, false);
        assertArrayEquals(ResourceFile.encodeText(name), app.readPlayerBytes(0, false, false));
    }

    @Test
    public void keysWithinThePauseCycleOrStartALetterUpToFive() {
        JeopardyApplet app = Phone.start();
        // A key of 0 with the last flag set erases one letter, so this loop empties the name.
        while (app.readPlayerBytes(0, false, false).length > 0) {
            app.applyInput(0, (byte) 0, false, true);
        }
        type(app, 5, true, "J");
        type(app, 5, false, "K");
        // Trace: a different key always starts a new letter, even when newLetter is false. Once
        // five letters are held, a new letter replaces the last one, so "Katew" becomes "Katem".
        type(app, 2, false, "Ka");
        type(app, 8, true, "Kat");
        type(app, 3, true, "Katd");
        type(app, 3, false, "Kate");
        type(app, 9, false, "Katew");
        type(app, 6, true, "Katem");
        type(app, 6, false, "Katen");
        app.applyInput(0, (byte) 0, false, true);
        assertArrayEquals(ResourceFile.encodeText("Kate"), app.readPlayerBytes(0, false, false));
    }
}
