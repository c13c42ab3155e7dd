/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
   private VertexArray positions;
   private float positionScale;
   private float[] positionBias;
   private VertexArray colors;
   private VertexArray[] texCoords = new VertexArray[2];
   private int defaultColor = 0xFFFFFFFF;

   public void setPositions(VertexArray positions, float scale, float[] bias) {
      this.positions = positions;
      positionScale = scale;
      positionBias = bias;
   }

   public void setColors(VertexArray colors) {
      this.colors = colors;
   }

   public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
      // Scale and bias are dropped here; M3G keeps them for the texture coordinates.
      this.texCoords[index] = texCoords;
   }

   public void setDefaultColor(int argb) {
      defaultColor = argb;
   }
}
