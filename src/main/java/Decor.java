/*
 * Builds one static M3G mesh for a course and draws it. load counts the tiles that get a ground
 * quad, fills position and colour arrays with one four-vertex strip per ground tile and then one
 * per decor row, and wraps them in a vertex buffer, a strip index and an appearance. Heights come
 * from MiniGolfCastles, and toWorld turns course fixed point (1024 per tile) into world units.
 * render draws only while a vertex buffer is set, that is after load and before clear.
 * isPointInQuad is a standalone geometry test that shares no state with the mesh.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * The course's scenery: the ground of each tile that is not water, at its
 * heights and coloured by theme, and the walls of the decor rows
 * ([x1, y1, x2, y2] in tiles, along a tile edge), as one mesh of quads.
 */
public final class Decor
{
    // ground and wall colours of themes 1 to 4
    private static final int[] GROUND_COLORS = {0x4CA040, 0xC8B070, 0x7A8A6A, 0x3A7A3A};
    /**
     * Both tables are indexed by theme - 1, so a theme outside 1 to 4 throws
     * ArrayIndexOutOfBoundsException in load.
     */
    private static final int[] WALL_COLORS = {0x8A6A40, 0x9A8A7A, 0x6A6A6A, 0x5A4A3A};
    // wall height, world units
    private static final int WALL_HEIGHT = 30;

    /**
     * Null until load and again after clear; render treats it as the sign that a mesh exists.
     */
    private VertexBuffer vertexBuffer;
    private TriangleStripArray stripArray;
    private Appearance appearance;
    /**
     * Identity, so the mesh's world-unit positions are drawn as they are.
     */
    private Transform transform;

    public final void clear()
    {
        this.vertexBuffer = null;
        this.stripArray = null;
    }

    // the actors stand on the ground and need nothing of it
    public final void load(byte[][] decorData, byte[][] cells, byte[][] actors, int theme)
    {
        int width = GameRenderer.getCourseWidth();
        int height = GameRenderer.getCourseHeight();
        // Starts from the wall count so that one pass over the tiles only adds ground quads; this
        // pass and the filling pass must apply the same test in the same order, or the arrays and
        // strips would not line up.
        int quads = decorData.length;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // Samples each tile at its centre, since 512 is half a tile in fixed point.
                byte[] cell = MiniGolfCastles.cellAt((x << 10) + 512, (y << 10) + 512);
                if (cell != null && cell[0] != 7)
                {
                    quads++;
                }
            }
        }
        // Twelve entries per quad: four vertices of three components, xyz for positions and RGB
        // for colours.
        short[] positions = new short[quads * 12];
        byte[] colors = new byte[quads * 12];
        // Every strip is four vertices long, so each quad is drawn as its own two triangles.
        int[] strips = new int[quads];
        int quad = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                byte[] cell = MiniGolfCastles.cellAt((x << 10) + 512, (y << 10) + 512);
                if (cell != null && cell[0] != 7)
                {
                    // a slope's tiles are shaded darker
                    int color = darken(GROUND_COLORS[theme - 1], cell[0] >= 2 && cell[0] <= 5);
                    for (int corner = 0; corner < 4; corner++)
                    {
                        // Corners run (x, y), (x+1, y), (x, y+1), (x+1, y+1), the zigzag order a
                        // triangle strip needs to cover the tile.
                        int fx = (x + (corner & 1)) << 10;
                        int fy = (y + (corner >> 1)) << 10;
                        setVertex(positions, colors, quad * 4 + corner, fx, toWorld(MiniGolfCastles.cellHeight(cell, fx, fy)), fy, color);
                    }
                    strips[quad++] = 4;
                }
            }
        }
        for (int i = 0; i < decorData.length; i++)
        {
            int[] ends = {decorData[i][0] << 10, decorData[i][1] << 10, decorData[i][2] << 10, decorData[i][3] << 10};
            for (int corner = 0; corner < 4; corner++)
            {
                // Corners 0 and 2 take the row's first end and corners 1 and 3 its second; 0 and 1
                // sit on the ground and 2 and 3 sit WALL_HEIGHT above it, so the strip spans the
                // wall.
                int fx = ends[(corner & 1) * 2];
                int fy = ends[(corner & 1) * 2 + 1];
                int ground = toWorld(groundAt(fx, fy, width, height));
                setVertex(positions, colors, quad * 4 + corner, fx, corner < 2 ? ground : ground + WALL_HEIGHT, fy, WALL_COLORS[theme - 1]);
            }
            strips[quad++] = 4;
        }
        // Positions are 16-bit, so every world coordinate must fit a short, which at 120 units per
        // tile is 273 tiles.
        VertexArray positionArray = new VertexArray(quads * 4, 3, 2);
        positionArray.set(0, quads * 4, positions);
        VertexArray colorArray = new VertexArray(quads * 4, 3, 1);
        colorArray.set(0, quads * 4, colors);
        this.vertexBuffer = new VertexBuffer();
        this.vertexBuffer.setPositions(positionArray, 1.0f, null);
        this.vertexBuffer.setColors(colorArray);
        // First index 0 and back-to-back strips match the vertex order quad * 4 + corner used
        // above.
        this.stripArray = new TriangleStripArray(0, strips);
        this.createAppearance();
    }

    public final void render(Graphics3D g3d)
    {
        if (this.vertexBuffer != null)
        {
            g3d.render(this.vertexBuffer, this.stripArray, this.appearance, this.transform);
        }
    }

    // true where (x, y) lies inside the quad or on its edge; corners in order, either way round
    public static final boolean isPointInQuad(float x, float y, float[] quad)
    {
        // side holds the sign of the first nonzero edge cross product, and an edge of the other
        // sign means the point is outside. For the unit square 0,0 1,0 1,1 0,1, the point (2, 0.5)
        // gives +0.5 on the first edge and -1 on the second, so the result is false.
        int side = 0;
        for (int i = 0; i < 8; i += 2)
        {
            // (i + 2) & 7 and (i + 3) & 7 wrap the last corner back to the first; a zero cross
            // product puts the point on an edge's line and never fails the test.
            float cross = (quad[(i + 2) & 7] - quad[i]) * (y - quad[i + 1]) - (quad[(i + 3) & 7] - quad[i + 1]) * (x - quad[i]);
            if ((cross > 0.0f && side < 0) || (cross < 0.0f && side > 0))
            {
                return false;
            }
            if (cross != 0.0f)
            {
                side = cross > 0.0f ? 1 : -1;
            }
        }
        return true;
    }

    private final void createAppearance()
    {
        PolygonMode polygonMode = new PolygonMode();
        // No culling, so ground and walls show from either side whatever their winding.
        polygonMode.setCulling(PolygonMode.CULL_NONE);
        polygonMode.setShading(PolygonMode.SHADE_FLAT);
        CompositingMode compositingMode = new CompositingMode();
        compositingMode.setBlending(CompositingMode.REPLACE);
        this.appearance = new Appearance();
        this.appearance.setPolygonMode(polygonMode);
        this.appearance.setCompositingMode(compositingMode);
        this.transform = new Transform();
    }

    // a wall's foot: the ground just inside the course
    private static int groundAt(int fx, int fy, int width, int height)
    {
        // Clamps an end that lies on the far edge (x or y equal to the course size) to the last
        // fixed unit inside, so the lookup stays in the course; the height is divided by 8 before
        // toWorld.
        return MiniGolfCastles.getTerrainHeight(Math.min(fx, (width << 10) - 1), Math.min(fy, (height << 10) - 1)) >> 3;
    }

    // course fixed point to world units
    private static int toWorld(int fixed)
    {
        // One tile of 1024 fixed units becomes 120 world units: 3 << 10 = 3072 gives 360.
        return fixed * 120 >> 10;
    }

    private static int darken(int color, boolean darker)
    {
        // Takes three quarters of each channel as a half plus a quarter, masked so that bits of
        // one channel do not shift into the next; 0x4CA040 gives 0x397830.
        return darker ? (color >> 1 & 0x7F7F7F) + (color >> 2 & 0x3F3F3F) : color;
    }

    private static void setVertex(short[] positions, byte[] colors, int vertex, int fx, int worldHeight, int fy, int color)
    {
        positions[vertex * 3 + 0] = (short)toWorld(fx);
        positions[vertex * 3 + 1] = (short)worldHeight;
        // The course's y runs along negative z.
        positions[vertex * 3 + 2] = (short)(-toWorld(fy));
        colors[vertex * 3 + 0] = (byte)(color >> 16);
        colors[vertex * 3 + 1] = (byte)(color >> 8);
        colors[vertex * 3 + 2] = (byte)color;
    }
}
