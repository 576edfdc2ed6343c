/*
 * Names the image pack the weather effect opens for its sprites.
 */
package unnamed;

final class Resources {
    static String effects = "effects";
}
