package unnamed;

/**
 * The world's view: x and y are the world pixel at the screen's top-left corner.
 */
public final class Camera {
    private static Camera instance = new Camera();
    public int x;
    public int y;

    public static Camera get() {
        return instance;
    }
}
