/*
 * Draws an object at its position with an optional base mesh, a second mesh that spins by a random
 * step each frame, and five small pyramid particles that swirl and rise. Each particle keeps a
 * speed, start time and x and z offsets in particleData plus a spin rate; it is drawn for about
 * 600 ms from its start time, then rescheduled with speed -1, which marks it to be respawned with
 * new random values when its next start time arrives.
 */
import java.util.Random;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class ParticleEffect extends SceneObject {
   private Random random = new Random();
   private Mesh mesh2;
   private TriangleStripArray stripArray;
   private VertexBuffer vertexBuffer;
   private Appearance appearance;
   private PolygonMode polygonMode;
   private int[][] particleData;
   private float[] particleSpin;
   int meshAngle = 0;

   public ParticleEffect(int id, float size) {
      super(id, size);
      // Depth writes are turned off on every submesh, so the spinning mesh is hidden by nearer
      // geometry but hides nothing behind it.
      this.mesh2 = (Mesh)CourseView.findMesh(58);

      for(int index = 0; index < this.mesh2.getSubmeshCount(); ++index) {
         this.mesh2.getAppearance(index).getCompositingMode().setDepthTestEnable(true);
         this.mesh2.getAppearance(index).getCompositingMode().setDepthWriteEnable(false);
      }

      // Six vertices, the last two repeating the first two, form one strip of four triangles:
      // three base corners and an apex.
      short[] positions = new short[]{
         -500, -333, -289,
         500, -333, -289,
         0, -333, 577,
         0, 483, 0,
         -500, -333, -289,
         500, -333, -289
      };
      VertexArray positionArray = new VertexArray(positions.length / 3, 3, 2);
      positionArray.set(0, positions.length / 3, positions);
      int[] stripLengths = new int[1];
      stripLengths[0] = 6;
      this.stripArray = new TriangleStripArray(0, stripLengths);
      this.vertexBuffer = new VertexBuffer();
      // The scale 0.015 shrinks the ±500 coordinates to about ±7.5 units.
      this.vertexBuffer.setPositions(positionArray, 0.015F, null);
      this.appearance = new Appearance();
      this.polygonMode = new PolygonMode();
      this.polygonMode.setCulling(PolygonMode.CULL_BACK);
      this.polygonMode.setPerspectiveCorrectionEnable(true);
      this.appearance.setPolygonMode(this.polygonMode);
      CompositingMode compositingMode = new CompositingMode();
      // Offsetting depth keeps particles from fighting with surfaces at the same depth.
      compositingMode.setDepthOffset(1.0F, 1.0F);
      this.appearance.setCompositingMode(compositingMode);
      // per particle: speed, start time, x offset, z offset
      this.particleData = new int[5][5];
      this.particleSpin = new float[5];

      for(int index = 0; index < 5; ++index) {
         if (this.random.nextInt(2) > 1) {
            this.particleData[index][0] = 50 + this.random.nextInt(100);
            this.particleData[index][1] = (int)System.currentTimeMillis() - this.random.nextInt(300);
            this.particleData[index][2] = this.random.nextInt(70) - 35;
            this.particleData[index][3] = this.random.nextInt(70) - 35;
            this.particleSpin[index] = this.random.nextFloat() - 0.5F;
         } else {
            // Start times are 400 to 4399 ms ahead, and speed -1 marks the particle for respawn.
            this.particleData[index][1] = (int)System.currentTimeMillis() + 400 + this.random.nextInt(4000);
            this.particleData[index][0] = -1;
         }
      }

   }

   public final void render(Graphics3D graphics3D) {
      // The angle grows by 0 to 49 degrees per frame, so the spin rate varies.
      this.meshAngle += this.random.nextInt(50);
      float x = this.posX;
      float y = this.posY;
      float z = this.posZ;
      // Objects the camera reports as out of view are skipped entirely, particle timers included.
      if (!GameRenderer.cameraController.isInView(x, z, this.radius)) {
         return;
      } else {
         this.transform.setIdentity();
         this.transform.postTranslate(x, y, z);
         if (this.mesh != null) {
            graphics3D.render(this.mesh, this.transform);
         }

         if (this.mesh2 != null) {
            // The rotation follows the translation, so the mesh turns about its own centre.
            this.transform.postRotate(this.meshAngle, 0.0F, 1.0F, 0.0F);
            graphics3D.render(this.mesh2, this.transform);
         }

         for(int index = 0; index < 5; ++index) {
            int now = (int)System.currentTimeMillis();
            if (now >= this.particleData[index][1]) {
               // Speed -1 gives fresh speed 50 to 149, offsets -35 to 34 and spin -0.5 to 0.5.
               if (this.particleData[index][0] == -1) {
                  this.particleData[index][0] = 50 + this.random.nextInt(100);
                  this.particleData[index][2] = this.random.nextInt(70) - 35;
                  this.particleData[index][3] = this.random.nextInt(70) - 35;
                  this.particleSpin[index] = this.random.nextFloat() - 0.5F;
               }

               // Age counts 25 ms steps, so about 24 steps fit in the 600 ms lifetime.
               int age = (now - this.particleData[index][1]) / 25;
               // The particle circles at radius 20 around its offset, turning age × spin radians;
               // spin 0.4 at age 10 gives 4 radians.
               float offsetX = (float)(20.0F * Math.cos(age * this.particleSpin[index]));
               float offsetZ = (float)(20.0F * Math.sin(age * this.particleSpin[index]));
               // Integer arithmetic: age 10 at speed 100 rises 100 units above the 670 base
               // height.
               float rise = age * this.particleData[index][0] / 10;
               // The green part drops by 8 per step, from 220 at age 0 to 28 at age 24.
               this.vertexBuffer.setDefaultColor(16711680 + (220 - 8 * age << 8) + 0);
               this.transform.setIdentity();
               this.transform.postTranslate(x + offsetX + this.particleData[index][2], y + 670.0F + rise, z + offsetZ + this.particleData[index][3]);
               // A random angle each frame makes the pyramid tumble.
               this.transform.postRotate(this.random.nextInt(360), 1.0F, 1.0F, 1.0F);
               graphics3D.render(this.vertexBuffer, this.stripArray, this.appearance, this.transform);
            }

            // Before its start time the difference is negative, so only a particle that has been
            // visible for 600 ms is rescheduled.
            if (now - this.particleData[index][1] >= 600) {
               this.particleData[index][1] = now + 400 + this.random.nextInt(4000);
               this.particleData[index][0] = -1;
            }
         }

      }
   }
}
