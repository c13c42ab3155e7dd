/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class Mesh extends Object3D {
   private VertexBuffer vertices;
   private IndexBuffer[] submeshes;
   private Appearance[] appearances;

   public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
      this.vertices = vertices;
      submeshes = new IndexBuffer[] {submesh};
      appearances = new Appearance[] {appearance};
   }

   public int getSubmeshCount() {
      return submeshes.length;
   }

   public Appearance getAppearance(int index) {
      return appearances[index];
   }
}
