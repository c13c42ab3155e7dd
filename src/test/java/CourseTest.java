/*
 * Checks the course model on the first three built-in holes: the tile types and terrain heights
 * read through MiniGolfCastles' static lookups, its fixed-point sine and cosine, Decor's
 * point-in-quad test and the follow camera's easing. hole() swaps the static cell table those
 * lookups read, so each check runs on whichever hole was chosen last. No game is started. Heights
 * are compared after three bits are dropped, which puts them in the same units as TILE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

// The course model behind GameRenderer's statics, and the zone test of the cameras.
public class CourseTest
{
    static final int TILE = 1024;

    /**
     * Points the static cells field at the built-in table for this hole; getTileType and
     * getTerrainHeight read that field, so every later lookup uses the hole chosen last.
     */
    static void hole(int hole)
    {
        MiniGolfCastles.cells = MiniGolfCastles.CELLS[hole];
    }

    /**
     * Shifting right by three bits puts the height in the units the assertions use, so the middle
     * of a slope compares directly with TILE / 2, which is 512.
     */
    static int height(int fx, int fy)
    {
        return MiniGolfCastles.getTerrainHeight(fx, fy) >> 3;
    }

    @Test
    public void slopesRiseHalfATileATileEachWay()
    {
        hole(0);
        // type 3 rises along +y from 7 to 9, to the plateau at one tile
        assertEquals(3, MiniGolfCastles.getTileType(2 * TILE, 8 * TILE));
        assertEquals(0, height(2 * TILE, 7 * TILE));
        assertEquals(TILE / 2, height(2 * TILE, 8 * TILE));
        hole(1);
        // type 2 rises along +x from 3 to 5, type 5 falls from 6 to 8
        assertEquals(2, MiniGolfCastles.getTileType(4 * TILE, TILE));
        assertEquals(TILE / 2, height(4 * TILE, TILE));
        assertEquals(5, MiniGolfCastles.getTileType(7 * TILE, TILE));
        assertEquals(TILE / 2, height(7 * TILE, TILE));
        // Half a tile further down the falling slope the height halves again, 512 at x = 7 tiles
        // and 256 at 7.5 tiles, so the fall is linear within the tile.
        assertEquals(TILE / 4, height(7 * TILE + TILE / 2, TILE));
        hole(2);
        // type 4 rises along -y, from the ground at 5 to the tee's platform at 3
        assertEquals(4, MiniGolfCastles.getTileType(TILE, 4 * TILE));
        assertEquals(TILE / 2, height(TILE, 4 * TILE));
        assertEquals(TILE / 4, height(TILE, 4 * TILE + TILE / 2));
    }

    @Test
    public void slopesMeetTheGroundAcrossCellBorders()
    {
        hole(0);
        // Two units before the plateau's border the slope is within one unit of TILE - 1, so it
        // joins the plateau's height of TILE without a step.
        assertEquals(TILE - 1, height(2 * TILE, 9 * TILE - 2), 1);
        assertEquals(1, MiniGolfCastles.getTileType(2 * TILE, 9 * TILE));
        assertEquals(TILE, height(2 * TILE, 9 * TILE));
        hole(2);
        // On hole 2 the platform keeps the full height up to its last unit, and the ground two
        // tiles further on is back at 0.
        assertEquals(TILE, height(TILE, 3 * TILE - 1));
        assertEquals(TILE, height(TILE, 3 * TILE));
        assertEquals(0, height(TILE, 5 * TILE));
    }

    @Test
    public void waterAndOutsideTheCourse()
    {
        hole(0);
        assertEquals(7, MiniGolfCastles.getTileType(2 * TILE, 4 * TILE));
        // Points left of the course, past its right side and below its last row all give type 0,
        // and the height there is 0 as well.
        assertEquals(0, MiniGolfCastles.getTileType(-1, TILE));
        assertEquals(0, MiniGolfCastles.getTileType(5 * TILE, TILE));
        assertEquals(0, MiniGolfCastles.getTileType(TILE, 12 * TILE));
        assertEquals(0, MiniGolfCastles.getTerrainHeight(TILE, 12 * TILE));
    }

    @Test
    public void sinesAndCosinesInTurns()
    {
        assertEquals(1024, MiniGolfCastles.sinFixed(256));
        assertEquals(-1024, MiniGolfCastles.cosFixed(512));
        // The first two checks put a quarter turn at 256 and a result of 1024 for one; -896 is a
        // full turn of 1024 below 128, an eighth turn, whose sine is about 0.707 × 1024 = 724.
        assertEquals(724, MiniGolfCastles.sinFixed(128 - 1024));
    }

    @Test
    public void pointInQuadInsideOutsideAndOnAnEdge()
    {
        float[] quad = {0, 0, 100, 0, 120, 80, -20, 80};
        assertTrue(Decor.isPointInQuad(50, 40, quad));
        // Points on an edge or a corner, such as (50, 0) and (100, 0), count as inside.
        assertTrue(Decor.isPointInQuad(50, 0, quad));
        assertTrue(Decor.isPointInQuad(100, 0, quad));
        assertFalse(Decor.isPointInQuad(50, -1, quad));
        // (115, 20) is outside because the slanted right edge from (100, 0) to (120, 80) is at x =
        // 105 when y = 20.
        assertFalse(Decor.isPointInQuad(115, 20, quad));
        // The same quad listed in the opposite order gives the same answers, so the result does
        // not depend on the order of the corners.
        float[] reversed = {-20, 80, 120, 80, 100, 0, 0, 0};
        assertTrue(Decor.isPointInQuad(50, 40, reversed));
        assertFalse(Decor.isPointInQuad(200, 40, reversed));
    }

    // the rolling ball's camera: the focus eases onto the ball and, after seven seconds, stays on it
    @Test
    public void followCameraSettlesOnTheBall() throws Exception
    {
        CameraController camera = new CameraController(176, 220);
        camera.setCellMap(new byte[][] {{0, 0, 0, 10, 10, 0, 10}, {0, 1, 1, 10, 10, 0, 10}});
        camera.update(200, 0, -200, 1, 0, 0, 0);
        // startTime and focusX are static, so they are read and set with a null receiver.
        Field start = CameraController.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // Moving startTime eight seconds into the past puts the camera beyond its seven-second
        // easing, so the next update leaves focusX on the ball's x of 1000.
        start.setLong(null, System.currentTimeMillis() - 8000);
        camera.update(1000, 0, -1000, 1, 0, 0, 1);
        Field focusX = CameraController.class.getDeclaredField("focusX");
        focusX.setAccessible(true);
        assertEquals(1000.0f, focusX.getFloat(null), 0.01f);
    }
}
