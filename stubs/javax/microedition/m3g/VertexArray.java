/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
   private int componentCount;
   private short[] shorts;
   private byte[] bytes;

   public VertexArray(int numVertices, int numComponents, int componentSize) {
      componentCount = numComponents;
      // Any size but 1 gets shorts; M3G rejects sizes other than 1 and 2.
      if (componentSize == 1) {
         bytes = new byte[numVertices * numComponents];
      } else {
         shorts = new short[numVertices * numComponents];
      }
   }

   public void set(int firstVertex, int numVertices, short[] values) {
      System.arraycopy(values, 0, shorts, firstVertex * componentCount, numVertices * componentCount);
   }

   public void set(int firstVertex, int numVertices, byte[] values) {
      System.arraycopy(values, 0, bytes, firstVertex * componentCount, numVertices * componentCount);
   }
}
