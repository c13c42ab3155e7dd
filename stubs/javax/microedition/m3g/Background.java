/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class Background extends Object3D {
   private boolean colorClear = true;
   private boolean depthClear = true;
   private int color;

   /**
    * These values are only stored; M3G's getters such as getColor are absent here.
    */
   public void setColorClearEnable(boolean enable) {
      colorClear = enable;
   }

   public void setDepthClearEnable(boolean enable) {
      depthClear = enable;
   }

   public void setColor(int argb) {
      color = argb;
   }
}
