package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short effect over an actor's head: a ring that grows one pixel a frame until it finishes.
 */
final class Animation {
    private final int frames;
    private int frame;
    private int x;
    private int y;

    Animation(int frames) {
        this.frames = frames;
    }

    /**
     * Called once a frame by the actor, so it also advances the effect.
     */
    void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        ++this.frame;
    }

    void draw(Graphics graphics) {
        int r = 2 + this.frame;
        graphics.setColor(0xffcc00);
        graphics.drawArc(this.x - r, this.y - r, r * 2, r * 2, 0, 360);
    }

    boolean isFinished() {
        return this.frame >= this.frames;
    }
}
