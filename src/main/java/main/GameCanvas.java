/*
 * Runs the game one frame at a time on its own thread. Each frame gives input to whichever of the
 * dialog, popup menu or current screen is in front, updates the screen, ages the floating texts
 * and images, clears the one-frame press flags, then repaints and waits for that paint. The
 * platform's key and pointer callbacks write into the static arrays and flags that step reads and
 * clears. Paint draws the screen, the floating items, the status text, the popup and the dialog,
 * in that order, under the same class lock as step.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.Camera;
import unnamed.GameScreen;
import unnamed.MenuPanel;

/**
 * The one canvas. Its loop runs the current screen about 15 times a second: input (dialog, popup
 * menu or screen), update, repaint. Packets from the server are handled under the same lock.
 */
public class GameCanvas extends MainCanvas implements Runnable {
    /**
     * Set by the constructor; step and show use it, so the canvas must exist before the loop runs
     * or show is called.
     */
    public static GameCanvas instance;
    /**
     * run keeps looping only while this names the running thread, so pointing it at another thread
     * or null ends the loop after the current frame.
     */
    public static Thread loop;
    public static GameScreen screen;
    /**
     * Index 0 to 9 are the number keys; up, left, right, down and fire map onto 2, 4, 6, 8 and 5;
     * 10 and 11 are the left and right soft keys.
     */
    public static boolean[] keyHeld = new boolean[12];
    /**
     * True only in the frame a key went down (key 5 on its release); step clears every entry once
     * input has been handled.
     */
    public static boolean[] keyPressed = new boolean[12];
    public static boolean touchDown;
    public static boolean touchUp;
    public static PointerInput pointer = new PointerInput();
    public static int halfWidth;
    public static int halfHeight;
    /**
     * Counts the frames step has run.
     */
    public static int tick;
    public static TextFont font = smallFont;
    public static MenuPanel popupMenu = new MenuPanel();
    public static DialogBox dialog = new DialogBox();
    public static String statusText;
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * Set by holdKeys while any key is down; while it is true no press is recorded, and
     * keyReleased clears it once no key in keyHeld is down.
     */
    private static boolean held;
    /**
     * Each element is Object[]{item, int[]{x, y, color, rise, delay}}, where item is an Image or a
     * String and delay is a counter that step lowers once a frame.
     */
    private static Vector floating = new Vector();

    public static final class PointerInput {
        private int state;

        /**
         * 1 once the device has sent a pointer event.
         */
        public final int getState() {
            return this.state;
        }
    }

    /**
     * Type 0 asks yes or no and runs the action on yes; type 1 only shows the text.
     */
    public static final class DialogBox {
        public boolean visible;
        public String text;
        private Action action;
        private int type;

        public final void show(String text, Action action, int type) {
            this.text = text;
            this.action = action;
            this.type = type;
            this.visible = true;
        }

        /**
         * The left soft key or fire closes the dialog and, for type 0, runs the action; the right
         * soft key closes it without the action for either type.
         */
        final void handleInput() {
            if(keyPressed[10] || keyPressed[5]) {
                this.visible = false;
                if(this.type == 0 && this.action != null) {
                    this.action.run();
                }
            } else if(keyPressed[11]) {
                this.visible = false;
            }
        }

        /**
         * Wraps greedily on single spaces: a word joins the current line unless that makes it
         * wider than screenWidth - 20; a word wider than that alone still gets its own line.
         */
        final void paint(Graphics g) {
            Font f = Font.getDefaultFont();
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            int start = 0;
            for(int i = 0; i <= this.text.length(); ++i) {
                if(i == this.text.length() || this.text.charAt(i) == ' ') {
                    String word = this.text.substring(start, i);
                    if(line.length() > 0 && f.stringWidth(line.toString() + " " + word) > screenWidth - 20) {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    }
                    line.append(line.length() > 0 ? " " : "").append(word);
                    start = i + 1;
                }
            }
            // The last line is always added, so empty text still gives one line and a box of font
            // height + 8.
            lines.addElement(line.toString());
            int h = lines.size() * f.getHeight() + 8;
            int y = halfHeight - h / 2;
            g.setColor(0x202040);
            g.fillRect(4, y, screenWidth - 8, h);
            g.setColor(0xffffff);
            // Width screenWidth - 9 puts the outline's right edge at screenWidth - 5, the same
            // last column the fill above covers (from 4, width screenWidth - 8).
            g.drawRect(4, y, screenWidth - 9, h);
            g.setFont(f);
            for(int i = 0; i < lines.size(); ++i) {
                g.drawString((String)lines.elementAt(i), halfWidth, y + 4 + i * f.getHeight(), Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(0);
            // Blacks out the bottom strip so the screen's own soft-key labels do not show through
            // under the dialog's.
            g.fillRect(0, screenHeight - smallFont.height() - 4, screenWidth, smallFont.height() + 4);
            drawSoftKeys(g, this.type == 0 ? "Yes" : "OK", this.type == 0 ? "No" : "");
        }
    }

    /**
     * Calls sizeChanged itself so the sizes and popup position are set before the first frame.
     */
    public GameCanvas() {
        instance = this;
        this.setFullScreenMode(true);
        this.sizeChanged(this.getWidth(), this.getHeight());
    }

    public final void start() {
        loop = new Thread(this);
        loop.start();
    }

    /**
     * Example: 240x320 gives halfWidth 120, halfHeight 160 and a popup anchor at 120, 80, a
     * quarter of the way down.
     */
    protected final void sizeChanged(int w, int h) {
        screenWidth = viewWidth = w;
        screenHeight = viewHeight = h;
        halfWidth = w / 2;
        halfHeight = h / 2;
        popupX = halfWidth;
        popupY = halfHeight / 2;
    }

    public final void run() {
        while(loop == Thread.currentThread()) {
            long started = System.currentTimeMillis();
            step();
            try {
                // Sleeps what is left of a 66 ms frame, but at least 10 ms: a 20 ms step sleeps 46
                // ms, an 80 ms step sleeps 10 ms.
                Thread.sleep(Math.max(10L, 66L - (System.currentTimeMillis() - started)));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame. Presses are seen by one frame only. The frame waits for its paint, so that the
     * next frame's repaint never comes while the display is taking this one.
     */
    public static void step() {
        synchronized(GameCanvas.class) {
            ++tick;
            ++frameCount;
            // Only one receiver gets input per frame, the dialog before the popup before the
            // screen.
            if(dialog.visible) {
                dialog.handleInput();
            } else if(popupMenu.visible) {
                popupMenu.handleInput();
            } else if(screen != null) {
                screen.handleInput();
            }

            // The screen keeps updating while a dialog or popup is open.
            if(screen != null) {
                screen.update();
            }

            // Walks backwards so removing an element does not skip the next one. An item is drawn
            // while its counter is 0 down to -30 and removed when it would reach -31.
            for(int i = floating.size() - 1; i >= 0; --i) {
                int[] f = (int[])((Object[])floating.elementAt(i))[1];
                if(--f[4] < -30) {
                    floating.removeElementAt(i);
                }
            }

            // Cleared after every receiver has seen them, so each press acts in exactly one frame.
            for(int i = 0; i < keyPressed.length; ++i) {
                keyPressed[i] = false;
            }

            // These pointer flags also last one frame, while touchDown and pointerHeld stay set
            // until release.
            touchUp = false;
            pointerDown = false;
            pointerReleased = false;
        }
        // Runs after the lock is released, because paint takes the same lock and serviceRepaints
        // waits for paint to finish.
        instance.repaint();
        instance.serviceRepaints();
    }

    protected final void paint(Graphics g) {
        synchronized(GameCanvas.class) {
            resetClip(g);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(screen != null) {
                screen.render(g);
            }

            // The screen's render may leave a translation or a clip behind, so both are reset
            // before the overlays.
            resetClip(g);
            for(int i = 0; i < floating.size(); ++i) {
                Object[] item = (Object[])floating.elementAt(i);
                int[] f = (int[])item[1];
                if(f[4] <= 0) {
                    // The item rises rise pixels a frame past 0; for example y 100, rise 2 and
                    // counter -5 draw at 90.
                    int y = f[1] + f[4] * f[3];
                    if(item[0] instanceof Image) {
                        g.drawImage((Image)item[0], f[0], y, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.setFont(Font.getDefaultFont());
                        // Colour -1 is drawn yellow.
                        g.setColor(f[2] == -1 ? 0xffff00 : f[2]);
                        g.drawString((String)item[0], f[0], y, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }

            if(statusText != null) {
                smallFont.draw(g, statusText, halfWidth, 2, 2);
            }

            if(popupMenu.visible) {
                popupMenu.paint(g);
            }

            if(dialog.visible) {
                dialog.paint(g);
            }
        }
    }

    /**
     * Swaps the screen without taking the lock; the next step uses the new one.
     */
    public static void show(GameScreen next) {
        screen = next;
        Display.getDisplay(GameMidlet.instance).setCurrent(instance);
    }

    protected final void keyPressed(int keyCode) {
        // Key codes that keyIndex maps to -1 are ignored.
        int key = this.keyIndex(keyCode);
        if(key >= 0) {
            keyHeld[key] = true;
            // Key 5 counts as pressed when it is let go, like a touch: the spin wheel charges
            // while it is held and spins on release.
            keyPressed[key] = !held && key != 5;
        }
    }

    protected final void keyReleased(int keyCode) {
        int key = this.keyIndex(keyCode);
        if(key >= 0) {
            keyHeld[key] = false;
            // OR-ed in, so releasing another key in the same frame does not clear a pending key 5.
            keyPressed[5] |= key == 5 && !held;
        }

        boolean down = false;
        for(int i = 0; i < keyHeld.length; ++i) {
            down |= keyHeld[i];
        }

        // held stays set only while some key is still down.
        held &= down;
    }

    /**
     * Number keys, then the soft-key codes -6 and -7, are checked before game actions, so KEY_NUM7
     * gives 7 and only other codes fall through to the direction and fire mapping.
     */
    private int keyIndex(int keyCode) {
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        } else if(keyCode == -6) {
            return 10;
        } else if(keyCode == -7) {
            return 11;
        }

        switch(this.getGameAction(keyCode)) {
            case UP:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 6;
            case DOWN:
                return 8;
            case FIRE:
                return 5;
            default:
                return -1;
        }
    }

    protected final void pointerPressed(int x, int y) {
        pointer.state = 1;
        // The press position is kept so dragDeltaX and dragDeltaY measure from it.
        pressX = pointerX = x;
        pressY = pointerY = y;
        pointerDown = pointerHeld = touchDown = true;
    }

    protected final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * A touch stands for key 5, so its release lets key 5 go too.
     */
    protected final void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerHeld = touchDown = keyHeld[5] = false;
        pointerReleased = touchUp = true;
    }

    /**
     * Clears held and pressed keys and the touch flags, but not held or the pointer fields.
     */
    public static void resetKeys() {
        for(int i = 0; i < keyHeld.length; ++i) {
            keyHeld[i] = keyPressed[i] = false;
        }

        touchDown = touchUp = false;
    }

    /**
     * Drops the keys now down and ignores new presses until every key is released.
     */
    public static void holdKeys() {
        for(int i = 0; i < keyHeld.length; ++i) {
            // OR-ed, so a hold already in force is not dropped when no key is down now.
            held |= keyHeld[i];
        }

        resetKeys();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Dims the screen with every other line black.
     */
    public static void drawOverlay(Graphics g) {
        g.setColor(0);
        // Fills rows 0, 2, 4 and so on, one pixel high.
        for(int y = 0; y < screenHeight; y += 2) {
            g.fillRect(0, y, screenWidth, 1);
        }
    }

    public static void drawSoftKeys(Graphics g, String left, String right) {
        resetClip(g);
        // Labels sit two pixels above the bottom edge; a null label is skipped, the left one is
        // left-aligned at x 2 and the right one right-aligned at screenWidth - 2.
        int y = screenHeight - smallFont.height() - 2;
        if(left != null) {
            smallFont.draw(g, left, 2, y, 0);
        }

        if(right != null) {
            smallFont.draw(g, right, screenWidth - 2, y, 1);
        }
    }

    /**
     * Floats text from x, y (world pixels) upwards by rise pixels a frame once delay frames have
     * passed. Colour -1 is the default.
     */
    public static void showFloatingText(String text, int x, int y, int color, int rise, int delay) {
        // The camera offset is taken once, when the item is added, so later camera moves do not
        // move the text.
        addFloating(text, x - Camera.get().x, y - Camera.get().y, color, rise, delay);
    }

    public static void showFloatingImage(int kind, int x, int y, int color, Image image, int delay) {
        // Images always rise one pixel a frame.
        addFloating(image, x - Camera.get().x, y - Camera.get().y, color, 1, delay);
    }

    /**
     * The same at screen pixels.
     */
    static void addFloating(Object item, int x, int y, int color, int rise, int delay) {
        floating.addElement(new Object[]{item, new int[]{x, y, color, rise, delay}});
    }

    /**
     * Clears any earlier translation, then shifts drawing by the offset that
     * EffectSpawner.setOffset stores.
     */
    public final void beginPaint(Graphics g) {
        resetClip(g);
        g.translate(offsetX, offsetY);
    }
}
