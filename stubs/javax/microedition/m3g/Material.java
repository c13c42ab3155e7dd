/*
 * Stand-in for JSR-184 (M3G), which no registry serves: a renderer that draws nothing.
 */
package javax.microedition.m3g;

/**
 * M3G's Material has colors, shininess and constants like AMBIENT; this stub has none.
 */
public class Material extends Object3D {
}
