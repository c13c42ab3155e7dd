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
    // and plays back the ball model previews
    private static final int SINE_TABLE_SIZE = 128;
    public static float INV_SQRT2 = 0.70710677f;
    // the cosine that getPitch holds for a camera looking down more than 45 degrees:
    // the horizon stops there
    public static float pitchBase = INV_SQRT2;
    private Background clearBackground;
    private int backgroundColor, bandColor, imageWidth, imageKind = -1;
    private ShoreRenderer courseFloor;
    private int screenWidth;
    public static int screenHeight;
    private Image overlayImage;
    private Image cloudImage;
    private static int viewMode;
    private static int renderDepth = 20;
    public static CourseView courseView;
    public static CameraController entityManager;
    public static Decor decorManager;
    private Graphics3D graphics3D;
    private static World[] worlds;
    private static Mesh[] models;
    private static Transform modelTransform;
    private static float[] sinTable;
    private static float TWO_PI = 6.2831855f;
    public GameRenderer(int width, int height)
    {
        this.screenWidth = width;
        screenHeight = height;

        initSineTable();
        courseView = new CourseView();
        decorManager = new Decor();
        entityManager = new CameraController(width, height);
        
        clearBackground = new Background();
        clearBackground.setColorClearEnable(false);
        clearBackground.setDepthClearEnable(true);
        clearBackground.setColor(-16751104);
        
        graphics3D = Graphics3D.getInstance();
    }
    public final void releaseAll()
    {
        courseView.release();
        entityManager.clearMap();
        
        cloudImage = null;
        overlayImage = null;
        courseFloor = null;
        
        worlds = null;
        models = null;
        System.gc();
    }
    private final void clearWorldsExcept(int i)
    {
        models = null;
        if (worlds != null) {
            if (i != 0) {
                worlds[1] = null;
            }
            if (i != 1) {
                worlds[2] = null;
            }
            if (i != 2) {
                worlds[3] = null;
            }
            if (i != 3) {
                worlds[4] = null;
            }
        }
    }
    private final boolean isStopped(int i)
    {
        return MiniGolfCastles.updateLoadProgress(i);
    }
    public static final int cellIndex(float f, float f2)
    {
        return MiniGolfCastles.getTileType((int) (8.533334f * f), (int) (8.533334f * -f2));
    }
    public static final int getCourseWidth()
    {
        return MiniGolfCastles.getCourseWidth();
    }
    public static final int getCourseHeight()
    {
        return MiniGolfCastles.getCourseHeight();
    }
    public final void loadLevel(byte[][] actorData, byte[][] decorData, byte[][] waterData, byte[][] entityData, int i, int ballIndex)
    {
        clearWorldsExcept(ballIndex);
        System.gc();
        if (isStopped(35)) {
            return;
        }
        switch (i) {
            case 1:
                this.backgroundColor = 6466867;
                this.bandColor = 5808338;
                if (this.cloudImage == null || this.imageKind != 1) {
                    this.cloudImage = null;
                    this.overlayImage = null;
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
            decorManager.load(decorData, waterData, actorData, i);
            if (isStopped(50)) {
                return;
            }
            this.courseFloor = new ShoreRenderer();
            this.courseFloor.setColors(this.backgroundColor, 100);
            this.courseFloor.rebuild(waterData);
            entityManager.clearMap();
            if (isStopped(60)) {
                return;
            }
            courseView.setupBall(70 + ballIndex);
            if (isStopped(70)) {
                return;
            }
            courseView.loadActors(actorData);
            if (isStopped(75)) {
                return;
            }
            entityManager.setCellMap(entityData);
            if (isStopped(80)) {
                return;
            }
        }
        setTimeFrame(1000);
    }
    public final void setTimeFrame(int i)
    {
        courseView.setFrameTime(i);
    }
    public final void updateBall(int i, int i2, int i3, int i4, boolean z, int i5, int i6)
    {
        try {
            courseView.updatePose(i * 0.1171875f, i2 * 0.1171875f, i3 * 0.1171875f, i4, z, i5, i6 * 3.1415927f * 2.0f / 1024.0f);
            entityManager.update(i * 0.1171875f, i2 * 0.1171875f, i3 * 0.1171875f, viewMode, i6 * 3.1415927f * 2.0f / 1024.0f, renderDepth, i4);
        } catch (Exception e) {
        }
    }
    public static final float getHeightAt(float x, float y)
    {
        return (MiniGolfCastles.getTerrainHeight((int) (x * 8.533334f), (int) (y * -8.533334f)) >> 3) * 0.1171875f;
    }
    public static final float getAngleScale()
    {
        return MiniGolfCastles.getAngleFixed() / 1024.0f;
    }
    public static final void setRenderDepth(int i)
    {
        renderDepth = i;
    }
    public static final void setViewMode(int i)
    {
        viewMode = i;
    }
    public static final Image2D createImage2D(int i, int i2)
    {
        Image image = ImageLoader.loadImage(i);
        return new Image2D(i2, image);
    }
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
    public final void drawHorizon(Graphics graphics)
    {
        float heading = entityManager.getHeading();
        int i3 = (int) (heading * (this.imageWidth >> 1));
        while (heading > 2.0f) {
            heading -= 2.0f;
        }
        if (heading > -0.001f && heading < 0.001f) {
            heading = 0.0f;
        }
        int i4 = (int) (heading * (this.imageWidth >> 1));
        int i5 = (screenHeight >> 1) + ((int) (entityManager.getPitch() * screenHeight)) + (screenHeight / 5);
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, i5, this.screenWidth, screenHeight - i5);
        int i6 = i5 - this.cloudImage.getHeight();
        if (i6 > 0) {
            graphics.setColor(this.bandColor);
            graphics.fillRect(0, 0, this.screenWidth, i6);
        }
        graphics.drawImage(this.cloudImage, i4, i5 - this.cloudImage.getHeight(), 0);
        graphics.drawImage(this.cloudImage, i4 - this.imageWidth, i6, 0);
        if (this.overlayImage != null) {
            graphics.drawImage(this.overlayImage, i3, i5, 40);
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
    private static int startTime;
    public final void startLevelIntro(int i)
    {
        ensureModel(i);
        entityManager.update(0.0f, 0.0f, 0.0f, 6, 0.0f, 0, 0);
        startTime = (int) System.currentTimeMillis();
    }
    public final void startVictoryIntro()
    {
        int i = 0;
        isStopped(0);
        for (int i2 = 0; i2 < 4; i2++) {
            ensureModel(i2);
            i += 25;
            isStopped(i);
        }
        entityManager.update(0.0f, 0.0f, 0.0f, 4, 0.0f, 0, 0);
        startTime = (int) System.currentTimeMillis();
    }
    private void ensureModel(int i)
    {
        if (models == null) {
            models = new Mesh[4];
        }
        if (modelTransform == null) {
            modelTransform = new Transform();
        }
        modelTransform.setIdentity();
        if (models[i] == null) {
            models[i] = (Mesh) CourseView.findMesh(i + 70);
        }
    }
    public final void renderIntro(Graphics graphics, int i)
    {
        int i2;
        int currentTimeMillis = ((int) System.currentTimeMillis()) - startTime;
        if (currentTimeMillis > 3000) {
            i2 = 6600 + (currentTimeMillis - 3000) % 6000;
        } else {
            i2 = currentTimeMillis + 3400;
        }
        renderModel(graphics, i, i2);
    }
    public final void renderPreview(Graphics graphics)
    {
        entityManager.update(0.0f, 0.0f, 0.0f, 4, 0.0f, 0, 0);
        int currentTimeMillis = ((int) System.currentTimeMillis()) - startTime;
        int i = 6600 + (currentTimeMillis % 6000);
        modelTransform.setIdentity();
        modelTransform.postRotate(currentTimeMillis * 2.8125f / 80.0f, 0.0f, 1.0f, 0.0f);
        renderModel(graphics, RecordStorage.index, i);
    }
    private final void renderModel(Graphics graphics, int i, int i2)
    {
        try {
            entityManager.render(graphics3D);
            graphics3D.bindTarget(graphics, true, 0);
            graphics3D.clear(clearBackground);
            graphics3D.resetLights();
            models[i].animate(CourseView.snapToBlockStart(i2, i));
            graphics3D.render(models[i], modelTransform);
        } catch (Exception e) {
        } finally {
            graphics3D.releaseTarget();
        }
    }
    public final void render(Graphics graphics, boolean z)
    {
        try {
            try {
                graphics.setColor(0);
                graphics.clipRect(0, 0, this.screenWidth, screenHeight);
                entityManager.render(graphics3D);
                drawHorizon(graphics);

                graphics3D.bindTarget(graphics, true, 0);
                graphics3D.clear(clearBackground);
                graphics3D.resetLights();
                this.courseFloor.render(graphics3D);
                decorManager.render(graphics3D);
                courseView.render(graphics3D, z);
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
        entityManager.requestReset();
    }
    public static final void initSineTable()
    {
        sinTable = new float[SINE_TABLE_SIZE];
        for (int i = 0; i < SINE_TABLE_SIZE; i++) {
            sinTable[i] = fastSin((i * INV_SQRT2) / SINE_TABLE_SIZE) / TWO_PI;
        }
    }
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
    public static final float fastSin(float f)
    {
        float f2 = f * f;
        float f3 = f2 * f;
        float f4 = f3 * f2 * f2;
        return f + (0.16666667f * f3) + (0.075f * (f3 * f2)) + (0.04464286f * f4);
    }
    public static final float tableSin(float f)
    {
        return MiniGolfCastles.sinFixed((int) (f * 162.97466172610083)) * 0.0009765625f;
    }
    public static final float tableCos(float f)
    {
        return MiniGolfCastles.cosFixed((int) (f * 162.97466172610083)) * 0.0009765625f;
    }
}
