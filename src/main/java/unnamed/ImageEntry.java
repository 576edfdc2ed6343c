package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A registry entry: an icon (frameIndex into ImageRegistry.frames) or a sheet (image).
 */
class ImageEntry {
    int frameIndex;
    Image image;

    /**
     * Draws the icon's region of its sheet at the scale.
     */
    void draw(Graphics graphics, int x, int y, int anchor) {
        ImageFrame frame = ImageRegistry.frames[this.frameIndex];
        graphics.drawRegion(ImageRegistry.get(frame.sheetId).image, frame.x * Config.scale, frame.y * Config.scale, frame.width * Config.scale, frame.height * Config.scale, 0, x, y, anchor);
    }
}
