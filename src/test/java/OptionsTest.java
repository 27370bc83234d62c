/*
 * Tests that run in name order and drive the Options (players) screen through one shared app. A
 * profile is added through the add slot, named by multi-tap, and has each look line changed. The
 * avatar's description is kept in a static field so a later test can compare it after a restart.
 * Further tests toggle sound, open the language menu and back, and add profiles up to six, which
 * scrolls the three-column window.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Options (players) screen and the profile editor, driven as a new user does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
    static JeopardyApplet app;
    static String editedPicture;

    /** Main menu without a saved game (menu 1): item 1 is Options. */
    static ItemSelectScreen openOptions() {
        Phone.waitForMenu(1);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertSame(app.optionsScreen, Phone.top());
        return app.optionsScreen;
    }

    static byte[] nameLine(String name) {
        // The editor's name line is label 43 followed by the name.
        return TextPanel.concat(ScreenBase.dataBank.getBytes(43), ResourceFile.encodeText(name));
    }

    static byte[] shownNameLine() {
        // Segment 1 of the editor list is the name line.
        return TextPanel.getSegment(app.profileEditor.list.getData(), 1);
    }

    /** Waits for the multi-tap pause to end: the name line then gets its cursor (glyph 0). */
    static void waitForCursor() {
        Phone.waitFor("the end of the multi-tap pause", new Phone.Condition() {
            public boolean holds() {
                byte[] line = shownNameLine();
                return line[line.length - 1] == 0;
            }
        });
    }

    /** Size and colour of every avatar part the editor shows. */
    static String picture() {
        // Each active part is drawn into a 1x1 image at anchor 20 (TOP|LEFT in MIDP), and its
        // top-left pixel is read. The text changes whenever any part's frame size or top-left
        // colour changes.
        StringBuffer s = new StringBuffer();
        int[] pixel = new int[1];
        Image probe = Image.createImage(1, 1);
        for (SpriteFrame part = app.profileEditor.avatarGrid.firstChild; part != null; part = part.next) {
            if (part.isActive()) {
                ImageUtil.drawCached(probe.getGraphics(), part.image, 0, 0, 20);
                probe.getRGB(pixel, 0, 1, 0, 0, 1, 1);
                s.append(part.frameWidth).append('x').append(part.frameHeight).append('#').append(Integer.toHexString(pixel[0])).append(' ');
            }
        }
        return s.toString();
    }

    @Test
    public void a_showsTheProfilesWithTheAddSlotAndMovesTheHighlight() {
        app = Phone.startInEnglish();
        ItemSelectScreen options = openOptions();
        assertEquals(2, app.playerCount);
        assertEquals(2, options.visibleCount);
        // With two profiles, slots 0 and 1 show their names and slot 2 shows label 0, the add
        // slot.
        assertArrayEquals(app.readPlayerBytes(0, false, false), options.slotBars[0].getData());
        assertArrayEquals(app.readPlayerBytes(1, false, false), options.slotBars[1].getData());
        assertArrayEquals(ScreenBase.dataBank.getBytes(0), options.slotBars[2].getData());
        assertTrue(options.addButton.hasImage);
        int left = options.highlight.bounds[0];
        // Three presses stop at offset 2, the last column, and the highlight moves by columnWidth
        // per column.
        Phone.keys(Phone.RIGHT, 3);
        assertEquals(2, options.cursorOffset);
        assertEquals(left + 2 * Layout.columnWidth, options.highlight.bounds[0]);
        Phone.key(Phone.LEFT);
        assertEquals(1, options.cursorOffset);
    }

    @Test
    public void b_addsAProfileWhoseNameAndLookAreEditedAndShown() {
        Phone.key(Phone.RIGHT);
        // From offset 1, RIGHT reaches the add slot, and FIRE creates profile index 2 and opens
        // the editor on it.
        Phone.key(Phone.FIRE);
        QuestionScreen editor = app.profileEditor;
        assertSame(editor, Phone.top());
        assertEquals(3, app.playerCount);
        assertEquals(2, editor.profileIndex);
        Phone.key(Phone.DOWN);
        Phone.keys(Phone.LEFT, 3); // erases the default name "New"
        // Typed without pauses: the second 5 cycles J to K, keys 2 and 8 start new letters, and
        // the second 3 cycles d to e.
        int[] digits = {5, 5, 2, 8, 3, 3}; // K a t e, typed without waiting
        for (int i = 0; i < digits.length; i++) {
            Phone.digit(digits[i]);
        }
        waitForCursor();
        assertArrayEquals(TextPanel.appendByte(nameLine("Kate"), 0), shownNameLine());

        for (int line = 2; line < 2 + app.triggerCount; line++) {
            String look = picture();
            Phone.key(Phone.DOWN);
            Phone.key(Phone.LEFT);
            assertEquals(line, editor.list.m_cursor);
            assertFalse(look.equals(picture()));
        }
        // Kept for the restart test, which expects the same look.
        editedPicture = picture();

        Phone.key(Phone.RIGHT_SOFT);
        ItemSelectScreen options = app.optionsScreen;
        assertSame(options, Phone.top());
        assertArrayEquals(ResourceFile.encodeText("Kate"), options.slotBars[options.cursorOffset].getData());
    }

    @Test
    public void c_soundAndLanguageLines() {
        ItemSelectScreen options = app.optionsScreen;
        boolean sound = app.sound.soundEnabled;
        Phone.keys(Phone.DOWN, 3);
        Phone.key(Phone.FIRE);
        // FIRE toggles sound, and the on and off buttons follow the new state. The second FIRE
        // restores the starting state.
        assertEquals(!sound, app.sound.soundEnabled);
        assertEquals(!sound, options.soundOnButton.hasImage);
        assertEquals(sound, options.soundOffButton.hasImage);
        Phone.key(Phone.FIRE);
        assertEquals(sound, app.sound.soundEnabled);

        Phone.key(Phone.UP);
        // The language line opens main menu 7. Back returns to Options, and a second Back goes to
        // the main menu.
        Phone.key(Phone.FIRE);
        assertSame(app.mainMenu, Phone.top());
        assertEquals(7, app.mainMenu.currentMenu);
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(options, Phone.top());
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(app.mainMenu, Phone.top());
    }

    @Test
    public void d_keepsTheProfileAfterARestart() throws Exception {
        // Exiting saves the profiles, and the restart must load all three with the new name and
        // look.
        app.exitApp();
        app = Phone.restart();
        ItemSelectScreen options = openOptions();
        assertEquals(3, app.playerCount);
        assertArrayEquals(ResourceFile.encodeText("Kate"), options.slotBars[options.cursorOffset].getData());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertSame(app.profileEditor, Phone.top());
        assertArrayEquals(TextPanel.appendByte(nameLine("Kate"), 0), shownNameLine());
        assertEquals(editedPicture, picture());
        Phone.key(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_addsUpToSixProfilesAndScrolls() {
        ItemSelectScreen options = app.optionsScreen;
        assertSame(options, Phone.top());
        // Each pass moves to the add slot, opens the editor and leaves it, so the count grows from
        // 4 to 6.
        for (int n = 4; n <= 6; n++) {
            Phone.keys(Phone.RIGHT, 3);
            Phone.key(Phone.FIRE);
            assertSame(app.profileEditor, Phone.top());
            Phone.key(Phone.RIGHT_SOFT);
            assertEquals(n, app.playerCount);
        }
        // With six profiles the window starts at profile 3, and the add slot is gone.
        assertEquals(3, options.firstIndex);
        assertEquals(2, options.cursorOffset);
        assertFalse(options.addButton.hasImage);
        Phone.key(Phone.RIGHT);
        assertEquals(3, options.firstIndex);
        // The first two LEFT presses move the cursor from offset 2 to 0. The next two scroll the
        // window from 3 to 1.
        Phone.keys(Phone.LEFT, 4);
        assertEquals(1, options.firstIndex);
        assertEquals(0, options.cursorOffset);
        assertFalse(Navigator.loading);
        // Slot 0 now shows profile 1, the first in the window.
        assertArrayEquals(app.readPlayerBytes(1, false, false), options.slotBars[0].getData());
    }
}
