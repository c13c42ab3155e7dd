/*
 * Draws a short-lived effect at a scene position: a base mesh, the object's own mesh shifted along
 * x by the course scale, a brief trail mesh, and eight billboard particles that fly outward and
 * shrink to nothing within roughly 0.9 to 1.3 seconds. start() must run first to stamp the start
 * time, the particle origin and a random size per particle. render() derives every frame from the
 * time since then. It also publishes its shifted position in a static array that CameraController
 * reads.
 */
import java.util.Random;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;

public final class AnimatedActor extends SceneObject
{
    private Random random = new Random();
    /**
     * Cosine and sine of the eight particle headings, i * angleStep; with 0.7853982 the eight
     * headings are spaced evenly over one full turn, so they are filled once and reused every
     * frame.
     */
    private float[] cosTable;
    private float[] sinTable;
    private BillboardSprite shadowSprite;
    private Mesh trailMesh;
    private Mesh baseMesh;
    private long startTime;
    private float particleX;
    private float particleY;
    private float particleZ;
    /**
     * Per-particle speed and shrink factor, in [1, 2) once start() has run; all zero before that,
     * which render() treats as draw no particles.
     */
    private float[] particleScales;
    float angleStep;
    /**
     * Static, so every instance writes the same three floats; whichever actor rendered last
     * decides what CameraController modes 7 and 8 follow.
     */
    private static float[] sharedPosition = new float[3];

    public AnimatedActor(int kind, float radius)
    {
        super(kind, radius);
        this.particleScales = new float[8];
        this.angleStep = 0.7853982F;
        this.baseMesh = (Mesh)CourseView.findMesh(26);
        this.shadowSprite = new BillboardSprite(36);
        this.trailMesh = (Mesh)CourseView.findMesh(55);
        this.cosTable = new float[8];
        this.sinTable = new float[8];
        for (int i = 0; i < 8; i++)
        {
            float angle = i * this.angleStep;
            this.cosTable[i] = (float)Math.cos(angle);
            this.sinTable[i] = (float)Math.sin(angle);
        }
    }

    public final void start()
    {
        this.startTime = System.currentTimeMillis();
        // The particle origin is fixed here, so particles keep flying from where the actor was at
        // start() even if posX changes later.
        this.particleX = posX + GameRenderer.getCourseScale();
        this.particleY = posY;
        this.particleZ = posZ;
        for (int index = 0; index < 8; index++)
        {
            // nextFloat() is in [0, 1), so each factor is in [1, 2) and never zero, which enables
            // that particle in render().
            this.particleScales[index] = 1.0F + random.nextFloat();
        }
    }

    /**
     * Returns the live array, not a copy, so callers see the values change on the next render().
     */
    public static final float[] getSharedPosition()
    {
        return sharedPosition;
    }

    public final void render(Graphics3D renderer)
    {
        long elapsed = System.currentTimeMillis() - this.startTime;
        float offset = GameRenderer.getCourseScale();
        float x = posX + offset;
        float y = posY;
        float z = posZ;
        // Written before the view test so the camera can follow the actor even while it is culled.
        sharedPosition[0] = x;
        sharedPosition[1] = y;
        sharedPosition[2] = z;
        if (GameRenderer.cameraController.isInView(x, z, radius))
        {
            this.transform.setIdentity();
            this.transform.postTranslate(posX, posY, posZ);
            renderer.render(this.baseMesh, this.transform);
            this.transform.setIdentity();
            this.transform.postTranslate(x, y, z);
            // For the first 50 ms the main mesh is drawn 30 units back along x.
            if (elapsed < 50L)
            {
                this.transform.postTranslate(-30.0F, 0.0F, 0.0F);
            }

            renderer.render(this.mesh, this.transform);
            // The trail mesh is drawn only for the first 180 ms.
            if (elapsed < 180L && this.trailMesh != null)
            {
                renderer.render(this.trailMesh, this.transform);
            }

            if (this.shadowSprite != null)
            {
                // One step per 20 ms of elapsed time; for example 500 ms gives step 25.
                int step = (int)elapsed / 20;
                for (int index = 0; index < 8; index++)
                {
                    if (this.particleScales[index] != 0.0F)
                    {
                        // Each particle drifts out along its heading at a rate set by its factor;
                        // the cosine share is split into a 0.866 part added to height and a 0.5
                        // part taken off the forward offset.
                        float spreadX = 0.866F * this.particleScales[index] * step * this.cosTable[index];
                        float spreadZ = this.particleScales[index] * step * this.sinTable[index];
                        float spreadHalf = 0.5F * this.particleScales[index] * step * this.cosTable[index];
                        this.transform.setIdentity();
                        this.transform.postTranslate(this.particleX, this.particleY, this.particleZ);
                        // The 90-degree turn about y makes the next offsets apply in the turned
                        // frame, which decides where the translation lands; BillboardSprite.render
                        // keeps only that translation.
                        this.transform.postRotate(90.0F, 0.0F, 1.0F, 0.0F);
                        // The squared terms vanish at step 50: at step 0 the offsets are 250 and
                        // 330, at step 50 they are 725 and 613 before spread. 2 * step / 3 is
                        // integer division.
                        this.transform.postTranslate(250 + 2 * step + 375 - 0.15F * (50 - step) * (50 - step) - spreadHalf, 2 * step / 3 + 330 + spreadX + 250.0F - 0.1F * (50 - step) * (50 - step), spreadZ);
                        // Size starts at 130 and drops by (1 + factor) per step, clamped at zero;
                        // with factor 1.5 it reaches zero at step 52, about 1040 ms.
                        float size = Math.max(0.0F, 130.0F - (1.0F + this.particleScales[index]) * step);
                        this.shadowSprite.setScale(size, size, size);
                        this.shadowSprite.render(renderer, this.transform);
                    }
                }
            }
        }
    }
}
