/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Binds a target and takes the calls of a frame; draws nothing. */
public class Graphics3D {
   private static Graphics3D instance;
   private Graphics target;
   private Camera camera;
   private Transform cameraTransform;

   public static Graphics3D getInstance() {
      if (instance == null) {
         instance = new Graphics3D();
      }
      return instance;
   }

   public void bindTarget(Object target, boolean depthBuffer, int hints) {
      this.target = (Graphics) target;
   }

   public void releaseTarget() {
      target = null;
   }

   public void clear(Background background) {
   }

   public void resetLights() {
   }

   public void setCamera(Camera camera, Transform transform) {
      this.camera = camera;
      cameraTransform = transform;
   }

   public void render(Mesh mesh, Transform transform) {
   }

   public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
   }
}
