package unnamed;

/**
 * Sounds under the name the gem board uses.
 */
final class SoundManager {
    static Sounds get() {
        return Sounds.getInstance();
    }
}
