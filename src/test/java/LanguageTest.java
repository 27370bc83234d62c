/*
 * Tests that run in name order and share the app through a static field, each starting on the
 * screen the last one left. Choosing the second entry of the start-up language menu restarts the
 * app in German, with German menu labels and the German question pack in record store "1". A
 * restart then reads German back from storage. Finally, Options leads to the language menu, whose
 * Back returns to Options, and English switches everything back.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {
    static JeopardyApplet app;

    /**
     * The condition refreshes app from JeopardyApplet.instance on every poll, because a restart or
     * a language switch replaces the instance.
     */
    static void waitForMenu(final int menu, final int language) {
        Phone.waitFor("menu " + menu + " in language " + language, new Phone.Condition() {
            public boolean holds() {
                app = JeopardyApplet.instance;
                return JeopardyApplet.language == language && Phone.top() == app.mainMenu && app.mainMenu.currentMenu == menu;
            }
        });
    }

    /** The main menu (no saved game) shows the given table's labels and the soft key in that language. */
    static void assertMainMenu(String labels, String exit) {
        // Label table 16 must hold the encoded labels, and the menu list must show exactly that
        // table.
        assertArrayEquals(ResourceFile.encodeText(labels), ScreenBase.dataBank.getBytes(16));
        assertArrayEquals(ScreenBase.dataBank.getBytes(16), app.mainMenu.menuList.getData());
        assertArrayEquals(ResourceFile.encodeText(exit), app.mainMenu.rightSoftKey.getData());
    }

    static void assertFirstPack(String file) throws Exception {
        // The resource starts with an int length followed by that many pack bytes, and record 1 of
        // store "1" must equal those bytes.
        DataInputStream in = new DataInputStream(LanguageTest.class.getResourceAsStream(file));
        byte[] pack = new byte[in.readInt()];
        in.readFully(pack);
        RecordStore store = RecordStore.openRecordStore("1", false);
        assertArrayEquals(pack, store.getRecord(1));
        store.closeRecordStore();
    }

    @Test
    public void a_deutschRestartsTextsPacksAndMenusInGerman() throws Exception {
        Phone.start();
        // A first start opens menu 7 (the language menu) in language 1, and DOWN then FIRE picks
        // language 2.
        waitForMenu(7, 1);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        waitForMenu(1, 2);
        assertMainMenu("Neues Spiel|Optionen|Hilfe|Info|Beenden", "Beenden");
        assertFirstPack("/jeop_ger.rsp");
        // "Auswählen": the umlaut is glyph 99 (glyphs 96..102 are ÄÖÜäöüß), whatever the host's charset
        byte[] select = ResourceFile.encodeText("Ausw_hlen");
        select[4] = 99;
        assertArrayEquals(select, app.mainMenu.leftSoftKey.getData());
    }

    @Test
    public void b_germanIsRememberedAfterARestart() throws Exception {
        Phone.key(Phone.RIGHT_SOFT); // Beenden
        Phone.key(Phone.FIRE); // Ja
        // A null canvas shows that Yes has closed the app.
        assertNull(app.canvas);
        JeopardyApplet.language = 1; // statics outlive the MIDlet here; the language must come from the record store
        Phone.restart();
        waitForMenu(1, 2);
        assertMainMenu("Neues Spiel|Optionen|Hilfe|Info|Beenden", "Beenden");
        assertFirstPack("/jeop_ger.rsp");
    }

    /** Options -> Language opens the language menu, whose Back returns to Options; English switches back. */
    @Test
    public void c_optionsLanguageSwitchesBackToEnglish() throws Exception {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // Optionen
        assertSame(app.optionsScreen, Phone.top());
        Phone.keys(Phone.DOWN, 2); // Sprache
        Phone.key(Phone.FIRE);
        waitForMenu(7, 2);
        // Back from the language menu returns to Options, so the menu is opened a second time
        // before English is chosen.
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(app.optionsScreen, Phone.top());
        Phone.keys(Phone.DOWN, 2);
        Phone.key(Phone.FIRE);
        waitForMenu(7, 2);
        Phone.key(Phone.FIRE); // English
        waitForMenu(1, 1);
        assertMainMenu("New game|Options|Help|About|Exit", "Exit");
        assertFirstPack("/jeop_eng.rsp");
    }
}
