package unnamed;

import main.GameCanvas;

/**
 * What lies over the current screen: the popup menu and the dialog.
 */
final class Overlay {
    /**
     * Closes both, so a duel that starts is not hidden under them.
     */
    static void reset() {
        GameCanvas.popupMenu.visible = false;
        GameCanvas.dialog.visible = false;
    }
}
