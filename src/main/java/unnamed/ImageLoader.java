package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the pack opened last: /pack/name.png. A missing image loads as a blank one.
 */
final class ImageLoader {
    private static String pack = "";

    static void open(String name) {
        pack = name;
    }

    static Image load(String name) {
        try {
            return Image.createImage(new StringBuffer("/").append(pack).append('/').append(name).append(".png").toString());
        } catch (IOException e) {
            return Image.createRGBImage(new int[1], 1, 1, true);
        }
    }

    static void close() {
        pack = "";
    }
}
