package unnamed;

import java.util.Hashtable;

/**
 * Every image by id, each loaded once: 0 to 3 are item icons cut from the sheet, id 4
 * (/items/sheet.png); 875 to 882 are the duel's images in the game scene's pack (/gem/<id>.png).
 */
final class ImageRegistry {
    static ImageFrame[] frames = new ImageFrame[4];
    private static Hashtable entries = new Hashtable();

    static {
        for(int i = 0; i < 4; ++i) {
            frames[i] = new ImageFrame(i * 16, 0, 16, 16, (short)4);
        }
    }

    static Frame get(int id) {
        Frame entry = (Frame)entries.get(new Integer(id));
        if(entry == null) {
            entry = new Frame();
            entry.imageIndex = id;
            entry.frameIndex = id;
            if(id == 4) {
                ImageLoader.open("items");
                entry.image = ImageLoader.load("sheet");
            } else if(id > 4) {
                SceneManager.setScene(Constants.SCENE_GAME);
                entry.image = ImageLoader.load(String.valueOf(id));
            }

            ImageLoader.close();
            entries.put(new Integer(id), entry);
        }

        return entry;
    }
}
