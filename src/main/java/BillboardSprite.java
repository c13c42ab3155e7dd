/*
 * Builds a textured quad for a spawn kind and draws it so it always faces the camera. The
 * constructor looks the kind up in CourseView's spawn table to choose an image and starting scale,
 * and assembles an M3G mesh. render() then replaces the rotation of a given transform with the
 * camera's, keeps its position and applies the current scale. Callers can therefore move and
 * resize one sprite many times per frame.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class BillboardSprite
{
    /**
     * Stays null when no spawn table row matches, and render() then draws nothing.
     */
    private Mesh mesh;
    /**
     * Scratch 4x4 matrices reused on every render instead of allocating.
     */
    private float[] viewMatrix;
    private float[] tempMatrix;
    private float scaleX;
    private float scaleY;
    private float scaleZ;

    public BillboardSprite(int spawnKind)
    {
        if (this.mesh == null)
        {
            this.viewMatrix = new float[16];
            this.tempMatrix = new float[16];
            Image2D image = null;
            // Rows are 9 values wide: column 0 is matched against spawnKind, column 2 selects the
            // image and column 3 the starting scale. Every matching row rebuilds the mesh, so the
            // last match wins.
            for (int index = 0; index < CourseView.spawnCount; index++)
            {
                if (spawnKind == CourseView.spawnTable[index * 9 + 0])
                {
                    image = GameRenderer.createImage2D
                            (CourseView.spawnTable[index * 9 + 2], 100);
                    float scale = CourseView.spawnTable[index * 9 + 3];
                    setScale(scale, scale, scale);

                    // Four corners at (±1, ±1, 0); with the 0.5 position scale set below, the quad
                    // spans -0.5 to 0.5, so setScale gives its size in world units.
                    short[] positions = new short[12];
                    positions[0] = 1;
                    positions[1] = 1;
                    positions[2] = 0;
                    positions[3] = -1;
                    positions[4] = 1;
                    positions[5] = 0;
                    positions[6] = 1;
                    positions[7] = -1;
                    positions[8] = 0;
                    positions[9] = -1;
                    positions[10] = -1;
                    positions[11] = 0;
                    // Four vertices of 3 components, each 2 bytes because the data is short.
                    VertexArray vertexArray = new VertexArray(positions.length / 3, 3, 2);
                    vertexArray.set(0, positions.length / 3, positions);
                    // One UV pair per corner in the same order as the positions, so each quad
                    // corner maps to the matching image corner.
                    short[] texCoords = new short[8];
                    texCoords[0] = 1;
                    texCoords[1] = 0;
                    texCoords[2] = 0;
                    texCoords[3] = 0;
                    texCoords[4] = 1;
                    texCoords[5] = 1;
                    texCoords[6] = 0;
                    texCoords[7] = 1;
                    VertexArray texArray = new VertexArray(texCoords.length / 2, 2, 2);
                    texArray.set(0, texCoords.length / 2, texCoords);
                    // One strip of four vertices yields the two triangles of the quad.
                    int[] strips = new int[1];
                    strips[0] = 4;
                    TriangleStripArray stripArray = new TriangleStripArray(0, strips);
                    Texture2D texture = new Texture2D(image);
                    texture.setFiltering(208, 210);
                    texture.setWrapping(240, 240);
                    texture.setBlending(228);
                    PolygonMode polygonMode = new PolygonMode();
                    polygonMode.setCulling(160);
                    polygonMode.setPerspectiveCorrectionEnable(true);
                    CompositingMode compositingMode = new CompositingMode();
                    compositingMode.setBlending(64);
                    compositingMode.setDepthTestEnable(true);
                    // Depth is tested but not written, so solid geometry still hides sprites while
                    // overlapping sprites do not hide each other by depth.
                    compositingMode.setDepthWriteEnable(false);
                    Appearance appearance = new Appearance();
                    appearance.setTexture(0, texture);
                    appearance.setPolygonMode(polygonMode);
                    appearance.setCompositingMode(compositingMode);
                    VertexBuffer vertexBuffer = new VertexBuffer();
                    vertexBuffer.setPositions(vertexArray, 0.5F, null);
                    vertexBuffer.setTexCoords(0, texArray, 1.0F, null);
                    this.mesh = new Mesh(vertexBuffer, stripArray, appearance);
                }
            }
        }
    }

    public final void setScale(float scaleX, float scaleY, float scaleZ)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    // Uses the camera's rotation with the model's position so the quad faces the viewer
    public final void render(Graphics3D renderer, Transform modelTransform)
    {
        if (this.mesh != null)
        {
            GameRenderer.cameraController.getCameraTransform().get(this.viewMatrix);
            modelTransform.get(this.tempMatrix);
            // In the row-major array from Transform.get, elements 3, 7 and 11 are the translation
            // column, so only the model's position survives; its rotation and scale are dropped.
            this.viewMatrix[3] = this.tempMatrix[3];
            this.viewMatrix[7] = this.tempMatrix[7];
            this.viewMatrix[11] = this.tempMatrix[11];
            // Overwrites the caller's transform, so a caller must rebuild it before using it
            // again.
            modelTransform.set(this.viewMatrix);
            modelTransform.postScale(this.scaleX, this.scaleY, this.scaleZ);
            renderer.render(this.mesh, modelTransform);
        }
    }
}
