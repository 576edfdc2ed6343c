package unnamed;

/**
 * Anything placed on the map: its position in pixels, its height over the ground line and how
 * it moves.
 */
class Entity {
    public int posX;
    public int posY;
    public int height;
    public byte motionType;
}
