/*
 * Plays one round through Host's key presses, in test-name order: each test picks up the round
 * where the one before left it. The round goes from the golfer choice through the intro, aiming, a
 * shot into the water, a pause and resume, and four holed balls, to the score card. The single
 * game and its state are shared through the static field, so no test can be run on its own. Checks
 * read the game's fields, RecordStorage and the camera of GameRenderer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A round as a player plays it, from the main menu's New game to the score card.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest
{
    static MiniGolfCastles game;

    @BeforeClass
    public static void newGame() throws Exception
    {
        Host.startToMenus();
        game = Host.game;
        // With the highlight on the first row, 5 starts a new game, and the test waits for the
        // golfer choice on screen 1.
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> RecordStorage.getScreen() == 1 && game.phase == MiniGolfCastles.GOLFER);
    }

    @Test
    public void a_choosingAGolferLoadsTheFirstHole() throws Exception
    {
        assertEquals(100, game.loadPercent);
        assertEquals("Pause", Host.softKey("right"));
        Host.press(Canvas.KEY_NUM4);
        assertEquals(3, RecordStorage.index);
        // One left press lands on index 3 and two right presses then reach golfer 1, so the choice
        // wraps round past its last entry.
        Host.press(Canvas.KEY_NUM6);
        Host.press(Canvas.KEY_NUM6);
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> game.phase == MiniGolfCastles.INTRO);
        assertEquals(1, game.golfer);
        assertEquals(80, game.loadPercent);
        assertEquals(5, GameRenderer.getCourseWidth());
        assertEquals(12, GameRenderer.getCourseHeight());
        // The ball starts half a tile into column 2: 2 × 1024 + 512.
        assertEquals(2 * 1024 + 512, (int)game.ballX);
    }

    @Test
    public void b_theIntroShowsTheHoleFromTheOverviewCamera() throws Exception
    {
        Host.waitFor(() -> game.phaseTime > 3000);
        CameraController camera = GameRenderer.cameraController;
        // With the scale factor that c uses, 0.1171875 or 120 per tile, the overview camera is at
        // 2, 12 and 4 tiles; 12 is the hole's height.
        assertEquals(240.0f, camera.camX, 0.01f);
        assertEquals(1440.0f, camera.camY, 0.01f);
        assertEquals(480.0f, camera.camZ, 0.01f);
        Host.waitFor(() -> game.phase == MiniGolfCastles.AIM);
    }

    @Test
    public void c_aimingTurnsAndZoomsTheCameraBehindTheBall() throws Exception
    {
        int before = game.angle;
        Host.hold(Canvas.KEY_NUM4, 400);
        assertTrue(game.angle > before + 50);
        Host.hold(Canvas.KEY_NUM6, 400);
        assertEquals(before, game.angle, 30);
        CameraController camera = GameRenderer.cameraController;
        // camZ adds the ball's y where camX subtracts its x, because the camera's z runs opposite
        // to the ball's y.
        float dx = camera.camX - game.ballX * 0.1171875f;
        float dz = camera.camZ + game.ballY * 0.1171875f;
        // 700 + 20 × 13 = 960; one press of 2 changes this distance to 908, four 13-unit steps
        // less.
        assertEquals(700 + 20 * 13, Math.sqrt(dx * dx + dz * dz), 1.0);
        Host.press(Canvas.KEY_NUM2);
        Thread.sleep(100);
        dx = camera.camX - game.ballX * 0.1171875f;
        dz = camera.camZ + game.ballY * 0.1171875f;
        assertEquals(700 + 16 * 13, Math.sqrt(dx * dx + dz * dz), 1.0);
    }

    @Test
    public void d_aShotIntoTheWaterCostsAStrokeAndComesBack() throws Exception
    {
        // An angle of 256 is a quarter turn in the units of sinFixed, so the shot goes along +y,
        // as the velocity checks below confirm.
        game.angle = 256;
        float teeY = game.ballY;
        game.canvas.keyPressed(Canvas.KEY_NUM5);
        Host.waitFor(() -> game.power == 100);
        assertEquals(MiniGolfCastles.SWING, game.phase);
        // the screen: the horizon's ground colour of theme 1 and the full power bar
        Image screen = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        game.paint(screen.getGraphics(), false);
        int[] pixel = new int[1];
        // Samples one pixel of the painted screen in the ground band and one in the power bar.
        screen.getRGB(pixel, 0, 1, 90, GameMIDlet.screenHeight - 25, 1, 1);
        assertEquals(0xC08020, pixel[0] & 0xFFFFFF);
        screen.getRGB(pixel, 0, 1, 150, GameMIDlet.screenHeight - 60, 1, 1);
        assertEquals(6466867, pixel[0] & 0xFFFFFF);
        game.canvas.keyReleased(Canvas.KEY_NUM5);
        Host.waitFor(() -> game.phase == MiniGolfCastles.ROLL);
        assertEquals(1, game.strokes);
        assertEquals(0.0f, game.velocityX, 1.0f);
        assertTrue(game.velocityY > 7000.0f);
        Host.waitFor(() -> game.phase == MiniGolfCastles.AIM);
        // The water sends the ball back to the tee's y with a second stroke counted.
        assertEquals(2, game.strokes);
        assertEquals(teeY, game.ballY, 0.01f);
    }

    @Test
    public void e_pauseGoesToTheMenusAndContinueGoesOn() throws Exception
    {
        Host.softKey(-7);
        Host.waitForPage(1);
        assertTrue(MiniGolfCastles.isPaused());
        // Row 0 is highlighted while a round is paused, so 5 returns to the round, keeping its
        // strokes and hole 0.
        assertEquals(0, RecordStorage.getEntryState(4));
        assertEquals(0, RecordStorage.index);
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> RecordStorage.getScreen() == 1);
        assertFalse(MiniGolfCastles.isPaused());
        assertEquals(MiniGolfCastles.AIM, game.phase);
        assertEquals(2, game.strokes);
        assertEquals(0, game.hole);

        // the phone pausing the MIDlet pauses the round too
        game.pauseApp();
        game.resume();
        Host.waitForPage(1);
        assertTrue(MiniGolfCastles.isPaused());
        Host.press(Canvas.KEY_NUM5);
        Host.waitFor(() -> RecordStorage.getScreen() == 1 && game.phase == MiniGolfCastles.AIM);
        assertEquals(2, game.strokes);
    }

    @Test
    public void f_theCupTakesTheBallAndAfterFourHolesTheScoreCardShows() throws Exception
    {
        for (int hole = 0; hole < 4; hole++)
        {
            Host.waitFor(() -> game.phase == MiniGolfCastles.INTRO || game.phase == MiniGolfCastles.AIM);
            // The test presses 1 and waits for AIM, which covers a hole that starts in its intro
            // as well as one already aiming.
            Host.press(Canvas.KEY_NUM1);
            Host.waitFor(() -> game.phase == MiniGolfCastles.AIM);
            // Placing the ball 100 units beside the cup at -500 makes it arrive slowly enough to
            // be taken, as PhysicsTest's cup test requires.
            game.ballX = game.cupX + 100;
            game.ballY = game.cupY;
            game.velocityX = -500;
            game.velocityY = 0;
            game.phase = MiniGolfCastles.ROLL;
            Host.waitFor(() -> MiniGolfCastles.isComplete());
        }
        Host.waitFor(() -> RecordStorage.getScreen() == 2);
        assertEquals(4, game.getLevelData().length);
        // The first hole's entry records the 2 strokes of the water shot.
        assertEquals(2, game.getLevelData()[0][1]);
        assertEquals(1, RecordStorage.getEntryState(4));
        // Setting 5 back at 0 marks that no round is in progress any more.
        assertEquals(0, RecordStorage.getSetting(5));
        assertEquals("Back", Host.softKey("right"));
        Host.softKey(-7);
        Host.waitForPage(1);
        assertEquals("Continue is hidden again", 0, RecordStorage.index);
    }
}
