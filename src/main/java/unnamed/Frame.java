package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One image of ImageBank and its id.
 */
final class Frame {
    int imageIndex;
    Image image;
}
