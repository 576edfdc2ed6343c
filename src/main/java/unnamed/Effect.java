/*
 * Keeps every live effect in one static list: the constructor adds it, halt removes it, and
 * updateAll and renderAll call each entry's update and render. Subclasses override step and draw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An effect runs each frame from its construction until it halts.
 */
class Effect {
    static Vector effects = new Vector();
    boolean finishing;

    Effect() {
        effects.addElement(this);
    }

    void halt() {
        effects.removeElement(this);
    }

    void draw(Graphics graphics) {
    }

    void step() {
    }

    void render(Graphics graphics) {
        this.draw(graphics);
    }

    void update() {
        this.step();
    }

    static void updateAll() {
        // Runs backwards, so an effect that halts itself during update does not make the loop skip
        // the next entry.
        for(int i = effects.size() - 1; i >= 0; --i) {
            ((Effect)effects.elementAt(i)).update();
        }
    }

    static void renderAll(Graphics graphics) {
        for(int i = 0; i < effects.size(); ++i) {
            ((Effect)effects.elementAt(i)).render(graphics);
        }
    }
}
