/*
 * Shared sizes: scale multiplies image and particle coordinates; fontHeight is the small bold
 * font's height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

final class Config {
    static int scale = 1;
    static int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
}
