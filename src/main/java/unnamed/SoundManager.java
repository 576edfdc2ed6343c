package unnamed;

/**
 * Sounds under the name the gem board uses; Sounds holds the code.
 */
final class SoundManager {
    private static SoundManager instance = new SoundManager();

    static SoundManager get() {
        return instance;
    }

    /**
     * Sounds plays only short tones that end by themselves, so nothing is left to stop.
     */
    void stopAll() {
    }
}
