package unnamed;

import main.GameCanvas;

/**
 * The canvas under the name the weather uses.
 */
final class main {
    static GameCanvas instance = GameCanvas.instance;
}
