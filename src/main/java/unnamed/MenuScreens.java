package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Numbered menu screens. Screen 9, where the exit leads in mode 10, offers the way back to the
 * world and the logout.
 */
final class MenuScreens extends GameScreen {
    private static MenuScreens instance;
    private final MenuPanel list = new MenuPanel();

    static MenuScreens getInstance() {
        if(instance == null) {
            instance = new MenuScreens();
        }

        return instance;
    }

    void show(int id, int selected) {
        Vector items = new Vector();
        if(id == 9) {
            items.addElement(new MenuCommand(Texts.backText, 1));
            items.addElement(new MenuCommand(Texts.logoutText, 2));
        }

        this.list.show(items, selected < 0 ? 0 : selected);
        super.show();
    }

    public void onEvent(int event) {
        if(event == 1) {
            World.getInstance().show();
        } else if(event == 2) {
            Session.close();
            Session.showLogin();
        }
    }

    public void update() {
    }

    /**
     * The list stays open: closing it is not a way out of this screen.
     */
    public void handleInput() {
        this.list.handleInput();
        this.list.visible = true;
    }

    public void render(Graphics graphics) {
        this.list.paint(graphics);
    }
}
