/*
 * Draws a pillar on the terrain each frame, skipped when out of camera view, and uses the
 * alternate mesh once the renderer reports completion.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;

/**
 * Pillar.
 */
public final class Pillar extends SceneObject
{
	public Mesh meshAlt = (Mesh)CourseView.findMesh(0x2B);
	public Mesh meshMain = (Mesh)CourseView.findMesh(0x2A);
	
	public Pillar(int heading, float height)
	{
		super(heading, height);
	}
	
	public final void render(Graphics3D g3d)
	{
		float p[] = new float[] { this.posX, GameRenderer.getHeightAt(this.posX, this.posZ), this.posZ };
		
		if(!GameRenderer.cameraController.isInView(p[0], p[2], this.radius))
			return;
		
		// Determine mesh
		if(GameRenderer.isComplete())
			this.mesh = this.meshAlt;
		else
			this.mesh = this.meshMain;
		
		// Set stuff
		this.transform.setIdentity();
		// Translating before rotating makes the composed matrix turn vertices about the pillar's
		// own vertical axis first, then move them into place.
		this.transform.postTranslate(p[0], p[1], p[2]);
		this.transform.postRotate(this.heading, 0.0f, 1.0f, 0.0f);
		
		// Render it!
		g3d.render(this.mesh, this.transform);
	}
}
