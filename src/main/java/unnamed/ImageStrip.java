/*
 * Cuts one image from the open pack into equal frames laid side by side, and draws one of them by
 * index. load clamps the frame size to the image, so the blank 1x1 image that a missing file gives
 * still yields a 1x1 frame. drawFrame finds the frame by its index modulo the number of frames
 * that fit across.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of equal frames side by side.
 */
final class ImageStrip {
    private Image image;
    private int frameWidth;
    private int frameHeight;

    static ImageStrip load(String name, int frameWidth, int frameHeight) {
        ImageStrip strip = new ImageStrip();
        strip.image = ImageLoader.load(name);
        strip.frameWidth = Math.min(frameWidth, strip.image.getWidth());
        strip.frameHeight = Math.min(frameHeight, strip.image.getHeight());
        return strip;
    }

    void drawFrame(int frame, int x, int y, int transform, Graphics graphics) {
        this.drawFrame(frame, x, y, transform, 0, graphics);
    }

    void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics graphics) {
        // The frame index wraps: with a 64-wide image and 16-wide frames, count is 4, so frame 5
        // draws from x 16.
        int count = this.image.getWidth() / this.frameWidth;
        graphics.drawRegion(this.image, frame % count * this.frameWidth, 0, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }

    void draw(int frame, int x, int y, int transform, int anchor, Graphics graphics) {
        this.drawFrame(frame, x, y, transform, anchor, graphics);
    }
}
