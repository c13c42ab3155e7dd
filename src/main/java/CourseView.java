/*
 * Builds and draws the moving part of a course scene in M3G: the placed actors, the golfer mesh, a
 * line of ring sprites along the aim, and a flag and marker during intros. Static tables map
 * object ids to a world index, flags and height, and sprite ids to a row of sprite data. findMesh
 * and getModel resolve ids through these tables, loading worlds through GameRenderer. A level is
 * prepared by constructing the view, then calling setupGolfer and loadActors. Each frame,
 * updatePose stores the ball pose and its transforms, and render draws from them.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class CourseView
{
    // Renders the golfer mesh, the level actors and the aiming trail in 3D;
    // looks meshes up in the loaded worlds and prepares their appearances
    public static final int[][] sectionBounds = {
        {1000, 2100, 2700, 3100, 4500, 4600, 4800, 4900, 5100},
        {900, 2600, 3100, 4000, 4300, 5400, 7300, 8800},
        {1000, 2100, 2700, 3100, 3400, 6300, 7700, 9100, 9500, 12500},
    {900, 2700, 3100, 3400, 3500, 3700, 4100, 4500, 4800, 5100, 5500, 6000, 6100, 6200, 6600, 7000, 7400, 7800, 10100, 10200, 11400}};
    // Rows of four: object id, flags, world index, height
    public static final int[] objectTable = {25, 1, 0, 300, 26, 3, 0, 300, 31, 1, 0, 300, 32, 3, 0, 300, 33, 1, 0,
        300, 34, 1, 0, 300, 35, 1, 0, 300, 27, 3, 0, 300, 28, 3, 0, 300, 29, 3, 0, 300, 30, 3, 0, 300, 38, 3, 0, 300, 41, 1, 0, 300, 42, 3, 0, 300, 43, 3, 0, 300, 44, 3, 5, 300, 47, 3, 0, 300, 48, 0, 0, 300, 49, 3, 0, 850, 50, 3, 0, 300, 51, 3, 0, 300, 52, 3, 0, 300, 53, 1, 0, 300, 56, 3, 0, 300, 57, 1, 0, 300, 58, 1, 0, 300, 59, 1, 0, 300, 55, 1, 0, 300,
        70, 3, 1, 300, 71, 3, 2, 300, 72, 3, 3, 300, 73, 3, 4, 300};
    
    /**
     * Number of four-int rows; every lookup reaches column c of row r as objectTable[r * 4 + c].
     */
    public static final int objectCount = objectTable.length/4;   
    // Rows of nine: sprite id, sprite parameters, height in the last column
    public static final int[] spawnTable = {40, 1, 25, 2000, 0, 128, 96, 255, 300, 39, 3, 26, 60, 128, 144, 160,
        176, 200, 37, 3, 24, 60, 96, 144, 128, 176, 200, 36, 3, 27, 100, 224, 144, 232, 152, 200};
    public static final int spawnCount = spawnTable.length/9;
    /**
     * Holds one entry per row given to loadActors, in the same order, so the combo index passed to
     * updatePose addresses that row's actor.
     */
    private SceneObject[] actors;
    private AnimatedActor activeActor;
    /**
     * Set only by updatePose; it gates both the trail and golfer transform refresh and the ring
     * drawing in render.
     */
    private boolean showRing;
    /**
     * Copied from the ball pose on each updateTrail call; trailAngle alternates between two
     * offsets from yaw.
     */
    public float trailX, trailY, trailZ, trailAngle;
    private float yaw, posX, posY, posZ;
    private boolean flip = false;
    private BillboardSprite markerModel;
    private BillboardSprite ringModel;
    /**
     * Static, with one slot per spawnTable row, filled lazily by getModel; each constructor
     * replaces it and release nulls it, so getModel needs a CourseView built since the last
     * release.
     */
    private static BillboardSprite[] modelCache;
    private Appearance frontAppearance;
    private Appearance backAppearance;
    public static Appearance overlayAppearance;
    private Transform ringTransform;
    private Transform markerTransform;
    private Transform flagTransform;
    private Mesh flagMesh;
    private Transform golferTransform;
    private Mesh golferMesh;
    /**
     * meshId minus 70, used as the row of sectionBounds; golfer meshes 70 to 73 give rows 0 to 3.
     */
    private int golfer;
    private int frameTime;
    /**
     * Snaps an animation time to a section start when it lies strictly less than 100 after that
     * start. For example, with golfer 0 the time 2150 becomes 2100, while 2200 and 2100 come back
     * unchanged.
     */
    public static final int snapToBlockStart(int time, int golfer) {
        for (int i = 0; i < sectionBounds[golfer].length; i++) {
            if (time > sectionBounds[golfer][i] && time < sectionBounds[golfer][i] + 100) {
                return sectionBounds[golfer][i];
            }
        }
        return time;
    }
    /**
     * Each byte row holds type id, cell column, cell row, raw height and angle; type 48, 49 and 57
     * pick a special actor class and any other type gets a plain SceneObject.
     */
    public void loadActors(byte[][] actors)
    {
        this.actors = new SceneObject[actors.length];
        for (int i = 0; i < actors.length; i++) {
            switch (actors[i][0]) {
                case 27:
                    // Type 27 also registers its cell with the camera before being built like any
                    // plain object.
                    CameraController.setCell(actors[i][1], actors[i][2]);
                    // falls through to create a plain scene object
                default:
                    this.actors[i] = new SceneObject(actors[i][0], getObjectHeight(actors[i][0]));
                    break;
                case 48:
                    this.actors[i] = new ParticleEffect(actors[i][0], getObjectHeight(actors[i][0]));
                    break;
                case 49:
                    this.actors[i] = new AnimatedActor(actors[i][0], getObjectHeight(actors[i][0]));
                    break;
                case 57:
                    this.actors[i] = new Pillar(actors[i][0], getObjectHeight(actors[i][0]));
                    break;
            }
            // Cells are 120 units wide and x, z land on cell centres, with z negated: column 2,
            // row 1 gives x 300 and z -180. Height is shifted right by 3 before scaling, and the
            // angle byte times 2.8125 maps 128 steps to 360.
            this.actors[i].setPose(actors[i][1] * 120 + 60, (actors[i][3] >> 3) * 120.0f, (-actors[i][2]) * 120 - 60, actors[i][4] * 2.8125f);
        }
    }
    private void updateTrail()
    {
        // The golfer transform is rebuilt from identity each call, so it follows the ball only
        // while the ring is shown.
        this.golferTransform.setIdentity();
        this.trailX = this.posX;
        this.trailY = this.posY;
        this.trailZ = this.posZ;
        // 4.1887903 rad is 240 degrees; with the extra 1.0471976 rad (60 degrees) on every second
        // call, trailAngle alternates between yaw plus 240 and yaw plus 300 degrees.
        this.trailAngle = this.yaw + 4.1887903f;
        this.flip = !this.flip;
        if (this.flip) {
            this.trailAngle += 1.0471976f;
        }
        this.golferTransform.postTranslate(this.posX, this.posY, this.posZ);
        // M3G's postRotate takes degrees, so yaw is converted from radians.
        this.golferTransform.postRotate(this.yaw * 57.295776f, 0.0f, 1.0f, 0.0f);
        // Applied after the rotation, so the offset is in the golfer's own turned frame.
        this.golferTransform.postTranslate(-50.0f, 0.0f, -150.0f);
    }
    public CourseView()
    {
        this.showRing = false;
        this.ringTransform = new Transform();
        this.markerTransform = new Transform();
        this.flagTransform = new Transform();
        createAppearances();
        modelCache = new BillboardSprite[spawnCount];
    }
    public final void release()
    {
        this.actors = null;
        modelCache = null;
        this.golferMesh = null;
        this.flagMesh = null;
    }
    public final void setupGolfer(int meshId)
    {
        this.golfer = meshId - 70;
        // Any failure leaves the mesh fields null; renderGolfer and renderFlag check for null
        // before drawing.
        try {
            this.golferMesh = (Mesh) findMesh(meshId);
            this.golferTransform = new Transform();
            this.golferTransform.postTranslate(this.posX, this.posY, this.posZ);
            this.flagMesh = (Mesh) findMesh(38);
        } catch (Exception e) {
        }
        this.markerModel = getModel(37);
        this.ringModel = getModel(39);
    }
    public final void setFrameTime(int time)
    {
        this.frameTime = time;
    }
    public final void updatePose(float x, float y, float z, int state, boolean active, int combo, float yaw)
    {
        // The ring shows only in state 0 while not active.
        this.showRing = state == 0 && !active;
        this.yaw = yaw;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.markerTransform.setIdentity();
        this.markerTransform.postTranslate(x, y + 30.0f, z);
        this.flagTransform.setIdentity();
        // The flag sits 10 units above the terrain under the ball, not at the ball's own height.
        this.flagTransform.postTranslate(x, GameRenderer.getHeightAt(x, z) + 10.0f, z);
        // Cell types 2 to 5 tilt the flag by the angle whose tangent is 0.5, about the z or x axis
        // with the sign set by the type; other cell types leave it upright.
        switch (GameRenderer.cellIndex(this.posX, z)) {
            case 2:
                this.flagTransform.postRotate(26.565f, 0.0f, 0.0f, 1.0f);
                break;
            case 3:
                this.flagTransform.postRotate(26.565f, 1.0f, 0.0f, 0.0f);
                break;
            case 4:
                this.flagTransform.postRotate(-26.565f, 1.0f, 0.0f, 0.0f);
                break;
            case 5:
                this.flagTransform.postRotate(-26.565f, 0.0f, 0.0f, 1.0f);
                break;
        }
        // -1 means no actor to start; any other value must index an actor built for type 49,
        // because the cast requires an AnimatedActor.
        if (combo != -1) {
            this.activeActor = (AnimatedActor) this.actors[combo];
            this.activeActor.start();
        }
    }
    /**
     * Front (layer 1) and back (layer 0) share one opaque compositing mode with depth test and
     * write and back-face culling. The static overlay uses alpha blending on layer 2, drawn after
     * the lower layers in M3G's ordering.
     */
    private final void createAppearances()
    {
        this.frontAppearance = new Appearance();
        this.backAppearance = new Appearance();
        overlayAppearance = new Appearance();
        CompositingMode compositingMode = new CompositingMode();
        compositingMode.setBlending(CompositingMode.REPLACE);
        compositingMode.setDepthTestEnable(true);
        compositingMode.setDepthWriteEnable(true);
        CompositingMode compositingMode2 = new CompositingMode();
        compositingMode2.setBlending(CompositingMode.ALPHA);
        compositingMode2.setDepthTestEnable(true);
        compositingMode2.setDepthWriteEnable(true);
        PolygonMode polygonMode = new PolygonMode();
        polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
        polygonMode.setCulling(PolygonMode.CULL_BACK);
        overlayAppearance.setCompositingMode(compositingMode2);
        overlayAppearance.setLayer(2);
        this.frontAppearance.setCompositingMode(compositingMode);
        this.frontAppearance.setPolygonMode(polygonMode);
        this.frontAppearance.setLayer(1);
        this.backAppearance.setCompositingMode(compositingMode);
        this.backAppearance.setPolygonMode(polygonMode);
        this.backAppearance.setLayer(0);
    }
    /**
     * Returns the first Mesh with the given id found in the world named by a matching row, after
     * styling it. A matching row with neither flag bit 1 nor bit 4 returns null at once. If the
     * find fails or yields a non-Mesh, the scan moves on to later rows.
     */
    public static final Object findMesh(int i)
    {
        for (int i2 = 0; i2 < objectCount; i2++) {
            if (i == objectTable[(i2 * 4) + 0]) {
                boolean loaded = false;
                int flags = objectTable[(i2 * 4) + 1];
                if ((flags & 1) != 0) {
                    loaded = true;
                }
                if ((flags & 4) != 0) {
                    loaded = true;
                }
                if (!loaded) {
                    return null;
                }
                // May load the world file on first use; styleMesh runs again on every successful
                // lookup.
                Object3D found = GameRenderer.loadWorld(objectTable[(i2 * 4) + 2]).find(i);
                if (found != null && (found instanceof Mesh)) {
                    styleMesh((Mesh) found, i2);
                    return (Mesh) found;
                }
            }
        }
        return null;
    }
    /**
     * Builds a sprite once per spawnTable row and returns the cached one afterwards; unknown ids
     * give null.
     */
    public static final BillboardSprite getModel(int i)
    {
        for (int i2 = 0; i2 < spawnCount; i2++) {
            if (i == spawnTable[(i2 * 9) + 0]) {
                if (modelCache[i2] == null) {
                    modelCache[i2] = new BillboardSprite(i);
                }
                return modelCache[i2];
            }
        }
        return null;
    }
    /**
     * Height comes from the objectTable row first, then from column 8 of a spawnTable row, with
     * 100 when neither holds the id.
     */
    public final float getObjectHeight(int i)
    {
        for (int i2 = 0; i2 < objectCount; i2++) {
            if (i == objectTable[(i2 * 4) + 0]) {
                return objectTable[(i2 * 4) + 3];
            }
        }
        for (int i3 = 0; i3 < spawnCount; i3++) {
            if (i == spawnTable[(i3 * 9) + 0]) {
                return spawnTable[(i3 * 9) + 8];
            }
        }
        return 100.0f;
    }
    /**
     * Removes the material from every submesh, which turns off M3G lighting for it. Textured
     * submeshes also get FUNC_REPLACE, so the texel colour replaces the fragment colour, plus
     * base-level nearest filtering with no mipmaps.
     */
    private static final void styleMesh(Mesh mesh, int i)
    {
        for (int i2 = 0; i2 < mesh.getSubmeshCount(); i2++) {
            if (mesh.getAppearance(i2).getTexture(0) != null) {
                mesh.getAppearance(i2).setMaterial(null);
                mesh.getAppearance(i2).getTexture(0).setBlending(Texture2D.FUNC_REPLACE);
                mesh.getAppearance(i2).getTexture(0).setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
            } else {
                mesh.getAppearance(i2).setMaterial(null);
            }
        }
    }
    /**
     * Actors draw first, then the trail and golfer transform are refreshed before the golfer
     * draws, then the rings, then the flag during intros. Any exception skips the rest of the
     * frame silently.
     */
    public final void render(Graphics3D graphics3D, boolean isIntro)
    {
        try {
            for (int i = 0; i < this.actors.length; i++) {
                this.actors[i].render(graphics3D);
            }
            if (this.showRing) {
                updateTrail();
            }
            renderGolfer(graphics3D);
            if (this.showRing) {
                renderRing(graphics3D);
            }
            if (isIntro) {
                renderFlag(graphics3D);
            }
        } catch (Exception e) {
        }
    }
    private final void renderFlag(Graphics3D graphics3D)
    {
        try {
            if (this.flagMesh != null) {
                graphics3D.render(this.flagMesh, this.flagTransform);
            }
            if (this.markerModel != null) {
                this.markerModel.render(graphics3D, this.markerTransform);
            }
        } catch (Exception e) {
        }
    }
    private final void renderGolfer(Graphics3D graphics3D)
    {
        if (this.golferMesh != null) {
            // The golfer's animation time is snapped to a section start first.
            this.golferMesh.animate(snapToBlockStart(this.frameTime, this.golfer));
            graphics3D.render(this.golferMesh, this.golferTransform);
        }
    }
    /**
     * Places up to eight ring sprites along the yaw direction, each 75 units further out plus a
     * shared phase. Example: at phase 30, ring 1 sits 105 units out and ring 2 sits 180 units out.
     */
    private final void renderRing(Graphics3D graphics3D)
    {
        try {
            float cos = (float) Math.cos(this.yaw);
            // The z component is the negated sine, matching the negated z used for course
            // coordinates in loadActors.
            float sin = -((float) Math.sin(this.yaw));
            for (int i = 1; i < 9; i++) {
                // The phase cycles 0 to 74 every 750 ms, so the rings slide outward and wrap back.
                int phase = ((int) (System.currentTimeMillis() / 10)) % 75;
                float x = this.posX + (cos * ((i * 75) + phase));
                float z = this.posZ + (sin * ((i * 75) + phase));
                float y = GameRenderer.getHeightAt(x, z) + 30.0f;
                // Drawing ends at the first sample whose terrain height is not above 0.1, so later
                // rings are skipped too.
                if (y > 30.1f) {
                    this.ringTransform.setIdentity();
                    this.ringTransform.postTranslate(x, y, z);
                    this.ringModel.render(graphics3D, this.ringTransform);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
