/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

public class Transform {
   private float[] matrix = new float[16];

   public Transform() {
      setIdentity();
   }

   public void setIdentity() {
      for (int i = 0; i < 16; i++) {
         matrix[i] = (i % 5 == 0) ? 1.0f : 0.0f;
      }
   }

   public void get(float[] values) {
      // An array shorter than 16 fails with an index exception here, where M3G throws
      // IllegalArgumentException.
      System.arraycopy(matrix, 0, values, 0, 16);
   }

   public void set(float[] values) {
      System.arraycopy(values, 0, matrix, 0, 16);
   }

   public void postTranslate(float tx, float ty, float tz) {
      postMultiply(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
   }

   public void postScale(float sx, float sy, float sz) {
      postMultiply(new float[] {sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1});
   }

   /** Rotation by angle degrees about the axis (ax, ay, az). */
   public void postRotate(float angle, float ax, float ay, float az) {
      float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
      // A zero axis with a nonzero angle is silently ignored here; M3G throws
      // IllegalArgumentException for it.
      if (angle == 0.0f || length == 0.0f) {
         return;
      }
      float x = ax / length, y = ay / length, z = az / length;
      float radians = (float) Math.toRadians(angle);
      float c = (float) Math.cos(radians), s = (float) Math.sin(radians), t = 1.0f - c;
      postMultiply(new float[] {
         t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
         t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
         t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
         0, 0, 0, 1});
   }

   private void postMultiply(float[] other) {
      float[] result = new float[16];
      for (int row = 0; row < 4; row++) {
         for (int col = 0; col < 4; col++) {
            float sum = 0.0f;
            for (int k = 0; k < 4; k++) {
               sum += matrix[row * 4 + k] * other[k * 4 + col];
            }
            result[row * 4 + col] = sum;
         }
      }
      matrix = result;
   }
}
