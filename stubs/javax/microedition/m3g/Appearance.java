/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {
   private CompositingMode compositingMode;
   private PolygonMode polygonMode;
   private Material material;
   private Texture2D[] textures = new Texture2D[2];
   private int layer;

   public void setCompositingMode(CompositingMode mode) {
      compositingMode = mode;
   }

   public CompositingMode getCompositingMode() {
      return compositingMode;
   }

   public void setPolygonMode(PolygonMode mode) {
      polygonMode = mode;
   }

   public void setLayer(int layer) {
      // Any layer is stored here; M3G rejects one outside -63 to 63 with IllegalArgumentException.
      this.layer = layer;
   }

   public void setMaterial(Material material) {
      this.material = material;
   }

   public void setTexture(int index, Texture2D texture) {
      textures[index] = texture;
   }

   public Texture2D getTexture(int index) {
      return textures[index];
   }
}
