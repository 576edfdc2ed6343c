package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.MainCanvas;

/**
 * The duel screen's base: the units, the stage timer and the two soft-key commands, state on the
 * left soft key and nextState on the right. The canvas runs it as a GameScreen: onEvent goes to
 * handleEvent, handleInput to processInput and paintScene to drawScene.
 */
abstract class GameBase extends GameScreen {
    /**
     * Shown while input is locked; its id is no event.
     */
    static StateToken busyState = new StateToken("", -1);
    /**
     * Offered on the right soft key once the duel has a winner.
     */
    private static StateToken leaveState = new StateToken(Constants.leaveLabel, 22);
    /**
     * The duel's units (Unit), filled from the server's stage start; unitCount of them take part.
     */
    static Vector units = new Vector();
    static int unitCount;
    static boolean running;
    static boolean paused;
    /**
     * End of the current turn in milliseconds, 0 when no turn clock runs; now is the time the
     * clock was last read.
     */
    static long deadline;
    static long now;
    static int stageSeconds;
    StateToken state;
    StateToken nextState;
    /**
     * Player id whose turn it is, -1 for none.
     */
    int currentTurn = -1;

    static Unit findUnit(int id) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.itemId == id) {
                return unit;
            }
        }
        return null;
    }

    public final void onEvent(int event) {
        handleEvent(event);
    }

    /**
     * Leave (22) ends the duel and goes back to the world.
     */
    public void handleEvent(int event) {
        if (event == 22) {
            onExit();
            World.getInstance().show();
        }
    }

    /**
     * Sizes come from the canvas; the base keeps none of its own.
     */
    public void layout() {
    }

    public void startStage(int turn, int seconds) {
        paused = false;
        now = System.currentTimeMillis();
    }

    /**
     * Walks the units. Once a winner is known the turn clock stops and only Leave is offered.
     */
    public void update() {
        for (int i = 0; i < unitCount; i++) {
            ((Unit) units.elementAt(i)).step();
        }
        if (((GemBoard) this).winnerId != -1) {
            deadline = 0;
            this.state = null;
            this.nextState = leaveState;
        }
    }

    /**
     * Runs instead of the stage while none is running; nothing moves then.
     */
    public void updateInactive() {
    }

    public final void handleInput() {
        processInput();
    }

    public void processInput() {
        if (GameCanvas.keyPressed[10] && this.state != null) {
            handleEvent(this.state.id);
        } else if (GameCanvas.keyPressed[11] && this.nextState != null) {
            handleEvent(this.nextState.id);
        }
    }

    /**
     * Draws the soft keys: state on the left, nextState on the right.
     */
    public void render(Graphics g) {
        this.currentCommand = this.state;
        super.render(g);
        if (this.nextState != null) {
            GameCanvas.drawSoftKeys(g, null, this.nextState.text);
        }
    }

    public final void paintScene(Graphics g) {
        drawScene(g);
    }

    /**
     * Clears the screen and, while a stage runs, draws the board's frame under the tiles.
     */
    public void drawScene(Graphics g) {
        MainCanvas.resetClip(g);
        g.setColor(0x101828);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (running) {
            drawBoardFrame(g);
        }
    }

    /**
     * The ground the units stand on, and the units.
     */
    public void drawBackground(Graphics g) {
        for (int i = 0; i < unitCount; i++) {
            Unit unit = (Unit) units.elementAt(i);
            g.setColor(0x3a2a1a);
            g.fillRect(0, unit.posY, MainCanvas.screenWidth, 2);
            unit.draw(g);
        }
    }

    public void onExit() {
        deadline = 0;
        this.state = null;
        this.nextState = null;
    }

    public abstract void repositionUnits();

    public abstract void drawBoardFrame(Graphics g);

    public abstract void startStage(int turn, int seconds, byte[][] board);

    public abstract void applyResult(byte[] cleared, TileChange[] changes, byte combo, Vector messages);

    public abstract void onTurnChange(int player, int from, int to);

    public abstract void beginTurn(int player);

    public abstract void resumeStage(int turn, byte[][] board);
}
