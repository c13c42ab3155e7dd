/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
   public static final int ALPHA = 64;
   public static final int REPLACE = 68;
   private int blending = REPLACE;
   private boolean depthTest = true;
   private boolean depthWrite = true;
   private float depthFactor;
   private float depthUnits;

   public void setBlending(int mode) {
      // Stores any int; M3G throws IllegalArgumentException for an undefined blending mode.
      blending = mode;
   }

   public void setDepthTestEnable(boolean enable) {
      depthTest = enable;
   }

   public void setDepthWriteEnable(boolean enable) {
      depthWrite = enable;
   }

   public void setDepthOffset(float factor, float units) {
      depthFactor = factor;
      depthUnits = units;
   }
}
