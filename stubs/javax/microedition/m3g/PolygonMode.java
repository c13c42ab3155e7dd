/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
   public static final int CULL_BACK = 160;
   public static final int CULL_NONE = 162;
   public static final int SHADE_FLAT = 164;
   public static final int SHADE_SMOOTH = 165;
   public static final int WINDING_CCW = 168;
   private int winding = WINDING_CCW;
   private int culling = CULL_BACK;
   private int shading = SHADE_SMOOTH;
   private boolean perspectiveCorrection;

   public void setWinding(int mode) {
      winding = mode;
   }

   public void setCulling(int mode) {
      // Stores any int; M3G throws IllegalArgumentException for an undefined culling mode.
      culling = mode;
   }

   public void setShading(int mode) {
      shading = mode;
   }

   public void setPerspectiveCorrectionEnable(boolean enable) {
      perspectiveCorrection = enable;
   }
}
