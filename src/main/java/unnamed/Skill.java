package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One of the local player's skills. Kind 4 locks the target before it is used. The picture is
 * the frame for the kind in the strip "skills" of pack "combat" (placeholder art).
 */
final class Skill {
    private static ImageStrip pictures;
    byte kind;
    String name;

    /**
     * Each kind has one picture, so frame is not used.
     */
    void draw(Graphics graphics, int x, int y, int frame, int anchor) {
        if(pictures == null) {
            ImageLoader.open("combat");
            pictures = ImageStrip.load("skills", 16 * Config.scale, 16 * Config.scale);
            ImageLoader.close();
        }

        pictures.drawFrame(this.kind, x, y, 0, anchor, graphics);
    }
}
