package unnamed;

/**
 * A soft-key command of the duel: a label and the event id it sends to the screen.
 */
final class StateToken extends MenuCommand {
    StateToken(String text, int id) {
        super(text, id);
    }
}
