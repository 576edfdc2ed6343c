package unnamed;

/**
 * Sends the chosen index of a server-sent choice with its kind and payload, and gives the world
 * its menu back.
 */
final class OptionChoiceAction implements Action {
    private final byte kind;
    private final byte[] payload;
    private final int index;

    OptionChoiceAction(OptionMenuAction owner, int initialSelection, byte kind, byte[] payload, int index) {
        this.kind = kind;
        this.payload = payload;
        this.index = index;
    }

    public final void run() {
        Requests.getInstance().sendOption(this.kind, this.payload, this.index);
        World.getInstance().currentCommand = World.getInstance().menuCommand;
    }
}
