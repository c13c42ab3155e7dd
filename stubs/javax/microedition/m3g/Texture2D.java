/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class Texture2D extends Object3D {
   public static final int FILTER_BASE_LEVEL = 208;
   public static final int FILTER_NEAREST = 210;
   public static final int FUNC_REPLACE = 228;
   public static final int WRAP_REPEAT = 241;
   private Image2D image;
   private int levelFilter;
   private int imageFilter;
   private int wrapS;
   private int wrapT;
   private int blending;

   /**
    * Takes any image, while M3G throws for null or non-power-of-two sides.
    */
   public Texture2D(Image2D image) {
      this.image = image;
   }

   public void setFiltering(int levelFilter, int imageFilter) {
      this.levelFilter = levelFilter;
      this.imageFilter = imageFilter;
   }

   public void setWrapping(int wrapS, int wrapT) {
      this.wrapS = wrapS;
      this.wrapT = wrapT;
   }

   public void setBlending(int func) {
      blending = func;
   }
}
