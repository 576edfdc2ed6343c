package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * The popup menu: a list of commands, moved through with up and down and chosen with fire or the
 * left soft key; the right soft key closes it. The canvas drives it while it is visible.
 */
public final class MenuPanel {
    public boolean visible;
    private Vector items = new Vector();
    private int selection;

    public MenuPanel() {
    }

    public final void show(Vector items, int selection) {
        this.items = items;
        this.selection = selection;
        this.visible = true;
    }

    public final void handleInput() {
        int n = this.items.size();
        if(GameCanvas.keyPressed[2]) {
            this.selection = (this.selection + n - 1) % n;
        } else if(GameCanvas.keyPressed[8]) {
            this.selection = (this.selection + 1) % n;
        } else if(GameCanvas.keyPressed[5] || GameCanvas.keyPressed[10]) {
            // Closed first, so the chosen command may open the menu again.
            this.visible = false;
            MenuCommand item = (MenuCommand)this.items.elementAt(this.selection);
            if(item.action != null) {
                new DelayedAction(this, item.action).run();
            } else {
                item.choose();
            }
        } else if(GameCanvas.keyPressed[11]) {
            this.visible = false;
        }
    }

    /**
     * A box in the middle of the screen, one row per command with its content at the right.
     */
    public final void paint(Graphics graphics) {
        int row = GameCanvas.font.height() + 4;
        int width = GameCanvas.screenWidth - 16;
        int top = GameCanvas.halfHeight - this.items.size() * row / 2;
        graphics.setColor(0x202040);
        graphics.fillRect(8, top - 2, width, this.items.size() * row + 4);
        for(int i = 0; i < this.items.size(); ++i) {
            MenuCommand item = (MenuCommand)this.items.elementAt(i);
            if(i == this.selection) {
                graphics.setColor(0x4060a0);
                graphics.fillRect(8, top + i * row, width, row);
            }

            GameCanvas.font.drawString(graphics, item.text, 12, top + i * row + 2, 0);
            item.drawContent(graphics, 8 + width - row / 2, top + i * row + row / 2);
        }

        // Covers the screen's own soft key label.
        graphics.setColor(0);
        graphics.fillRect(0, GameCanvas.screenHeight - row, GameCanvas.screenWidth, row);
        GameCanvas.drawSoftKeys(graphics, Texts.selectText, Texts.closeText);
    }
}
