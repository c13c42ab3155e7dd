/*
 * Walks the menus of the running game with Host's key presses and checks the result through
 * RecordStorage's highlight index, page, screen and settings and through the soft key labels. The
 * tests run in name order against one game started before the class, so each test that stays in
 * the menus ends on page 1, ready for the next one. Settings changed in one test carry over to the
 * ones after it. f leaves the menus for screen 4, and g and h then drive the menu object and
 * ListMenu directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The menus of "m" as a player walks them; each step starts on the main menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    // main menu rows while Continue is hidden
    static final int SCORES = 1, OPTIONS = 2, HELP = 3, ABOUT = 4, EXIT = 5;

    @BeforeClass
    public static void toMenus() throws Exception
    {
        Host.startToMenus();
    }

    /**
     * Moves the highlight one press at a time, 8 for down and 2 for up, until the index equals
     * row, and then selects with 5. The row must be one the highlight can reach, or the loop does
     * not end.
     */
    static void select(int row) throws Exception
    {
        while (RecordStorage.index != row)
        {
            Host.press(RecordStorage.index < row ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        }
        Host.press(Canvas.KEY_NUM5);
    }

    @Test
    public void a_hiddenAndDisabledEntries() throws Exception
    {
        // Eight presses are more than the six rows, and the highlight ends on EXIT, the last row
        // while Continue is hidden.
        for (int i = 0; i < 8; i++)
        {
            Host.press(Canvas.KEY_NUM8);
        }
        assertEquals("Continue is hidden: six rows", EXIT, RecordStorage.index);
        select(SCORES);
        // The pause gives the game time to react to the selection before the checks that nothing
        // opened.
        Thread.sleep(200);
        assertEquals("the score card is not selectable", 1, RecordStorage.getPage());
        assertEquals(SCORES, RecordStorage.index);
    }

    @Test
    public void b_soundOptionCyclesBothWaysAndTheMusicFollows() throws Exception
    {
        select(OPTIONS);
        Host.waitForPage(4);
        assertEquals(0, RecordStorage.index);
        // Setting 3 is 1 while audio is off and 0 while it is on. The keys 6, 4 and 5 alternate
        // it, and waitFor polls for up to 15 seconds for the audio to follow.
        assertEquals(1, RecordStorage.getSetting(3));
        Host.press(Canvas.KEY_NUM6);
        Host.waitFor(() -> Host.game.audio.isEnabled());
        assertEquals(0, RecordStorage.getSetting(3));
        Host.press(Canvas.KEY_NUM4);
        Host.waitFor(() -> !Host.game.audio.isEnabled());
        assertEquals(1, RecordStorage.getSetting(3));
        Host.press(Canvas.KEY_NUM4);
        // With only two values, one more left press from 1 wraps round to 0.
        assertEquals("left wraps round", 0, RecordStorage.getSetting(3));
        Host.press(Canvas.KEY_NUM5);
        assertEquals("select cycles on", 1, RecordStorage.getSetting(3));
        Host.softKey(-7);
        Host.waitForPage(1);
    }

    @Test
    public void c_languagePageSwitchesTheMenus() throws Exception
    {
        select(OPTIONS);
        Host.waitForPage(4);
        select(1);
        // Row 1 of the options page opens page 16, the language list.
        Host.waitForPage(16);
        Host.press(Canvas.KEY_NUM8);
        assertEquals(1, RecordStorage.index);
        Host.press(Canvas.KEY_NUM6);
        Host.press(Canvas.KEY_NUM4);
        Host.press(Canvas.KEY_NUM5);
        Host.waitForPage(4);
        // The language chosen here, setting 2 = 1, stays for the rest of the class, so e expects
        // the German label Ja.
        assertEquals(1, RecordStorage.getSetting(2));
        assertEquals("Optionen", ImageLoader.loadText(4));
        assertEquals("Auswählen", Host.softKey("left"));
        Host.softKey(-7);
        Host.waitForPage(1);
        assertEquals("Zurück", ImageLoader.loadText(9));
    }

    @Test
    public void d_textPagesScrollThenGoBack() throws Exception
    {
        select(HELP);
        Host.waitFor(() -> RecordStorage.getPage() == 5);
        Thread.sleep(200);
        assertFalse(ListMenu.isAtEnd());
        int presses = 0;
        // Presses 8 until page 5 closes, with a cap of 40 presses so that a page which never
        // closes fails in waitForPage instead of hanging. A count above two means the text
        // scrolled before the press at its end left the page.
        while (RecordStorage.getPage() == 5 && presses < 40)
        {
            Host.press(Canvas.KEY_NUM8);
            presses++;
        }
        assertTrue("the help text scrolls before it ends", presses > 2);
        Host.waitForPage(1);
        select(ABOUT);
        Host.waitFor(() -> RecordStorage.getPage() == 6);
        Host.press(Canvas.KEY_NUM5);
        Host.waitForPage(1);
    }

    @Test
    public void e_exitAsksWhileARoundIsInProgress() throws Exception
    {
        // Setting 5 = 1 stands for a round in progress, which sends Exit to confirmation page 7
        // instead of leaving; f puts it back to 0.
        RecordStorage.setSetting(5, 1);
        select(EXIT);
        Host.waitForPage(7);
        assertEquals("Ja", Host.softKey("left"));
        Host.softKey(-7);
        Host.waitForPage(1);
    }

    @Test
    public void f_exitLeavesThroughPage23() throws Exception
    {
        RecordStorage.setSetting(5, 0);
        select(EXIT);
        // the branch page 8 sends a game with no round in progress to page 23
        Host.waitFor(() -> RecordStorage.getScreen() == 4);
    }

    // after the exit the screen stays: a page opened in mode 3 with no text keeps its back key
    @Test
    public void g_aModeThreePageWithNoTextKeepsItsBackKey() throws Exception
    {
        // The page is opened with a single Back command, and the check reads the right soft key
        // straight from the canvas.
        Host.game.menu.open(3, 0, new Command[] {new Command("Back", Command.BACK, 1)});
        assertEquals("Back", Host.softKey("right"));
    }

    // a row added hidden takes no line: hidden rows paint as no rows
    @Test
    public void h_hiddenRowsAreNotPainted() throws Exception
    {
        assertArrayEquals(paintList(0), paintList(2));
    }

    static int[] paintList(int hiddenRows)
    {
        // setItems is also given hiddenRows, so the two calls differ only in the rows they add.
        // Each row is added with a last argument of 1, which the comment above the test reads as
        // hidden.
        ListMenu.setItems(hiddenRows, null, "Menu", 0, 0, 0, -1, -1, null);
        for (int i = 0; i < hiddenRows; i++)
        {
            ListMenu.addItem(i, null, "Row " + i, 1);
        }
        // Paints into an offscreen image the size of the screen and returns all of its pixels, so
        // equal arrays mean the hidden rows drew nothing.
        Image screen = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        ListMenu.paint(screen.getGraphics());
        int[] pixels = new int[GameMIDlet.screenWidth * GameMIDlet.screenHeight];
        screen.getRGB(pixels, 0, GameMIDlet.screenWidth, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        return pixels;
    }
}
