package unnamed;

/**
 * A new tile for a board cell (flat index 0..63) after the server's result.
 */
final class TileChange {
    int cell;
    byte tile;
}
