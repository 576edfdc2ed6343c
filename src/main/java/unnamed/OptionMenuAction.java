/*
 * Builds and shows a popup menu with one command per item name. Each command runs an
 * OptionChoiceAction that carries the initial selection, kind, payload and that item's index.
 */
package unnamed;

import java.util.Vector;

import main.GameCanvas;

final class OptionMenuAction implements Action {
    final SelectionMenu menu;
    private final String title;
    private final String[] itemNames;
    private final int initialSelection;
    private final byte kind;
    private final byte[] payload;

    OptionMenuAction(SelectionMenu menu, String title, String[] itemNames, int initialSelection, byte kind, byte[] payload) {
        this.menu = menu;
        this.title = title;
        this.itemNames = itemNames;
        this.initialSelection = initialSelection;
        this.kind = kind;
        this.payload = payload;
    }

    public final void run() {
        Vector vector = new Vector();
        // The extra option, command 50, leads the list only while the menu is collapsed and still
        // has its default title.
        if(!SelectionMenu.isExpanded(this.menu) && this.title.equals(SelectionMenu.defaultTitle)) {
            vector.addElement(new MenuCommand(Texts.extraOptionText, 50));
        }

        for(int i = 0; i < this.itemNames.length; ++i) {
            vector.addElement(new MenuCommand(this.itemNames[i], new OptionChoiceAction(this, this.initialSelection, this.kind, this.payload, i)));
        }

        GameCanvas.popupMenu.show(vector, 0);
    }
}
