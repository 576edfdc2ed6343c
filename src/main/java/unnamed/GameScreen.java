/*
 * A screen GameCanvas runs each frame: it calls handleInput when nothing is in front, then update,
 * render and paintScene. The base handles only the left soft key, by choosing currentCommand, and
 * draws its label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * A screen the canvas runs. The left soft key chooses currentCommand.
 */
public abstract class GameScreen {
    public MenuCommand currentCommand;

    public void show() {
        GameCanvas.show(this);
    }

    public abstract void onEvent(int event);

    public abstract void update();

    public void handleInput() {
        // Acts only in the frame the left soft key is pressed, and only when a command is set.
        if(GameCanvas.keyPressed[10] && this.currentCommand != null) {
            this.currentCommand.choose();
        }
    }

    public void render(Graphics graphics) {
        // Draws only the left label; the right one is left for subclasses.
        GameCanvas.drawSoftKeys(graphics, this.currentCommand == null ? null : this.currentCommand.text, null);
    }

    public void paintScene(Graphics graphics) {
    }
}
