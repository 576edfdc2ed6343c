/*
 * Holds one byte count, changeCount, with no logic of its own.
 */
package unnamed;

final class InventoryItem {
    byte changeCount;
}
