package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * ImageRegistry under the name the gem board uses.
 */
final class ImageBank {
    static Frame get(short id) {
        return ImageRegistry.get(id);
    }

    static void draw(Graphics g, int id, int x, int y, int anchor) {
        g.drawImage(ImageRegistry.get(id).image, x, y, anchor);
    }
}
