/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class Object3D {
   public Object3D find(int userID) {
      return null;
   }

   public int animate(int time) {
      return 0;
   }
}
