package unnamed;

/**
 * A choice the server pushed. The world's soft key takes its title and opens it; a menu with the
 * default title offers the extra option until that expands it.
 */
final class SelectionMenu {
    static String defaultTitle = "Choose";
    static SelectionMenu current;
    private boolean expanded;
    private OptionMenuAction action;

    static boolean isExpanded(SelectionMenu menu) {
        return menu.expanded;
    }

    static void open(String title, String[] items, int initialSelection, byte kind, byte[] payload) {
        current = new SelectionMenu();
        current.action = new OptionMenuAction(current, title, items, initialSelection, kind, payload);
        World.getInstance().currentCommand = new MenuCommand(title, current.action);
    }

    /**
     * The extra option (event 50): the menu opens again without it.
     */
    static void expand() {
        current.expanded = true;
        current.action.run();
    }
}
