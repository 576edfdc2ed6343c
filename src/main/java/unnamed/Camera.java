package unnamed;

/**
 * The world's view: x and y are the world pixel at the screen's top-left corner.
 */
final class Camera {
    private static Camera instance = new Camera();
    int x;
    int y;

    static Camera get() {
        return instance;
    }
}
