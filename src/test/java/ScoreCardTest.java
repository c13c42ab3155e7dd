/*
 * Plays one hole to its end by putting the ball on the cup, then opens the score card from the
 * pause menu. It checks the card's one row and its labels, and leaves the card twice, once with
 * the Back soft key and once with key 5. Finally it starts a new game. Each key waits for the
 * game's phase or screen first, and RecordStorage entry states show which menu items apply.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// The score card (the Emitter) opened from the main menu once a hole has been played.
public class ScoreCardTest
{
    @Test
    public void aPlayedHoleShowsInTheCardAndBackReturnsToTheMenus() throws Exception
    {
        Host.startToMenus();
        final MiniGolfCastles game = Host.game;
        // Entry 3 reports 2 before any hole is played and 0 once one has been.
        assertEquals(2, RecordStorage.getEntryState(3));
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> game.phase == MiniGolfCastles.GOLFER);
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> game.phase == MiniGolfCastles.INTRO);
        Host.press(Canvas.KEY_NUM1);
        Host.waitFor(() -> game.phase == MiniGolfCastles.AIM);
        // A stopped ball on the cup with 3 strokes, set just before ROLL, lets the hole end
        // without a shot; hole turning 1 shows it was counted.
        game.ballX = game.cupX;
        game.ballY = game.cupY;
        game.velocityX = 0;
        game.velocityY = 0;
        game.strokes = 3;
        game.phase = MiniGolfCastles.ROLL;
        Host.waitFor(() -> game.hole == 1);
        assertEquals(0, RecordStorage.getEntryState(3));

        Host.softKey(-7);
        Host.waitForPage(1);
        // Continue, New game, Score card
        Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM8);
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> RecordStorage.getScreen() == 2 && "Back".equals(Host.softKey("right")));
        // The one row holds 1, then the 3 strokes set above.
        int[][] rows = game.getLevelData();
        assertEquals(1, rows.length);
        assertEquals(1, rows[0][0]);
        assertEquals(3, rows[0][1]);
        assertEquals("Strokes", game.getText(-1, 1, 0));
        assertEquals(null, game.getText(-1, 2, 0));
        Host.softKey(-7);
        Host.waitForPage(1);
        assertEquals("the round stays paused: Continue shows", 0, RecordStorage.getEntryState(4));

        // The selection stays on Score card, so 5 reopens it, and 5 on the card returns as Back
        // did.
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> RecordStorage.getScreen() == 2 && "Back".equals(Host.softKey("right")));
        Host.press(Canvas.KEY_NUM5);
        Host.waitForPage(1);

        // New game leaves the paused round for a new one: its slot assignment asks for it
        Host.press(Canvas.KEY_NUM2);
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> game.phase == MiniGolfCastles.GOLFER);
        // Starting over resets the hole to 0, empties the card, sets setting 6 to 0 and entry 4
        // from 0 to 1.
        assertEquals(0, game.hole);
        assertEquals(0, game.getLevelData().length);
        assertEquals(0, RecordStorage.getSetting(6));
        assertEquals(1, RecordStorage.getEntryState(4));
    }
}
