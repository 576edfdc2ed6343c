package unnamed;

/**
 * An actor that a kind 4 skill can lock as its combat target.
 */
class TargetInfo extends MovableActor {
    boolean locked;
    long lockTime;
}
