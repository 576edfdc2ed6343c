package unnamed;

/**
 * Config.scale under the name the weather uses.
 */
final class Scale {
    static int unit = Config.scale;
}
