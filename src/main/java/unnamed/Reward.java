package unnamed;

/**
 * One reward of a spin: type 1 an item (itemId, label), 2 money, 3 xp, 4 alt currency.
 * displayX and displayY are where the wheel shows it.
 */
final class Reward {
    byte type;
    int itemId;
    int money;
    int xp;
    int altCurrency;
    int displayX;
    int displayY;
    String label;
}
