package unnamed;

/**
 * Hands units over to the duel.
 */
final class UnitManager {
    /**
     * The opponent's unit is moved only by the server's packets: whatever it was doing stops.
     */
    static void release(Unit unit) {
        unit.reset();
    }
}
