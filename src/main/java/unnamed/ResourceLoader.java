package unnamed;

/**
 * ImageLoader's pack under the name the weather uses.
 */
final class ResourceLoader {
    static void open(String name) {
        ImageLoader.open(name);
    }

    static void close() {
        ImageLoader.close();
    }
}
