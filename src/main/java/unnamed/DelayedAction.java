/*
 * Requests a vibration of 50 from the feedback singleton, then runs the wrapped action.
 */
package unnamed;

final class DelayedAction implements Action {
    private final Action next;

    DelayedAction(MenuPanel owner, Action next) {
        this.next = next;
    }

    public final void run() {
        Feedback.getInstance().vibrate(50);
        this.next.run();
    }
}
