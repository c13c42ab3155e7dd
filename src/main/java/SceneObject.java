/*
 * Base for placed course objects: holds position, heading, scale and either a mesh or, when the
 * kind has none, a billboard sprite. setPose() stores the pose. render() rebuilds the transform
 * each frame, adjusting height, tilt, animation or scale for a few kinds, and draws only when the
 * camera's side planes let the object's circle through.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class SceneObject
{
    public float posX;
    public float posY;
    public float posZ;
    public float heading;
    public Mesh mesh;
    public float radius;
    public int kind;
    public float scaleZ;
    public float scaleX;
    public float scaleY;
    public Transform transform;
    public BillboardSprite billboard;

    public SceneObject(int kind, float radius)
    {
        this.kind = kind;
        this.radius = radius;
        scaleX = scaleY = scaleZ = 1.0F;
        billboard = null;
        transform = new Transform();
        // A billboard is looked up only when no mesh exists for the kind.
        mesh = (Mesh)CourseView.findMesh(kind);
        if (mesh == null) billboard = CourseView.getModel(kind);
    }

    public final void setPose(float x, float y, float z, float heading)
    {
        posX = x;
        posY = y;
        posZ = z;
        this.heading = heading;
        transform.setIdentity();
        transform.postTranslate(x, y, z);
        transform.postRotate(heading, 0.0F, 1.0F, 0.0F);
    }

    public void render(Graphics3D graphics)
    {
        float x, y, z;
        // -1 means no tilt; only kinds 27 to 30 set it.
        int slope = -1;
        boolean scaled = false;
        switch (this.kind)
        {
            case 27:
            case 28:
            case 29:
            case 30:
                x = this.posX;
                // Kinds 27 to 30 sit 10 units above ground height and take a cell index that picks
                // a tilt below.
                y = GameRenderer.getHeightAt(this.posX, this.posZ) + 10.0F;
                z = this.posZ;
                slope = GameRenderer.cellIndex(x, z);
                break;
            case 44:
                x = this.posX;
                y = GameRenderer.getHeightAt(this.posX, this.posZ);
                z = this.posZ;
                if (this.mesh != null)
                {
                    // Animation time is 700 while paused and 0 otherwise.
                    if (GameRenderer.isPaused())
                        this.mesh.animate(700);
                    else this.mesh.animate(0);
                }
                break;
            case 47:
                x = this.posX;
                y = GameRenderer.getHeightAt(this.posX, this.posZ);
                z = this.posZ;
                this.scaleX = 1.0F;
                // Only this kind applies its scale; other kinds draw unscaled even if the scale
                // fields are set.
                this.scaleY = GameRenderer.getAngleScale();
                this.scaleZ = 1.0F;
                scaled = true;
                break;
            default:
                x = this.posX;
                y = this.posY;
                z = this.posZ;
        }

        if (GameRenderer.cameraController.isInView(x, z, radius))
        {
            // The transform built in setPose is overwritten here, so a pose reaches the screen
            // only through posX, posY, posZ and heading.
            this.transform.setIdentity();
            this.transform.postTranslate(x, y, z);
            this.transform.postRotate(this.heading, 0.0F, 1.0F, 0.0F);

            // Tilt to follow the slope of the ground cell
            switch (slope)
            {
                case 2:
                    this.transform.postRotate(26.565F, 0.0F, 0.0F, 1.0F);
                    break;
                case 3:
                    this.transform.postRotate(26.565F, 1.0F, 0.0F, 0.0F);
                    break;
                case 4:
                    this.transform.postRotate(-26.565F, 1.0F, 0.0F, 0.0F);
                    break;
                case 5:
                    this.transform.postRotate(-26.565F, 0.0F, 0.0F, 1.0F);
            }

            // Meshes use the full transform; a billboard keeps only its translation, so heading
            // and tilt have no effect on sprite objects.
            if (this.mesh != null)
            {
                if (scaled) this.transform.postScale(this.scaleX, this.scaleY, this.scaleZ);
                graphics.render(this.mesh, this.transform);
            }
            else if (this.billboard != null)
                this.billboard.render(graphics, this.transform);
        }
    }
}
