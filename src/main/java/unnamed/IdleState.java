package unnamed;

/**
 * A thing with a small numbered state; 0 is the plain pose.
 */
class IdleState {
    /**
     * The default facing of a unit on the opponent's side: towards the left.
     */
    static final byte STATE_DEFAULT = 1;
    byte state;
}
