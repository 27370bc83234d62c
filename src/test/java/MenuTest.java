import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static JeopardyApplet app;

    static void assertMenu(int menu, byte[] labels) {
        assertSame(app.mainMenu, Phone.top());
        assertEquals(menu, app.mainMenu.currentMenu);
        assertArrayEquals(labels, app.mainMenu.menuList.getData());
    }

    /** Opens the item: GameScreen2 on top with the text, the title and a Back soft key. */
    static void openPage(int item, int text, int title) {
        assertEquals(item, app.mainMenu.menuList.m_cursor);
        Phone.key(Phone.FIRE);
        assertSame(app.gameInfoScreen, Phone.top());
        assertArrayEquals(ScreenBase.dataBank.getBytes(text), app.gameInfoScreen.panel.getData());
        assertArrayEquals(ScreenBase.dataBank.getBytes(title), app.gameInfoScreen.titleBar.getData());
        assertArrayEquals(ResourceFile.encodeText("Back"), app.gameInfoScreen.rightSoftKey.getData());
    }

    /** Back returns to the menu with its cursor on the item. */
    static void back(int menu, int labelId, int item) {
        Phone.key(Phone.RIGHT_SOFT);
        assertMenu(menu, ScreenBase.dataBank.getBytes(labelId));
        assertEquals(item, app.mainMenu.menuList.m_cursor);
    }

    @Test
    public void a_newGameAndDifficultyMenusWithBack() {
        app = Phone.startInEnglish();
        assertMenu(1, ScreenBase.dataBank.getBytes(16));
        Phone.key(Phone.FIRE); // New game
        assertMenu(2, ScreenBase.dataBank.getBytes(17));
        assertArrayEquals(ResourceFile.encodeText("Back"), app.mainMenu.rightSoftKey.getData());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // Vs. computer
        assertMenu(3, ScreenBase.dataBank.getBytes(19));
        Phone.key(Phone.RIGHT_SOFT);
        assertMenu(2, ScreenBase.dataBank.getBytes(17));
        assertEquals(1, app.mainMenu.menuList.m_cursor);
        Phone.key(Phone.RIGHT_SOFT);
        assertMenu(1, ScreenBase.dataBank.getBytes(16));
        assertArrayEquals(ResourceFile.encodeText("Exit"), app.mainMenu.rightSoftKey.getData());
    }

    @Test
    public void b_helpPagesAndAboutWithBack() {
        Phone.keys(Phone.DOWN, 2);
        Phone.key(Phone.FIRE); // Help
        assertMenu(4, ScreenBase.dataBank.getBytes(18));
        for (int item = 0; item < 3; item++) {
            openPage(item, 28 - 2 * item, 29 - 2 * item);
            back(4, 18, item);
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.RIGHT_SOFT);
        assertMenu(1, ScreenBase.dataBank.getBytes(16));
        Phone.key(Phone.DOWN);
        openPage(3, 20, 21); // About
        // held down, the page scrolls on each tick to its last row; released, it stops; up goes back a row
        final TextPanel page = app.gameInfoScreen.panel;
        assertTrue(page.m_count > page.m_visibleCount + 2);
        Phone.paint();
        app.canvas.keyPressed(Phone.DOWN);
        Phone.waitFor("the last row", new Phone.Condition() {
            public boolean holds() {
                return page.m_topIndex == page.m_count - page.m_visibleCount;
            }
        });
        Phone.paint();
        app.canvas.keyReleased(Phone.DOWN);
        Phone.key(Phone.UP);
        assertEquals(page.m_count - page.m_visibleCount - 1, page.m_topIndex);
        back(1, 16, 3);
        String credits = new String(ScreenBase.dataBank.getBytes(20), 0);
        assertTrue(credits.indexOf(new String(ResourceFile.encodeText("Developed by Example Studio"), 0)) > 0);
        assertTrue(credits.indexOf(new String(ResourceFile.encodeText("v. 1.0.2 "), 0)) > 0);
    }

    /** Exit? from the item and the Exit soft key; No returns, Yes closes the app and saves the profiles. */
    @Test
    public void c_exitConfirmation() throws Exception {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // Exit
        assertMenu(6, ResourceFile.encodeText("Yes|No"));
        assertArrayEquals(ResourceFile.encodeText("Exit?"), app.mainMenu.exitPrompt.getData());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // No
        assertMenu(1, ScreenBase.dataBank.getBytes(16));
        Phone.key(Phone.RIGHT_SOFT); // Exit
        assertMenu(6, ResourceFile.encodeText("Yes|No"));
        Phone.key(Phone.RIGHT_SOFT); // Back = No
        assertMenu(1, ScreenBase.dataBank.getBytes(16));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.UP); // the menu keeps its cursor on No
        Phone.key(Phone.FIRE); // Yes
        assertNull(app.canvas);
        RecordStore store = RecordStore.openRecordStore("P", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, in.readInt()); // language
        assertEquals(106, in.readShort());
    }

    /** With a saved game the main menu has Continue, and New game asks first: No returns, Yes opens the new-game menu. */
    @Test
    public void d_restartConfirmationWithASavedGame() throws Exception {
        app = Phone.restart();
        Phone.waitFor("the main menu", new Phone.Condition() {
            public boolean holds() {
                return Phone.top() == app.mainMenu && app.mainMenu.currentMenu == 1;
            }
        });
        Phone.key(Phone.FIRE); // New game
        Phone.key(Phone.FIRE); // Solo practice
        assertSame(app.gameScreen, Phone.top());
        Phone.key(Phone.RIGHT_SOFT); // pause menu
        Phone.keys(Phone.DOWN, 3);
        Phone.key(Phone.FIRE); // Quit
        assertMenu(0, ScreenBase.dataBank.getBytes(15));
        Phone.key(Phone.FIRE); // New game
        assertMenu(8, ResourceFile.encodeText("Yes|No"));
        assertArrayEquals(ResourceFile.encodeText("ARE YOU SURE YOU WANT TO| RESTART THE GAME?"), app.mainMenu.restartPrompt.getData());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // No
        assertMenu(0, ScreenBase.dataBank.getBytes(15));
        Phone.key(Phone.FIRE);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE); // Yes
        assertMenu(2, ScreenBase.dataBank.getBytes(17));
        Phone.key(Phone.RIGHT_SOFT);
        assertMenu(0, ScreenBase.dataBank.getBytes(15));
    }

    /** The pages' text panels take an empty text, a text of gaps alone and a last part after a line break. */
    @Test
    public void e_textPanelsTakeEmptyAndBlankTexts() {
        assertArrayEquals(new byte[0], TextPanel.getSegment(ResourceFile.encodeText("Yes|"), 1));
        TextPanel list = new TextPanel((byte) 1);
        list.setBounds(0, 0, 100, 100);
        list.setData(new byte[0]);
        assertEquals(0, list.m_count);
        TextPanel page = new TextPanel((byte) 0);
        page.setBounds(0, 0, 100, 100);
        page.setData(ResourceFile.encodeText("Yes|  "));
        assertEquals(2, page.m_count);
    }
}
