package unnamed;

/**
 * Config's sizes under the names the gem board uses.
 */
final class GameScale {
    static int SCALE = Config.scale;
    /**
     * Space between the units' feet and the screen edge.
     */
    static int margin = 4;
    static int textHeight = Config.fontHeight;
}
