/*
 * Holds the shared screen sizes, pointer positions and fonts as statics, plus small helpers that
 * read them: hit tests, drag deltas, one-frame key checks and clip resets. GameCanvas extends this
 * class and writes these fields from its callbacks, so the helpers only reflect the frame
 * GameCanvas is running.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas under the names the gem board uses: sizes, pointer state, fonts and popups. The code
 * that keeps these up to date is in GameCanvas.
 */
public abstract class MainCanvas extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static int rightMargin = 0;
    public static int statusHeight = 0;
    public static int frameCount;
    public static int popupX;
    public static int popupY;
    public static int pointerX;
    public static int pointerY;
    static int pressX;
    static int pressY;
    public static boolean pointerDown;
    public static boolean pointerHeld;
    public static boolean pointerReleased;
    /**
     * Both fonts are the bold system face, small and large.
     */
    public static TextFont smallFont = new TextFont(Font.SIZE_SMALL);
    public static TextFont bigFont = new TextFont(Font.SIZE_LARGE);

    /**
     * Anchor 0 draws left of x, 1 right-aligned to x, 2 centred on x; y is the top.
     */
    public static final class TextFont {
        private final Font font;

        TextFont(int size) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
        }

        public final void draw(Graphics g, String text, int x, int y, int anchor) {
            g.setFont(this.font);
            g.setColor(0xffffff);
            // Text is always drawn white, anchored at its top.
            g.drawString(text, x, y, Graphics.TOP | (anchor == 1 ? Graphics.RIGHT : anchor == 2 ? Graphics.HCENTER : Graphics.LEFT));
        }

        public final void drawString(Graphics g, String text, int x, int y, int anchor) {
            this.draw(g, text, x, y, anchor);
        }

        public final int height() {
            return this.font.getHeight();
        }
    }

    public static void refreshHud() {
        GameCanvas.instance.repaint();
    }

    public static void showPopup(String text, int x, int y, int color, int rise, int delay) {
        GameCanvas.addFloating(text, x, y, color, rise, delay);
    }

    /**
     * Half-open box: a pointer at x + width or y + height is outside.
     */
    public static boolean hitTest(int x, int y, int width, int height) {
        return pointerX >= x && pointerX < x + width && pointerY >= y && pointerY < y + height;
    }

    /**
     * Press position minus current position.
     */
    public static int dragDeltaX() {
        // Example: a press at 100 and a drag to 70 give 30, positive when the pointer moves left.
        return pressX - pointerX;
    }

    public static int dragDeltaY() {
        return pressY - pointerY;
    }

    public static boolean isKeyDown(int key) {
        // Reads the one-frame press flag, not whether the key is held.
        return GameCanvas.keyPressed[key];
    }

    public static void resetClip(Graphics g) {
        // Translating by minus the current translation returns the origin to 0, 0 before the
        // full-screen clip is set.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
