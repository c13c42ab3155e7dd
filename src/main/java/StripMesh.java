/*
 * Builds a single-row triangle strip over a flat grid in the y=0 plane and animates its texture
 * coordinates with a wave. build must run before render: it sizes the arrays, creates the M3G
 * buffers and fills positions and base texture coordinates. render reads positionData back each
 * frame, rewrites texData with a sine/cosine offset driven by angle and fish, re-uploads and draws
 * with an identity transform.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class StripMesh
{
    private Transform transform;
    private Appearance appearance;
    private VertexBuffer vertexBuffer;
    private IndexBuffer indexBuffer;
    private VertexArray positions;
    private VertexArray texCoords;
    /**
     * Kept after build because render derives each vertex's grid cell from it; entries are
     * multiples of 120 (one cell is 8*15 units), so its divisions are exact.
     */
    private short[] positionData;
    private short[] texData;
    private int vertexCount;

    public final void build(int startX, int row, int cols, int capLeft, int capRight, Appearance appearance)
    {
        int v = 0;
        int x = 0;

        this.appearance = appearance;
        // Two vertices per column edge, minus one per cap; e.g. cols=2 with capLeft=1 gives 6-1=5
        // vertices.
        vertexCount = (cols + 1) * 2;

        if (capLeft != 0)
        {
            vertexCount--;
        }

        if (capRight != 0)
        {
            vertexCount--;
        }

        transform = new Transform();
        transform.setIdentity();

        positionData = new short[vertexCount * 3];
        texData = new short[vertexCount * 2];
        positions = new VertexArray(vertexCount, 3, 2);
        texCoords = new VertexArray(vertexCount, 2, 2);

        vertexBuffer = new VertexBuffer();
        // One strip using implicit indices 0..vertexCount-1.
        indexBuffer = new TriangleStripArray(0, new int[] {vertexCount});

        x = startX;
        v = 0;

        // A left cap shifts parity: row-edge vertices go to odd slots from 1 and row+1 vertices to
        // even slots from 2, leaving slot 0 for the corner written below.
        if (capLeft != 0)
        {
            v++; x++;
        }

        while (v < vertexCount)
        {
            positionData[(v * 3) + 0] = (short)(x * 8 * 15);
            positionData[(v * 3) + 1] = (short)(0);
            positionData[(v * 3) + 2] = (short)(-((row + 0) * 8 * 15));

            texData[(v * 2) + 0] = (short)(x * 256);
            texData[(v * 2) + 1] = (short)(row * 256);

            v += 2; x++;
        }

        x = startX;
        v = 1;

        if (capLeft != 0)
        {
            v++;
            x++;
        }

        while (v < vertexCount)
        {
            positionData[(v * 3) + 0] = (short)(x * 8 * 15);
            positionData[(v * 3) + 1] = (short)(0);
            positionData[(v * 3) + 2] = (short)(-((row + 1) * 8 * 15));

            texData[(v * 2) + 0] = (short)(x * 256);
            texData[(v * 2) + 1] = (short)((row + 1) * 256);

            v += 2;
            x++;
        }

        // capLeft 2 puts slot 0 on the row edge, 1 on the row+1 edge; e.g. cols=2, capLeft=1
        // yields (startX,row+1),(startX+1,row),(startX+1,row+1),(startX+2,row),(startX+2,row+1),
        // whose first triangle omits the (startX,row) corner.
        if (capLeft == 2)
        {
            positionData[0] = (short)(startX * 8 * 15);
            positionData[1] = (short)(0);
            positionData[2] = (short)(-((row + 0) * 8 * 15));

            texData[0] = (short)(startX * 256);
            texData[1] = (short)(row * 256);
        }

        else if (capLeft == 1)
        {
            positionData[0] = (short)(startX * 8 * 15);
            positionData[1] = (short)(0);
            positionData[2] = (short)(-((row + 1) * 8 * 15));

            texData[0] = (short)(startX * 256);
            texData[1] = (short)((row + 1) * 256);
        }

        // The last slot is overwritten with the corner at startX+cols on the chosen edge,
        // replacing whatever the loops put there.
        if (capRight == 2)
        {
            positionData[(vertexCount - 1) * 3 + 0] = (short)((startX + cols) * 8 * 15);
            positionData[(vertexCount - 1) * 3 + 1] = (short)(0);
            positionData[(vertexCount - 1) * 3 + 2] = (short)(-((row + 0) * 8 * 15));

            texData[(vertexCount - 1) * 2 + 0] = (short)((startX + cols) * 256);
            texData[(vertexCount - 1) * 2 + 1] = (short)(row * 256);
        }

        else if (capRight == 1)
        {
            positionData[(vertexCount - 1) * 3 + 0] = (short)((startX + cols) * 8 * 15);
            positionData[(vertexCount - 1) * 3 + 1] = (short)(0);
            positionData[(vertexCount - 1) * 3 + 2] = (short)(-((row + 1) * 8 * 15));

            texData[(vertexCount - 1) * 2 + 0] = (short)((startX + cols) * 256);
            texData[(vertexCount - 1) * 2 + 1] = (short)((row + 1) * 256);
        }

        positions.set(0, vertexCount, positionData);
        texCoords.set(0, vertexCount, texData);

        vertexBuffer.setPositions(positions, 1f, null);
        // The 1/2048 scale maps 256 (one cell) to 0.125, so the texture repeats every eight cells.
        vertexBuffer.setTexCoords(0, texCoords, 0.00048828125f, null);
    }

    public final void render(float angle, float fish, Graphics3D g3d)
    {
        int v = 0;
        float tx = 0f, ty = 0f;
        float f = 0f;
        // Amplitude never drops below 0.75, whatever the sign of fish.
        float warp = Math.abs(fish) + 0.75f;

        for (v = 0; v < vertexCount; v++)
        {
            tx = (float)(positionData[(v * 3) + 0] / (8 * 15));
            ty = (float)(positionData[(v * 3) + 2] / (8 * 15));

            // Phase advances a quarter turn per column and an eighth per row, so neighbouring
            // vertices wave out of step.
            f = angle + tx * ((float)Math.PI / 2f) + ty * ((float)Math.PI / 4f);

            // Only one full turn is removed.
            if (f >= 2.0 * Math.PI)
            {
                f -= 2.0 * Math.PI;
            }

            // Offsets reach warp*25.6 in u and warp*42.7 in v; at warp 0.75 the u offset is 19.2,
            // about 0.0094 texture units after scaling.
            texData[(v * 2) + 0] = (short)((tx * 256) + (GameRenderer.tableSin(f) * warp * (256f / 10f)));
            texData[(v * 2) + 1] = (short)((ty * 256) + (GameRenderer.tableCos(f) * warp * (256f / 6f)));
        }

        // Re-uploaded because VertexArray.set copies the shorts and texData has just changed.
        positions.set(0, vertexCount, positionData);
        texCoords.set(0, vertexCount, texData);

        vertexBuffer.setPositions(positions, 1f, null);
        vertexBuffer.setTexCoords(0, texCoords, 0.00048828125f, null);

        g3d.render(vertexBuffer, indexBuffer, appearance, transform);
    }
}
