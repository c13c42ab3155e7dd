/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class Camera extends Object3D {
   private float[] perspective = new float[4];

   public void setPerspective(float fovy, float aspectRatio, float near, float far) {
      perspective[0] = fovy;
      perspective[1] = aspectRatio;
      perspective[2] = near;
      perspective[3] = far;
   }
}
