/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

import java.util.Hashtable;

/** A loaded scene: find answers a blank mesh for each id, the same one each time. */
public class World extends Object3D {
   private Hashtable meshes = new Hashtable();

   /**
    * M3G gives null for an id not in the scene; this stub never returns null.
    */
   public Object3D find(int userID) {
      Integer key = new Integer(userID);
      Mesh mesh = (Mesh) meshes.get(key);
      if (mesh == null) {
         Appearance appearance = new Appearance();
         appearance.setCompositingMode(new CompositingMode());
         mesh = new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] {3}), appearance);
         meshes.put(key, mesh);
      }
      return mesh;
   }
}
