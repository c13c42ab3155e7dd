/*
 * Walks a first start through choosing a language, answering the sound prompt, passing the title
 * and exiting, then starts again. Each test goes on from the state the one before left.
 * NAME_ASCENDING runs them by name, hence the letter prefixes. The settings are read both through
 * RecordStorage and straight from the settings record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A first start, then a start after exit: the steps follow each other.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpTest
{
    @BeforeClass
    public static void startFresh() throws Exception
    {
        Host.start();
    }

    @Test
    public void a_firstStartListsTheLanguages() throws Exception
    {
        Host.waitFor(() -> Host.softKey("left") != null);
        assertEquals(1, Host.game.state);
        assertEquals("Select", Host.softKey("left"));
        // Key 8 moves to index 1, and the left label turns German.
        Host.press(Canvas.KEY_NUM8);
        assertEquals(1, RecordStorage.index);
        assertEquals("Auswählen", Host.softKey("left"));
        // Two presses up from 1 leave the index at 0, not wrapped below it.
        Host.press(Canvas.KEY_NUM2);
        Host.press(Canvas.KEY_NUM2);
        assertEquals(0, RecordStorage.index);
        // The left soft key (-6) picks German, stored as setting 2 = 1.
        Host.press(Canvas.KEY_NUM8);
        Host.softKey(-6);
        Host.waitFor(() -> Host.game.state == 2);
        assertEquals(1, RecordStorage.getSetting(2));
    }

    @Test
    public void b_soundPromptAsksInTheChosenLanguage() throws Exception
    {
        Host.waitFor(() -> Host.softKey("right") != null);
        assertEquals("An", Host.softKey("left"));
        assertEquals("Aus", Host.softKey("right"));
        // The right soft key answers Aus: setting 3 becomes 1 and sound stays off.
        Host.softKey(-7);
        Host.waitFor(() -> Host.game.state == 3);
        assertEquals(1, RecordStorage.getSetting(3));
        assertFalse(Host.game.audio.isEnabled());
    }

    @Test
    public void c_titleScreenEndsOnAKey() throws Exception
    {
        // With no key for half a second, the title must still be state 3.
        Thread.sleep(500);
        assertEquals(3, Host.game.state);
        Host.press(Canvas.KEY_NUM1);
        Host.waitForPage(1);
        // The menu text comes out in German, so the choice carried over.
        assertEquals("Neues Spiel", ImageLoader.loadText(2));
    }

    @Test
    public void d_exitSavesTheLanguageAndTheNextStartAsksForSound() throws Exception
    {
        assertEquals("Beenden", Host.softKey("right"));
        Host.softKey(-7);
        // Exit counts as done once screen 4 shows and a record store exists.
        Host.waitFor(() -> RecordStorage.getScreen() == 4 && RecordStore.listRecordStores() != null);
        RecordStore store = RecordStore.openRecordStore("settings", false);
        // Record 1 of the settings store starts with the language index 1.
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
        store.closeRecordStore();

        // The second start is expected at the sound prompt in German; An (-6) turns sound on.
        Host.start();
        Host.waitFor(() -> Host.game.state == 2 && Host.softKey("left") != null);
        assertEquals("An", Host.softKey("left"));
        Host.softKey(-6);
        Host.waitFor(() -> Host.game.state == 3);
        assertTrue(Host.game.audio.isEnabled());
    }
}
