package unnamed;

import main.GameCanvas;

/**
 * Where effects are drawn: the offset GameCanvas.beginPaint translates them by.
 */
final class EffectSpawner {
    private static EffectSpawner instance = new EffectSpawner();

    static EffectSpawner get() {
        return instance;
    }

    void setOffset(int x, int y) {
        GameCanvas.offsetX = x;
        GameCanvas.offsetY = y;
    }
}
