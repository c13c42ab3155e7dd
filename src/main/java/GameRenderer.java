/*
 * Draws each frame of a course and the golfer previews. A 2D horizon of colour fills and a
 * scrolling cloud image is painted first; the M3G target is then bound over it with only depth
 * cleared, and the floor, decor and CourseView render in that order. loadLevel frees unneeded
 * world files, picks theme colours and images, and builds decor, floor, golfer, actors and the
 * camera map in stages, reporting progress and stopping when the host asks. Static helpers convert
 * the host's fixed-point units to world floats (15/128 per unit, 1024 steps per turn), load and
 * cache the M3G worlds, and provide table-based angle maths.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class GameRenderer {
    // Renders the course in 3D over a scrolling 2D horizon backdrop
    // and plays back the golfer model previews
    private static final int SINE_TABLE_SIZE = 128;
    /**
     * Also the upper input of the sine table: its 128 entries cover inputs 0 up to this value, and
     * fastAtan2 switches to the other vector component above it.
     */
    public static float INV_SQRT2 = 0.70710677f;
    // the cosine that getPitch holds for a camera looking down more than 45 degrees:
    // the horizon stops there
    public static float pitchBase = INV_SQRT2;
    /**
     * Clears depth only, so the 2D horizon painted before binding stays visible behind the 3D
     * scene.
     */
    private Background clearBackground;
    /**
     * imageKind records which theme's images are loaded, starting at -1 for none, so loadLevel
     * reloads only on a theme change.
     */
    private int backgroundColor, bandColor, imageWidth, imageKind = -1;
    private ShoreRenderer courseFloor;
    private int screenWidth;
    public static int screenHeight;
    private Image overlayImage;
    private Image cloudImage;
    /**
     * viewMode and renderDepth are passed to the camera on every updateBall.
     */
    private static int viewMode;
    private static int renderDepth = 20;
    public static CourseView courseView;
    public static CameraController cameraController;
    public static Decor decorManager;
    private Graphics3D graphics3D;
    /**
     * Six lazily loaded worlds indexed as in CourseView's objectTable, where indexes 1 to 4 hold
     * the golfer meshes 70 to 73.
     */
    private static World[] worlds;
    /**
     * One preview mesh per golfer for the intro and preview screens, filled by ensureModel.
     */
    private static Mesh[] models;
    private static Transform modelTransform;
    private static float[] sinTable;
    private static float TWO_PI = 6.2831855f;
    public GameRenderer(int width, int height)
    {
        this.screenWidth = width;
        screenHeight = height;

        // The sine table must exist before fastAtan2 is used.
        initSineTable();
        courseView = new CourseView();
        decorManager = new Decor();
        cameraController = new CameraController(width, height);
        
        clearBackground = new Background();
        clearBackground.setColorClearEnable(false);
        clearBackground.setDepthClearEnable(true);
        clearBackground.setColor(-16751104);
        
        graphics3D = Graphics3D.getInstance();
    }
    /**
     * Drops level images, meshes and worlds, then asks for collection; a later loadLevel or
     * loadWorld call rebuilds what it needs.
     */
    public final void releaseAll()
    {
        courseView.release();
        cameraController.clearMap();
        
        cloudImage = null;
        overlayImage = null;
        courseFloor = null;
        
        worlds = null;
        models = null;
        System.gc();
    }
    /**
     * Keeps only world golfer + 1 among the golfer worlds 1 to 4; worlds 0 and 5 stay. The preview
     * meshes are dropped because they come from these worlds.
     */
    private final void clearWorldsExcept(int golfer)
    {
        models = null;
        if (worlds != null) {
            if (golfer != 0) {
                worlds[1] = null;
            }
            if (golfer != 1) {
                worlds[2] = null;
            }
            if (golfer != 2) {
                worlds[3] = null;
            }
            if (golfer != 3) {
                worlds[4] = null;
            }
        }
    }
    /**
     * Reports progress to the host and returns true when loading must stop.
     */
    private final boolean isStopped(int percent)
    {
        return MiniGolfCastles.updateLoadProgress(percent);
    }
    /**
     * 8.533334 is the inverse of 0.1171875 (128/15), turning world units back into host units; one
     * 120-unit cell equals 1024 host units.
     */
    public static final int cellIndex(float x, float z)
    {
        return MiniGolfCastles.getTileType((int) (8.533334f * x), (int) (8.533334f * -z));
    }
    public static final int getCourseWidth()
    {
        return MiniGolfCastles.getCourseWidth();
    }
    public static final int getCourseHeight()
    {
        return MiniGolfCastles.getCourseHeight();
    }
    /**
     * Checkpoints report 35 to 80 percent, and a stop leaves whatever has been built so far.
     * Without actor or decor data, only the theme colours, images and frame time are set.
     */
    public final void loadLevel(byte[][] actorData, byte[][] decorData, byte[][] cellData, byte[][] cameraData, int theme, int golfer)
    {
        // Freeing other golfers' worlds before loading lowers the memory peak.
        clearWorldsExcept(golfer);
        System.gc();
        if (isStopped(35)) {
            return;
        }
        switch (theme) {
            case 1:
                this.backgroundColor = 6466867;
                this.bandColor = 5808338;
                // Images reload only when none is loaded or the theme changed; theme 2 and the
                // default share image 20 but keep separate kinds, so switching between them
                // reloads.
                if (this.cloudImage == null || this.imageKind != 1) {
                    this.cloudImage = null;
                    this.overlayImage = null;
                    // Old images are released and collected first so the old and new images are
                    // not both held.
                    System.gc();
                    this.cloudImage = ImageLoader.loadImage(19);
                    this.overlayImage = ImageLoader.loadImage(22);
                }
                this.imageKind = 1;
                break;
            case 2:
                this.backgroundColor = 10066278;
                this.bandColor = 2064835;
                if (this.cloudImage == null || this.imageKind != 2) {
                    this.cloudImage = null;
                    this.overlayImage = null;
                    System.gc();
                    this.cloudImage = ImageLoader.loadImage(20);
                }
                this.imageKind = 2;
                break;
            case 3:
                this.backgroundColor = 7777590;
                this.bandColor = 2068701;
                if (this.cloudImage == null || this.imageKind != 3) {
                    this.cloudImage = null;
                    this.overlayImage = null;
                    System.gc();
                    this.cloudImage = ImageLoader.loadImage(21);
                }
                this.imageKind = 3;
                break;
            default:
                this.backgroundColor = 10066278;
                this.bandColor = 2064835;
                if (this.cloudImage == null || this.imageKind != 4) {
                    this.cloudImage = null;
                    this.overlayImage = null;
                    System.gc();
                    this.cloudImage = ImageLoader.loadImage(20);
                }
                this.imageKind = 4;
                break;
        }
        this.imageWidth = this.cloudImage.getWidth();
        this.clearBackground.setColor(this.backgroundColor);
        if (isStopped(40)) {
            return;
        }
        if (actorData != null && decorData != null) {
            decorManager.clear();
            decorManager.load(decorData, cellData, actorData, theme);
            if (isStopped(50)) {
                return;
            }
            this.courseFloor = new ShoreRenderer();
            this.courseFloor.setColors(this.backgroundColor, 100);
            this.courseFloor.rebuild(cellData);
            // The camera map is cleared here, before loadActors, whose type-27 actors call
            // CameraController.setCell, and before setCellMap.
            cameraController.clearMap();
            if (isStopped(60)) {
                return;
            }
            courseView.setupGolfer(70 + golfer);
            if (isStopped(70)) {
                return;
            }
            courseView.loadActors(actorData);
            if (isStopped(75)) {
                return;
            }
            cameraController.setCellMap(cameraData);
            if (isStopped(80)) {
                return;
            }
        }
        // The golfer animation starts at time 1000.
        setTimeFrame(1000);
    }
    public final void setTimeFrame(int time)
    {
        courseView.setFrameTime(time);
    }
    /**
     * Converts host units to world floats (×15/128) and the 1024-step angle to radians: angle 256
     * gives π/2. Errors are swallowed.
     */
    public final void updateBall(int x, int height, int z, int state, boolean active, int combo, int angle)
    {
        try {
            courseView.updatePose(x * 0.1171875f, height * 0.1171875f, z * 0.1171875f, state, active, combo, angle * 3.1415927f * 2.0f / 1024.0f);
            cameraController.update(x * 0.1171875f, height * 0.1171875f, z * 0.1171875f, viewMode, angle * 3.1415927f * 2.0f / 1024.0f, renderDepth, state);
        } catch (Exception e) {
        }
    }
    /**
     * The second argument is the course's z, negated like elsewhere; the terrain value is shifted
     * right by 3 before scaling.
     */
    public static final float getHeightAt(float x, float y)
    {
        return (MiniGolfCastles.getTerrainHeight((int) (x * 8.533334f), (int) (y * -8.533334f)) >> 3) * 0.1171875f;
    }
    public static final float getAngleScale()
    {
        return MiniGolfCastles.getAngleFixed() / 1024.0f;
    }
    public static final void setRenderDepth(int depth)
    {
        renderDepth = depth;
    }
    public static final void setViewMode(int mode)
    {
        viewMode = mode;
    }
    public static final Image2D createImage2D(int imageId, int format)
    {
        Image image = ImageLoader.loadImage(imageId);
        return new Image2D(format, image);
    }
    /**
     * Indexes outside 0 to 5 give null. Index 0 and any other unlisted value load the default
     * file. When a file holds several World roots, the last one is kept; with none, the slot stays
     * null and the next call tries again.
     */
    public static final World loadWorld(int i)
    {
        if (i < 0 || i >= 6) {
            return null;
        }
        if (worlds == null) {
            worlds = new World[6];
        }
        if (worlds[i] == null) {
            Object3D[] objectArr = null;
            try {
                switch (i) {
                    case 1:
                        objectArr = Loader.load("/75");
                        break;
                    case 2:
                        objectArr = Loader.load("/76");
                        break;
                    case 3:
                        objectArr = Loader.load("/77");
                        break;
                    case 4:
                        objectArr = Loader.load("/78");
                        break;
                    case 5:
                        objectArr = Loader.load("/79");
                        break;
                    default:
                        objectArr = Loader.load("/74");
                        break;
                }
            } catch (IOException e) {
            }
            for (int i2 = 0; i2 < objectArr.length; i2++) {
                if (objectArr[i2] instanceof World) {
                    worlds[i] = (World) objectArr[i2];
                }
            }
        }
        return worlds[i];
    }
    /**
     * Scrolls the clouds with the camera heading and places the horizon from the pitch. Ground
     * colour fills below the horizon, the band colour fills any gap above the clouds, and the
     * optional overlay is anchored bottom-right at the horizon.
     */
    public final void drawHorizon(Graphics graphics)
    {
        float heading = cameraController.getHeading();
        // Taken before the heading is reduced, so the overlay scrolls with the unreduced heading.
        int overlayX = (int) (heading * (this.imageWidth >> 1));
        // A heading of 2 shifts the clouds by one full image width, so subtracting 2 leaves the
        // picture unchanged.
        while (heading > 2.0f) {
            heading -= 2.0f;
        }
        if (heading > -0.001f && heading < 0.001f) {
            heading = 0.0f;
        }
        int cloudX = (int) (heading * (this.imageWidth >> 1));
        // Example: with screenHeight 320 and pitch 0, horizonY = 160 + 0 + 64 = 224.
        int horizonY = (screenHeight >> 1) + ((int) (cameraController.getPitch() * screenHeight)) + (screenHeight / 5);
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, horizonY, this.screenWidth, screenHeight - horizonY);
        int cloudY = horizonY - this.cloudImage.getHeight();
        if (cloudY > 0) {
            graphics.setColor(this.bandColor);
            graphics.fillRect(0, 0, this.screenWidth, cloudY);
        }
        // Two copies one image width apart tile the sky: with width 200 and heading 0.5, copies
        // start at x 50 and -150.
        graphics.drawImage(this.cloudImage, cloudX, horizonY - this.cloudImage.getHeight(), 0);
        graphics.drawImage(this.cloudImage, cloudX - this.imageWidth, cloudY, 0);
        if (this.overlayImage != null) {
            graphics.drawImage(this.overlayImage, overlayX, horizonY, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    public static final float getCourseScale()
    {
        return MiniGolfCastles.getCourseScaleFixed() * 0.1171875f;
    }
    public static final boolean isPaused()
    {
        return MiniGolfCastles.isPaused();
    }
    public static final boolean isComplete()
    {
        return MiniGolfCastles.isComplete();
    }
    /**
     * Stored as a wrapped int; subtracting it from another wrapped reading still gives the right
     * elapsed time in int arithmetic.
     */
    private static int startTime;
    /**
     * Loads the golfer's mesh and switches the camera to mode 6 before the clock starts.
     */
    public final void startLevelIntro(int golfer)
    {
        ensureModel(golfer);
        cameraController.update(0.0f, 0.0f, 0.0f, 6, 0.0f, 0, 0);
        startTime = (int) System.currentTimeMillis();
    }
    /**
     * Loads all four golfer meshes, reporting 0, 25, 50, 75 and 100 percent, then switches the
     * camera to mode 4.
     */
    public final void startVictoryIntro()
    {
        int percent = 0;
        isStopped(0);
        for (int golfer = 0; golfer < 4; golfer++) {
            ensureModel(golfer);
            percent += 25;
            isStopped(percent);
        }
        cameraController.update(0.0f, 0.0f, 0.0f, 4, 0.0f, 0, 0);
        startTime = (int) System.currentTimeMillis();
    }
    /**
     * Also resets the shared model transform to identity on every call.
     */
    private void ensureModel(int golfer)
    {
        if (models == null) {
            models = new Mesh[4];
        }
        if (modelTransform == null) {
            modelTransform = new Transform();
        }
        modelTransform.setIdentity();
        if (models[golfer] == null) {
            models[golfer] = (Mesh) CourseView.findMesh(golfer + 70);
        }
    }
    /**
     * The first 3000 ms play animation times 3400 to 6400, then the clip loops over 6600 to 12599.
     * For example, elapsed 1000 gives 4400 and elapsed 10000 gives 7600.
     */
    public final void renderIntro(Graphics graphics, int golfer)
    {
        int time;
        int elapsed = ((int) System.currentTimeMillis()) - startTime;
        if (elapsed > 3000) {
            time = 6600 + (elapsed - 3000) % 6000;
        } else {
            time = elapsed + 3400;
        }
        renderModel(graphics, golfer, time);
    }
    /**
     * Spins the model a full turn every 10240 ms (2.8125/80 degrees per ms), looping times 6600 to
     * 12599. The mesh at RecordStorage.index must already be loaded by ensureModel.
     */
    public final void renderPreview(Graphics graphics)
    {
        cameraController.update(0.0f, 0.0f, 0.0f, 4, 0.0f, 0, 0);
        int elapsed = ((int) System.currentTimeMillis()) - startTime;
        int time = 6600 + (elapsed % 6000);
        modelTransform.setIdentity();
        modelTransform.postRotate(elapsed * 2.8125f / 80.0f, 0.0f, 1.0f, 0.0f);
        renderModel(graphics, RecordStorage.index, time);
    }
    /**
     * The camera is applied before the target is bound; the finally block always releases the
     * target, which M3G requires before the next bind.
     */
    private final void renderModel(Graphics graphics, int golfer, int time)
    {
        try {
            cameraController.render(graphics3D);
            graphics3D.bindTarget(graphics, true, 0);
            graphics3D.clear(clearBackground);
            graphics3D.resetLights();
            models[golfer].animate(CourseView.snapToBlockStart(time, golfer));
            graphics3D.render(models[golfer], modelTransform);
        } catch (Exception e) {
        } finally {
            graphics3D.releaseTarget();
        }
    }
    /**
     * The 2D horizon is drawn before the 3D bind, so the depth-only clear keeps it behind the
     * scene. On an error the return still runs the finally, which releases the target and restores
     * the full-screen clip.
     */
    public final void render(Graphics graphics, boolean isIntro)
    {
        try {
            try {
                graphics.setColor(0);
                graphics.clipRect(0, 0, this.screenWidth, screenHeight);
                cameraController.render(graphics3D);
                drawHorizon(graphics);

                graphics3D.bindTarget(graphics, true, 0);
                graphics3D.clear(clearBackground);
                graphics3D.resetLights();
                this.courseFloor.render(graphics3D);
                decorManager.render(graphics3D);
                courseView.render(graphics3D, isIntro);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                graphics3D.releaseTarget();
                graphics.setClip(0, 0, this.screenWidth, screenHeight);
            }
        } catch (Exception e2) {
        }
    }
    public static final void resetEntities()
    {
        cameraController.requestReset();
    }
    /**
     * Entry i holds the arcsine series of i × INV_SQRT2 / 128, divided by 2π, which is the angle
     * as a fraction of a turn, up to one eighth.
     */
    public static final void initSineTable()
    {
        sinTable = new float[SINE_TABLE_SIZE];
        for (int i = 0; i < SINE_TABLE_SIZE; i++) {
            sinTable[i] = fastSin((i * INV_SQRT2) / SINE_TABLE_SIZE) / TWO_PI;
        }
    }
    /**
     * Returns the angle of the vector (f2, f) in turns from 0 up to 1, reading f as the sine, so
     * it expects a unit-length vector. Each quadrant is rotated into the first, adding 0, 0.25,
     * 0.5 or 0.75. Example: f 0.5, f2 0.866 uses index 90 and gives about 0.083 of a turn (30
     * degrees).
     */
    public static final float fastAtan2(float f, float f2)
    {
        float f3;
        float f5;
        if (f >= 0.0f) {
            if (f2 >= 0.0f) {
                f3 = 0.0f;
            } else {
                f3 = 0.25f;
                float f7 = f2;
                f2 = f;
                f = -f7;
            }
        } else if (f2 < 0.0f) {
            f3 = 0.5f;
            f = -f;
            f2 = -f2;
        } else {
            f3 = 0.75f;
            float f8 = f;
            f = f2;
            f2 = -f8;
        }
        // Above 1/√2 the angle exceeds an eighth of a turn, so a quarter turn minus the arcsine of
        // the other component is used, keeping table inputs within range.
        if (f > INV_SQRT2) {
            int i = (int) (f2 * (SINE_TABLE_SIZE / INV_SQRT2));
            if (i < 0) {
                i = 0;
            }
            if (i >= SINE_TABLE_SIZE) {
                i = SINE_TABLE_SIZE - 1;
            }
            f5 = 0.25f - sinTable[i];
        } else {
            int i2 = (int) (f * (SINE_TABLE_SIZE / INV_SQRT2));
            if (i2 < 0) {
                i2 = 0;
            }
            if (i2 >= SINE_TABLE_SIZE) {
                i2 = SINE_TABLE_SIZE - 1;
            }
            f5 = sinTable[i2];
        }
        return f3 + f5;
    }
    /**
     * Despite the name, this computes the first four terms of the arcsine series: x + x³/6 +
     * 3x⁵/40 + 15x⁷/336.
     */
    public static final float fastSin(float f)
    {
        float f2 = f * f;
        float f3 = f2 * f;
        float f4 = f3 * f2 * f2;
        return f + (0.16666667f * f3) + (0.075f * (f3 * f2)) + (0.04464286f * f4);
    }
    /**
     * 162.97466 is 1024 / 2π, turning radians into 1024 steps per turn; the fixed result is scaled
     * down by 1/1024.
     */
    public static final float tableSin(float f)
    {
        return MiniGolfCastles.sinFixed((int) (f * 162.97466172610083)) * 0.0009765625f;
    }
    public static final float tableCos(float f)
    {
        return MiniGolfCastles.cosFixed((int) (f * 162.97466172610083)) * 0.0009765625f;
    }
}
