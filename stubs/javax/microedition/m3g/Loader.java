/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
   /** Reads the named resource and answers its scene as a World. */
   public static Object3D[] load(String name) throws IOException {
      InputStream in = Loader.class.getResourceAsStream(name);
      if (in == null) {
         throw new IOException(name + " not found");
      }
      try {
         while (in.read() != -1) {
         }
      } finally {
         in.close();
      }
      return new Object3D[] {new World()};
   }
}
