/*
 * Runs MiniGolfCastles.roll directly on small courses the test builds itself, while the game
 * started once before the class idles in its menus. Each test then checks the ball's phase,
 * position, velocity and strokes. @Before resets the course, gate, slider, cup, strokes and clock
 * before every test, so the tests do not depend on their order. roll() places the ball at its shot
 * point with a given velocity and steps it for a given number of milliseconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The ball's rules, on courses of the test's own; the game waits in its menus meanwhile.
public class PhysicsTest
{
    static final int TILE = 1024;
    static MiniGolfCastles game;

    @BeforeClass
    public static void toMenus() throws Exception
    {
        Host.startToMenus();
        game = Host.game;
        new GameRenderer(176, 220);
    }

    /**
     * A gateX and sliderRow of -1 leave out the gate and the slider, the cup sits 100 tiles away
     * where no ball reaches it, and clock 0 fixes the time at which the gate and slider are read.
     */
    @Before
    public void flatCourse()
    {
        course(new byte[][] {{1, 0, 0, 10, 10, 0}}, new byte[0][]);
        game.gateX = -1;
        game.sliderRow = -1;
        game.cupX = 100 * TILE;
        game.strokes = 1;
        MiniGolfCastles.clock = 0;
    }

    /**
     * Each cells row begins with a tile type as getTileType returns it (1 flat, 2 to 5 slopes, 7
     * water); the course is 10 by 10 tiles.
     */
    static void course(byte[][] cells, byte[][] walls)
    {
        MiniGolfCastles.cells = cells;
        MiniGolfCastles.walls = walls;
        MiniGolfCastles.courseWidth = 10;
        MiniGolfCastles.courseHeight = 10;
    }

    static void roll(float x, float y, float velocityX, float velocityY, int ms)
    {
        // The shot point is set to the starting position, which is where water puts the ball back.
        game.ballX = game.shotX = x;
        game.ballY = game.shotY = y;
        game.velocityX = velocityX;
        game.velocityY = velocityY;
        game.phase = MiniGolfCastles.ROLL;
        game.stepTime = 0;
        game.roll(ms);
    }

    @Test
    public void frictionStopsTheBall()
    {
        roll(TILE, 5 * TILE, 3000, 0, 5000);
        assertEquals(MiniGolfCastles.AIM, game.phase);
        // v * v / (2 * friction)
        assertEquals(TILE + 3000 * 3000 / 3200, game.ballX, 60);
    }

    @Test
    public void slopesSendTheBallDownhill()
    {
        // Each row holds a slope type and the expected signs of x and y velocity after 100 ms from
        // rest: types 2 and 3 send the ball towards -x and -y, types 4 and 5 towards +y and +x,
        // against the rise that CourseTest measures.
        byte[][] slopes = {{2, -1, 0}, {3, 0, -1}, {4, 0, 1}, {5, 1, 0}};
        for (int i = 0; i < slopes.length; i++)
        {
            course(new byte[][] {{slopes[i][0], 0, 0, 10, 10, 0}}, new byte[0][]);
            roll(5 * TILE, 5 * TILE, 0, 0, 100);
            assertEquals(MiniGolfCastles.ROLL, game.phase);
            assertEquals(slopes[i][1], Math.signum(game.velocityX), 0);
            assertEquals(slopes[i][2], Math.signum(game.velocityY), 0);
        }
        course(new byte[][] {{3, 0, 0, 10, 10, 0}}, new byte[0][]);
        roll(5 * TILE, TILE, 0, 3000, 300);
        float uphill = game.ballY;
        course(new byte[][] {{1, 0, 0, 10, 10, 0}}, new byte[0][]);
        roll(5 * TILE, TILE, 0, 3000, 300);
        // Type 3 rises along +y, so a ball sent that way at 3000 covers more than 50 units less in
        // 300 ms than it does on flat ground.
        assertTrue("uphill slows it", uphill < game.ballY - 50);
    }

    @Test
    public void wallsAndTheCourseEdgeBounceTheBall()
    {
        // The wall lies along x = 6 tiles. A ball 20 units short of it at 4000 would travel 80
        // units in 20 ms, so it has to bounce.
        course(new byte[][] {{1, 0, 0, 10, 10, 0}}, new byte[][] {{6, 0, 6, 10}});
        roll(6 * TILE - 20, 5 * TILE, 4000, 0, 20);
        assertTrue(game.velocityX < 0);
        assertTrue(game.ballX < 6 * TILE);
        // The bounce keeps 0.8 of the speed, giving about -3200.
        assertEquals(-0.8f * 4000, game.velocityX, 80);
        // The course's edge at y = 0 bounces the ball just as a wall does.
        roll(5 * TILE, 20, 0, -4000, 20);
        assertTrue(game.velocityY > 0);
        assertTrue(game.ballY >= 0);
    }

    @Test
    public void waterPutsTheBallBackWithAPenaltyStroke()
    {
        // The water cell comes after the flat one, on a strip that a ball sent at 5000 reaches
        // well before it stops.
        course(new byte[][] {{1, 0, 0, 10, 10, 0}, {7, 3, 0, 4, 10, 0}}, new byte[0][]);
        roll(TILE, 5 * TILE, 5000, 0, 1000);
        assertEquals(MiniGolfCastles.AIM, game.phase);
        assertEquals(TILE, game.ballX, 0);
        // The ball returns to the shot point, x = TILE, and gains one penalty stroke on top of the
        // one already counted.
        assertEquals(2, game.strokes);
    }

    @Test
    public void theCupTakesOnlyASlowBall()
    {
        game.cupX = 5 * TILE + 512;
        game.cupY = 5 * TILE + 512;
        // At 6000 the ball still has about 5570 units/s when it reaches the cup 1.5 tiles on, and
        // rolls past it. Started half a tile away at 1500, it arrives at about 780 and is taken,
        // snapped to the cup's centre.
        roll(4 * TILE, game.cupY, 6000, 0, 400);
        assertEquals(MiniGolfCastles.ROLL, game.phase);
        assertTrue(game.ballX > game.cupX);
        roll(5 * TILE, game.cupY, 1500, 0, 600);
        assertEquals(MiniGolfCastles.HOLED, game.phase);
        assertEquals(game.cupX, game.ballX, 0);
    }

    @Test
    public void theGateStopsTheBallOnlyWhileClosed()
    {
        game.gateX = 5;
        game.gateY = 5;
        MiniGolfCastles.clock = 2000;
        // While the gate is closed at clock 2000, the ball is stopped before x = 5 tiles and is
        // back in AIM within the 1000 ms, well short of the 1.9 s that friction alone would take.
        roll(4 * TILE, 5 * TILE + 512, 3000, 0, 1000);
        assertEquals(MiniGolfCastles.AIM, game.phase);
        assertTrue(game.ballX < 5 * TILE);
        MiniGolfCastles.clock = 0;
        roll(4 * TILE, 5 * TILE + 512, 3000, 0, 1000);
        // With the gate open at clock 0, the ball rolls its full 2812 units to about 6908, past 6
        // tiles.
        assertTrue(game.ballX > 6 * TILE);
    }

    @Test
    public void theSliderBouncesTheBallAndStartsItsCombo()
    {
        game.sliderRow = 2;
        game.sliderX = 5;
        game.sliderY = 5;
        MiniGolfCastles.clock = 0;
        // At clock 0 the slider sits in the ball's path at x = 5.5 tiles, sends it back towards -y
        // and sets combo to 2.
        roll(5 * TILE + 512, 4 * TILE, 0, 3000, 600);
        assertTrue(game.velocityY < 0);
        assertTrue(game.ballY < 5 * TILE);
        assertEquals(2, game.combo);
        MiniGolfCastles.clock = 750;
        game.combo = -1;
        roll(5 * TILE + 512, 4 * TILE, 0, 3000, 600);
        assertEquals("moved a tile aside, it misses", -1, game.combo);
    }

    @Test
    public void loadingStopsWhileTheGameIsPaused()
    {
        // updateLoadProgress returns true while the game is paused; the flag is reset afterwards
        // so later tests run with it cleared.
        assertEquals(false, MiniGolfCastles.updateLoadProgress(10));
        game.paused = true;
        assertEquals(true, MiniGolfCastles.updateLoadProgress(20));
        game.paused = false;
    }
}
