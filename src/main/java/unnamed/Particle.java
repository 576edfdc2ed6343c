package unnamed;

/**
 * One small moving thing: a gem cell, a flash, debris, a spark, a counter, a snowflake or a leaf.
 * Each user reads only the fields it sets.
 */
final class Particle {
    int posX;
    int posY;
    int targetX;
    int targetY;
    int velocityX;
    int velocityY;
    int speed;
    int sideSpeed;
    int vertical;
    int horizontal;
    int groundY;
    int step;
    int drift;
    int phase;
    int ticks;
    int depth;
    int frame;
    int life;
    int age;
    short tile;
    short kind;
    byte active;
    byte amount;
    boolean falling;
    boolean matched;

    Particle() {
    }

    Particle(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * A board cell rests at its target.
     */
    Particle(int x, int y, byte tile) {
        this.posX = this.targetX = x;
        this.posY = this.targetY = y;
        this.tile = tile;
    }
}
