/*
 * Resets key state, then opens menu screen 9 when the world mode is 10; in any other mode it
 * closes the session and shows login.
 */
package unnamed;

import main.GameCanvas;

final class ConfirmExitAction implements Action {
    ConfirmExitAction(World owner) {
    }

    public final void run() {
        GameCanvas.resetKeys();
        if(World.mode == 10) {
            MenuScreens.getInstance().show(9, -1);
        } else {
            Session.close();
            Session.showLogin();
        }
    }
}
