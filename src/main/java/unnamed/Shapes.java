package unnamed;

import javax.microedition.lcdui.Graphics;

final class Shapes {
    /**
     * A filled box with its top-left corner at x, y.
     */
    static void fillShape(int x, int y, int width, int height, int color, Graphics graphics) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }
}
