package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A thing on the match map, or a win position of some kind. posX and posY are the pixels of its
 * tile's top-left corner; image is the picture the server sent for it, if any.
 */
final class MapObject {
    short objectId;
    int posX;
    int posY;
    byte kind;
    Image image;
}
