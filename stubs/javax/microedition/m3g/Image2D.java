/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {
   private int format;
   private Object image;

   public Image2D(int format, Object image) {
      this.format = format;
      this.image = image;
   }
}
