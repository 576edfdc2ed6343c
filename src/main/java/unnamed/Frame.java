package unnamed;

/**
 * A registry entry under the name the gem board uses, with its id.
 */
final class Frame extends ImageEntry {
    int imageIndex;
}
