package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * A command that runs its action, or else sends its id to the current screen.
 */
public class MenuCommand {
    public final String text;
    final Action action;
    final int id;

    MenuCommand(String text, Action action) {
        this.text = text;
        this.action = action;
        this.id = -1;
    }

    MenuCommand(String text, int id) {
        this.text = text;
        this.action = null;
        this.id = id;
    }

    final void choose() {
        if(this.action != null) {
            this.action.run();
        } else {
            GameCanvas.screen.onEvent(this.id);
        }
    }

    public void drawContent(Graphics graphics, int x, int y) {
    }
}
