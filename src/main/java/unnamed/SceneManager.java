package unnamed;

/**
 * ImageLoader's pack under the names the gem board uses: a scene is a pack, and commit closes it.
 */
final class SceneManager {
    private static final String[] packs = {"gem"};

    static void setScene(int scene) {
        ImageLoader.open(packs[scene]);
    }

    static void commit() {
        ImageLoader.close();
    }
}
