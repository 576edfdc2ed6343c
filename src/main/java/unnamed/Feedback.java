/*
 * A lazily made single instance that vibrates through the display of GameMidlet.instance, so the
 * midlet must have started first.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import main.GameMidlet;

final class Feedback {
    private static Feedback instance;

    static Feedback getInstance() {
        if(instance == null) {
            instance = new Feedback();
        }

        return instance;
    }

    /**
     * Vibrates the phone for ms milliseconds.
     */
    void vibrate(int ms) {
        Display.getDisplay(GameMidlet.instance).vibrate(ms);
    }
}
