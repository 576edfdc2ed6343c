package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The duel's images, ids 875 to 882, each loaded once from the game scene's pack
 * (/gem/<id>.png).
 */
final class ImageBank {
    private static Frame[] frames = new Frame[8];

    static Frame get(short id) {
        if (frames[id - 875] == null) {
            Frame frame = new Frame();
            SceneManager.setScene(Constants.SCENE_GAME);
            frame.image = ImageLoader.load(String.valueOf(id));
            SceneManager.commit();
            frame.imageIndex = id;
            frames[id - 875] = frame;
        }
        return frames[id - 875];
    }

    static void draw(Graphics g, int id, int x, int y, int anchor) {
        g.drawImage(get((short) id).image, x, y, anchor);
    }
}
