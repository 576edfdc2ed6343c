/*
 * Runs the 8x8 gem board of a two-player, turn-based match-three duel, on top of GameBase's shared
 * units, timer and command state. Input picks two neighbouring cells (cursor plus pendingIndex),
 * and swapCells exchanges them. update animates the slide, then checks formsMatch and either swaps
 * back or asks GameLogic to confirm. The confirmed result comes back through applyResult, which
 * clears cells, sends particles towards the scoring unit's bars, collapses columns and writes the
 * new tiles. beginTurn and onTurnChange drive turn flow, while the busy and swapPending flags lock
 * input while tiles fall or slide. update also animates unit hp and mana and the turn intro, and
 * drawScene paints board, bars, timer and particles.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;
import main.MainCanvas;

/**
 * Reads GameBase's shared static fields (units, unitCount, running, deadline, stageSeconds, now)
 * and switches its state/nextState pair between idleState/resetState when the local player may act
 * and busyState or null otherwise.
 */
public final class GemBoard extends GameBase {
    /**
     * Filled lazily by getInstance; the public constructor does not set it.
     */
    public static GemBoard instance;
    /**
     * Indexed [row][col]; a flat index i (0..63) maps to row i / 8 and column i % 8, the form
     * cursor and pendingIndex use. Tile -1 marks a cleared cell waiting for collapseColumns, -2 an
     * emptied top cell; only tiles >= 0 are drawn.
     */
    private Particle[][] cells = new Particle[8][8];
    /**
     * Pixel offset of the board's top-left corner; cell posX/posY are relative to it because
     * drawScene translates by originX/originY before drawing tiles.
     */
    private int originX;
    private int originY;
    /**
     * Pixel size of one cell, 24 * SCALE on screens wider than 250 and 16 otherwise; tileSize
     * mirrors it as the source size in the tile image.
     */
    private int cellSize;
    /**
     * Flat index of the first chosen cell, or -1 when nothing is selected; the second cell of a
     * swap is cursor.
     */
    private int pendingIndex;
    /**
     * -1 when off; otherwise update raises it by 2 each frame, clears a growing square around the
     * board centre on multiples of 10 and collapses columns at 50.
     */
    private int comboTimer = -1;
    /**
     * Resting x of the local unit, set in repositionUnits; it anchors that side's bars and
     * particle targets, as enemyX does for the opponent.
     */
    private int playerX;
    private int enemyX;
    /**
     * Turn-intro phase: -1 idle, 20 or 30 counting down while the units face off, -2 while they
     * walk back home.
     */
    private byte turnPhase = (byte) -1;
    /**
     * Effect particles of three kinds, told apart in update and drawParticles: flashes (life >=
     * 1), falling debris (falling) and homing sparks flying to a target.
     */
    private Vector particles = new Vector();
    /**
     * True from swapCells until the swapped cells finish sliding; update then runs the match check
     * once and clears it.
     */
    private boolean swapPending = false;
    /**
     * True while tiles are dropping after fillBoard or collapseColumns; it blocks swaps and makes
     * formsMatch return false.
     */
    private boolean busy = false;
    private StateToken idleState;
    private StateToken resetState;
    /**
     * Particle sprite strip with frames of 11 * SCALE pixels, loaded in the constructor.
     */
    private ImageStrip sprites;
    private byte tileSize;
    /**
     * Flat index of the highlighted cell; after a swap it is the cell the selection moved into.
     */
    private int cursor = 0;
    /**
     * Player id of the stage winner, or -1; the unit whose itemId matches plays the win emote when
     * the intro ends.
     */
    public int winnerId = -1;
    /**
     * Set when a stage starts or resumes on the local player's turn; after the first drop, update
     * checks once for an available move.
     */
    private boolean firstTurn = false;
    // Column offsets of the two partner cells for each possible move pattern
    private int[][] moveColOffsets = {new int[]{1, -2}, new int[]{1, -1}, new int[]{1, -1}, new int[]{1, 3}, new int[]{1, 2}, new int[]{1, 2}, new int[]{0, 0}, new int[]{0, -1}, new int[]{0, 1}, new int[]{0, 0}, new int[]{0, -1}, new int[]{0, 1}, new int[]{-1, 1}, new int[]{-1, 1}, new int[]{-1, -1}, new int[]{1, 1}};
    // Row offsets matching moveColOffsets
    private int[][] moveRowOffsets = {new int[]{0, 0}, new int[]{0, -1}, new int[]{0, 1}, new int[]{0, 0}, new int[]{0, -1}, new int[]{0, 1}, new int[]{1, 3}, new int[]{1, 2}, new int[]{1, 2}, new int[]{1, -2}, new int[]{1, -1}, new int[]{1, -1}, new int[]{-1, -1}, new int[]{1, 1}, new int[]{-1, 1}, new int[]{-1, 1}};
    // Column offsets of the two neighbours that complete a line of three
    private int[][] swapColOffsets = {new int[]{-1, -2}, new int[]{0, 0}, new int[]{1, 2}, new int[]{0, 0}, new int[]{-1, 1}, new int[]{0, 0}};
    // Row offsets matching swapColOffsets
    private int[][] swapRowOffsets = {new int[]{0, 0}, new int[]{-1, -2}, new int[]{0, 0}, new int[]{1, 2}, new int[]{0, 0}, new int[]{-1, 1}};
    /**
     * Set when a press lands on the board; a drag past half a cell then triggers a swap, and
     * release or a swap clears it.
     */
    private boolean touchActive;
    /**
     * Width of each hp and mana bar, 40 * SCALE.
     */
    private int barWidth;
    /**
     * Makes the turn intro last 30 frames instead of 20 and picks the other turn-marker image;
     * cleared when the units return home.
     */
    public boolean extraTurn;
    /**
     * Per-gem counters drawn under the board on tall screens; each reuses a Particle, with tile as
     * gem kind, amount as count, life as frames left and frame as the scoring player's id.
     */
    private Vector popups;
    /**
     * Set when the local player's turn arrives in onTurnChange; if findMatches then finds no line,
     * it triggers resetBoard once.
     */
    private boolean pendingReset;
    /**
     * While set, update reruns findMatches each time falling tiles settle, so cascades are
     * detected; beginTurn clears it.
     */
    private boolean pendingShuffle;

    /**
     * Lazily creates the shared board on first call and returns the same object afterwards.
     */
    public static GemBoard getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new GemBoard();
        return instance;
    }

    /**
     * Loads the sprite strip between SceneManager.setScene and commit, so the load is registered
     * under the game scene.
     */
    public GemBoard() {
        this.touchActive = false;
        this.extraTurn = false;
        this.popups = new Vector();
        this.pendingReset = false;
        this.pendingShuffle = false;
        this.idleState = new StateToken(Constants.selectLabel, 20);
        this.resetState = new StateToken(Constants.skipLabel, 21);
        SceneManager.setScene(Constants.SCENE_GAME);
        this.sprites = ImageStrip.load("st", 11 * GameScale.SCALE, 11 * GameScale.SCALE);
        SceneManager.commit();
    }

    /**
     * Event 20 belongs to idleState and 21 to resetState, matching the ids given to their
     * StateTokens. Event 20 selects the cursor cell only when nothing is selected, the board is
     * idle and it is the local player's turn; any other 20 drops the selection. Every event still
     * reaches GameBase.handleEvent.
     */
    public final void handleEvent(int event) {
        if (event != 20) {
            if (event == 21) {
                resetBoard();
            }
        } else if (!this.swapPending) {
            if (this.pendingIndex == -1 && this.state == this.idleState && this.currentTurn == GameMidlet.config.playerId && !this.busy) {
                this.pendingIndex = this.cursor;
            } else {
                this.pendingIndex = -1;
            }
        }
        super.handleEvent(event);
    }

    /**
     * Sends command byte 49 to GameLogic and flushes, then clears currentTurn and locks input with
     * busyState until the next turn. An IOException is only printed; the local state changes
     * anyway.
     */
    private void resetBoard() {
        GameLogic logic = GameLogic.get();
        try {
            logic.send((byte) 49);
        } catch (IOException e) {
            e.printStackTrace();
        }
        logic.flush();
        this.currentTurn = -1;
        this.state = GameBase.busyState;
        this.nextState = null;
    }

    /**
     * Example: screenWidth 240 gives cellSize 16 and a 128-pixel board; with viewWidth 240,
     * originX is (240 - 128) / 2 = 56. originY leaves half a cell plus 2 pixels for the frame
     * drawn outside the board.
     */
    public final void layout() {
        super.layout();
        if (MainCanvas.screenWidth > 250) {
            this.cellSize = 24 * GameScale.SCALE;
            this.tileSize = (byte) (24 * GameScale.SCALE);
        } else {
            this.cellSize = 16;
            this.tileSize = 16;
        }
        this.barWidth = 40 * GameScale.SCALE;
        // originX is only recomputed when no turn intro runs, so the board does not shift under
        // units that are walking.
        if (this.turnPhase == -1) {
            this.originX = (MainCanvas.viewWidth - (this.cellSize * 8)) / 2;
        }
        this.originY = (this.cellSize / 2) + 2;
    }

    /**
     * layout must run before repositionUnits because unit positions come from originX, cellSize
     * and barWidth. pendingIndex is cleared before fillBoard so no stale selection survives. The
     * deadline is stageSeconds from now, e.g. 30 seconds gives now + 30000 ms.
     */
    public final void startStage(int turn, int seconds, byte[][] tiles) {
        Overlay.reset();
        super.startStage(turn, seconds);
        this.currentTurn = turn;
        stageSeconds = seconds;
        this.state = null;
        this.nextState = null;
        this.winnerId = -1;
        deadline = System.currentTimeMillis() + stageSeconds * 1000;
        if (GameMidlet.config.playerId == this.currentTurn) {
            this.firstTurn = true;
        }
        layout();
        repositionUnits();
        running = true;
        this.pendingIndex = -1;
        fillBoard(tiles);
        MainCanvas.refreshHud();
    }

    /**
     * Places both units at their bar anchors. Units with itemId -1 are skipped, and the non-local
     * unit is passed to UnitManager.release first. Example with SCALE 1, cellSize 24, originX 34
     * and barWidth 40: playerX = 34 + 15 + 40 = 89 and enemyX = 34 + 192 - 15 - 40 = 171.
     */
    public final void repositionUnits() {
        EffectSpawner.get().setOffset(0, 0);
        int left = this.originX;
        int width = this.cellSize * 8;
        // On narrow screens the units spread over the view width less 50 pixels, starting at x 25,
        // instead of the board width.
        if (MainCanvas.screenWidth < 250) {
            width = MainCanvas.viewWidth - 50;
            left = 25;
        }
        for (int i = 0; i < unitCount; i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.itemId != -1) {
                if (unit.itemId != GameMidlet.config.playerId) {
                    UnitManager.release(unit);
                }
                unit.targetY = unit.posY = MainCanvas.screenWidth - MainCanvas.rightMargin - GameScale.margin - 10;
                if (unit.itemId == GameMidlet.config.playerId) {
                    this.playerX = left + (15 * GameScale.SCALE) + this.barWidth;
                    unit.targetX = unit.posX = this.playerX;
                    unit.velocityX = 0;
                    unit.initialState = 0;
                } else {
                    this.enemyX = left + width - (15 * GameScale.SCALE) - this.barWidth;
                    unit.targetX = unit.posX = this.enemyX;
                    unit.initialState = unit.velocityX = IdleState.STATE_DEFAULT;
                }
                unit.lifeTimer = 0;
                unit.setState((byte) 0);
                unit.applyEffect(unit.state);
            }
        }
    }

    /**
     * Builds a fresh Particle for every cell from tiles, which must be at least 8x8 ([row][col]).
     * The landing y is kept in frame before posY is lifted above the board. Busy stays set until
     * update sees every cell landed.
     */
    private void fillBoard(byte[][] tiles) {
        this.busy = true;
        for (int row = 7; row >= 0; row--) {
            int dropSpeed = 20;
            for (int col = 7; col >= 0; col--) {
                this.cells[row][col] = new Particle(this.cellSize * col, this.cellSize * row, tiles[row][col]);
                this.cells[row][col].frame = this.cells[row][col].posY;
                // The upward kick shrinks per column: column 7 starts at -20 and column 0 at -13.
                // The start height -(cellSize * col + 24) also depends on the column, so cells
                // within a row land at different moments.
                this.cells[row][col].velocityY = -dropSpeed;
                dropSpeed--;
                this.cells[row][col].falling = true;
                this.cells[row][col].posY = -((this.cellSize * col) + 24);
            }
        }
    }

    /**
     * Per-frame step: timeout, swap slide and match check, falling tiles, combo clear, particles,
     * unit intro and bar animation, popup timers, in that order.
     */
    public final void update() {
        super.update();
        // A stage that is neither running nor paused is handed to updateInactive and nothing below
        // runs.
        if (!running && !paused) {
            updateInactive();
            return;
        }
        // Zeroing deadline makes the timeout fire once. Only an expired idle turn of the local
        // player ends in resetBoard.
        if (deadline != 0) {
            now = System.currentTimeMillis();
            if (now > deadline) {
                deadline = 0;
                if (this.currentTurn == GameMidlet.config.playerId && this.state == this.idleState) {
                    resetBoard();
                }
            }
        }
        boolean moving = false;
        boolean settled = false;
        // Slide swapped cells towards their targets
        for (int i = 63; i >= 0; i--) {
            if (this.cells[i / 8][i % 8] != null && this.cells[i / 8][i % 8].active == 1) {
                Particle cell = this.cells[i / 8][i % 8];
                int step;
                // Each frame closes half the remaining distance and snaps once both remaining
                // halves are at most 1. Example: 0 to 20 moves to 10, 15, 17, then snaps to 20;
                // the following frame sees equality and reports -1. Only -1 matters below; values
                // 0, 1 and 2 all count as still moving.
                if (cell.posX == cell.targetX && cell.posY == cell.targetY) {
                    step = -1;
                } else if (Math.abs((cell.targetX - cell.posX) / 2) <= 1 && Math.abs((cell.targetY - cell.posY) / 2) <= 1) {
                    cell.posX = cell.targetX;
                    cell.posY = cell.targetY;
                    step = 0;
                } else {
                    if (cell.posX != cell.targetX) {
                        cell.posX += (cell.targetX - cell.posX) / 2;
                    }
                    if (cell.posY != cell.targetY) {
                        cell.posY += (cell.targetY - cell.posY) / 2;
                    }
                    step = Rand.distance(cell.posX, cell.posY, cell.targetX, cell.targetY) <= cell.kind / 5 ? 2 : 1;
                }
                if (step == -1) {
                    this.cells[i / 8][i % 8].active = 0;
                    settled = true;
                } else {
                    moving = true;
                }
            }
        }
        // Runs once the slide has settled, before pendingIndex is cleared, because formsMatch
        // needs pendingIndex set. The cells already hold the exchanged tiles, so both endpoints
        // are tested.
        if (settled && this.swapPending) {
            if (!formsMatch(this.cursor) && !formsMatch(this.pendingIndex)) {
                // No match: swap back
                int previous = this.cursor;
                this.cursor = this.pendingIndex;
                this.pendingIndex = previous;
                swapCells();
                this.state = this.idleState;
                this.nextState = this.resetState;
            } else if (this.currentTurn == GameMidlet.config.playerId) {
                GameLogic.get().requestSwap(this.pendingIndex, this.cursor);
            }
            this.swapPending = false;
            this.pendingIndex = -1;
        }
        // Falling only advances while no swap slide moves. Gravity adds 2 per frame, and a cell
        // lands when posY reaches the resting y kept in frame. Horizontal speed shrinks by 1 per
        // frame until it is within ±1.
        if (!moving) {
            boolean stillFalling = false;
            for (int i = 63; i >= 0; i--) {
                Particle cell = this.cells[i / 8][i % 8];
                if (cell != null && cell.falling) {
                    cell.posX += cell.velocityX;
                    if (cell.velocityX > 1 || cell.velocityX < -1) {
                        cell.velocityX -= cell.velocityX / Rand.abs(cell.velocityX);
                    }
                    cell.posY += cell.velocityY;
                    cell.velocityY += 2;
                    if (cell.posY >= cell.frame) {
                        cell.posY = cell.frame;
                        cell.falling = false;
                    } else {
                        stillFalling = true;
                    }
                }
            }
            // When the last tile lands, the local player's first turn checks for any move: with
            // none, the turn is ended at once. Later drops rerun findMatches while pendingShuffle
            // is set, to catch cascades.
            if (!stillFalling && this.busy) {
                if (this.currentTurn == GameMidlet.config.playerId) {
                    if (!this.firstTurn) {
                        if (this.pendingShuffle) {
                            findMatches();
                        }
                    } else if (hasPossibleMove()) {
                        this.state = this.idleState;
                        this.nextState = this.resetState;
                    } else {
                        GameLogic.get().endTurn();
                    }
                    this.firstTurn = false;
                }
                this.busy = false;
            }
        }
        if (this.comboTimer != -1) {
            // With k = comboTimer / 10, rows and columns 4 - k to 4 + k - 1 are cleared: nothing
            // at 0, the central 2x2 at 10, 4x4 at 20, up to 8x8 at 40. Each cleared cell spawns
            // particles from its centre.
            if (this.comboTimer % 10 == 0) {
                for (int row = 4 - (this.comboTimer / 10); row < 4 + (this.comboTimer / 10); row++) {
                    for (int col = 4 - (this.comboTimer / 10); col < 4 + (this.comboTimer / 10); col++) {
                        spawnGemParticles(this.cells[row][col].posX + 12, this.cells[row][col].posY + 12, this.cells[row][col].tile);
                        this.cells[row][col].tile = -1;
                    }
                }
            }
            this.comboTimer += 2;
            if (this.comboTimer >= 50) {
                collapseColumns();
                this.comboTimer = -1;
            }
        }
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle = (Particle) this.particles.elementAt(i);
            // A flash starts at life 1 and is removed when it reaches 3, so it shows for two
            // frames.
            if (particle.life >= 1) {
                particle.life++;
                if (particle.life == 3) {
                    this.particles.removeElement(particle);
                    continue;
                }
            }
            // Debris falls with gravity 1; while active is 1 its frame climbs to 19, giving
            // drawParticles frames 0 to 3. It is removed once below the view.
            if (particle.falling) {
                particle.posX += particle.velocityX;
                if (particle.velocityX > 1 || particle.velocityX < -1) {
                    particle.velocityX -= particle.velocityX / Rand.abs(particle.velocityX);
                }
                particle.posY += particle.velocityY;
                particle.velocityY++;
                if (particle.active == 1 && particle.frame < 19) {
                    particle.frame++;
                }
                if (particle.posY + this.originY > MainCanvas.viewHeight) {
                    this.particles.removeElement(particle);
                }
            } else {
                // Homing particle: turn towards the target, then accelerate
                int heading = Rand.atan2(particle.targetX - particle.posX, -(particle.targetY - particle.posY));
                // velocityY holds the heading angle in the units of Rand.atan2 and wrapAngle. It
                // turns by speed * active per frame until within 10 of the bearing, then locks on
                // and gains 2 speed (amount) per frame.
                if (Rand.abs(heading - particle.velocityY) > 10) {
                    particle.velocityY -= particle.speed * particle.active;
                    particle.velocityY = Rand.wrapAngle(particle.velocityY);
                } else {
                    particle.velocityY = heading;
                    particle.amount += 2;
                }
                if (particle.frame >= 4) {
                    particle.frame = 0;
                }
                particle.frame++;
                // The shift by 10 scales Rand.cos and Rand.sin as fixed-point values with 10
                // fraction bits, so one step is about amount pixels. A particle closer than one
                // step to its target is removed instead of moved.
                int dx = particle.amount * Rand.cos(particle.velocityY) >> 10;
                int dy = -(particle.amount * Rand.sin(particle.velocityY)) >> 10;
                if (Rand.distance(particle.posX, particle.posY, particle.targetX, particle.targetY) >= particle.amount) {
                    particle.posX += dx;
                    particle.posY += dy;
                } else {
                    this.particles.removeElement(particle);
                }
            }
        }
        // Only the first two units take part. A unit reacts when it is waiting (waitTimer -1) and
        // within 10 pixels of its target x.
        for (int i = 0; i < 2; i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.waitTimer == -1 && Rand.abs(unit.targetX - unit.posX) < 10) {
                // Phase -2 means the walk home is done: the intro resets to idle, the winner
                // emotes, and the other unit goes to state 0 and plays animation 9 if there is a
                // winner.
                if (this.turnPhase == -2) {
                    this.turnPhase = -1;
                    unit.waitTimer = 0;
                    if (unit.itemId == this.winnerId) {
                        unit.emote((byte) 10);
                        unit.playAnim(10);
                    } else {
                        unit.state = 0;
                        if (this.winnerId != -1) {
                            unit.playAnim(9);
                        }
                    }
                    this.extraTurn = false;
                    if (unit.itemId == GameMidlet.config.playerId) {
                        unit.initialState = 0;
                    }
                } else if (unit.waitTimer == -1) {
                    if (unit.ready && MainCanvas.frameCount % 6 == 3) {
                        spawnBurst(unit.posX, unit.posY - unit.size, 0);
                    }
                    // The first arrival starts the face-off: the other unit plays animation 20 and
                    // enters state 4, and both flash. The phase then counts down 20 frames, or 30
                    // on an extra turn.
                    if (this.turnPhase == -1) {
                        for (int j = 0; j < 2; j++) {
                            Unit other = (Unit) units.elementAt(j);
                            if (other.itemId != unit.itemId) {
                                other.playAnim(20);
                                other.state = 4;
                                other.flash = true;
                                unit.flash = true;
                            }
                        }
                        this.turnPhase = 20;
                        if (this.extraTurn) {
                            this.turnPhase = 30;
                        }
                    } else if (this.turnPhase >= 0) {
                        this.turnPhase--;
                        // When the countdown ends, each unit walks back to its home x, measured
                        // from originX, and phase -2 waits for the arrival.
                        if (this.turnPhase == -1) {
                            this.turnPhase = -2;
                            if (unit.itemId == GameMidlet.config.playerId) {
                                unit.targetX = this.originX + (15 * GameScale.SCALE) + this.barWidth;
                            } else {
                                unit.targetX = this.originX + (8 * this.cellSize) - (15 * GameScale.SCALE) - this.barWidth;
                            }
                        }
                    }
                }
            }
            if (unit.damagePending > 0) {
                // Pending hp and mana drain into the shown values by maxHp / 100 + 1 per frame and
                // never overshoot. Example: maxHp 250 gives a step of 3, so pending 7 moves as 3,
                // 3, 1.
                int step = (unit.maxHp / 100) + 1;
                if (unit.damagePending - step < 0) {
                    step = unit.damagePending;
                }
                unit.damagePending -= step;
                unit.hp += step;
            } else if (unit.damagePending < 0) {
                int step = (unit.maxHp / 100) + 1;
                if (unit.damagePending + step > 0) {
                    step = -unit.damagePending;
                }
                unit.hp -= step;
                unit.damagePending += step;
            }
            if (unit.manaPending > 0) {
                int step = (unit.maxHp / 100) + 1;
                if (unit.manaPending - step < 0) {
                    step = unit.manaPending;
                }
                unit.manaPending -= step;
                unit.mana += step;
            } else if (unit.manaPending < 0) {
                int step = (unit.maxHp / 100) + 1;
                if (unit.manaPending + step > 0) {
                    step = -unit.manaPending;
                }
                unit.mana -= step;
                unit.manaPending += step;
            }
        }
        // Popup counters fade after their life runs out; applyResult extends life by 20 whenever
        // the same gem scores again.
        for (int i = 0; i < this.popups.size(); i++) {
            Particle popup = (Particle) this.popups.elementAt(i);
            popup.life--;
            if (popup.life <= 0) {
                this.popups.removeElement(popup);
            }
        }
    }

    /**
     * Tests, for every cell, the 16 patterns of two same-tile partners one swap away from a line
     * of three; both partners must be on the board. Example: pattern 3 has partners at columns +1
     * and +3 in the same row, so tiles at c, c+1 and c+3 match once c+3 moves left.
     */
    private boolean hasPossibleMove() {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                for (int pattern = 0; pattern < moveColOffsets.length; pattern++) {
                    if (row + moveRowOffsets[pattern][0] >= 0 && row + moveRowOffsets[pattern][0] < 8 && row + moveRowOffsets[pattern][1] >= 0 && row + moveRowOffsets[pattern][1] < 8 && col + moveColOffsets[pattern][0] >= 0 && col + moveColOffsets[pattern][0] < 8 && col + moveColOffsets[pattern][1] >= 0 && col + moveColOffsets[pattern][1] < 8 && this.cells[row][col].tile == this.cells[row + moveRowOffsets[pattern][0]][col + moveColOffsets[pattern][0]].tile && this.cells[row][col].tile == this.cells[row + moveRowOffsets[pattern][1]][col + moveColOffsets[pattern][1]].tile) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Takes a cell's board-relative pixel position and its tile kind. Tile -1, or no unit for
     * currentTurn, spawns nothing. Kinds 0 and 4 burst on the spot, 5 spawns nothing, and other
     * kinds fly to a target set by the switch, which stays 0,0 for unlisted kinds.
     */
    private void spawnGemParticles(int x, int y, int tile) {
        if (tile != -1) {
            Unit unit = GameBase.findUnit(this.currentTurn);
            if (unit != null) {
                int targetX = 0;
                int targetY = 0;
                switch (tile) {
                    case 0:
                        spawnBurst(x + this.originX, y + this.originY, 0);
                        return;
                    case 1:
                        targetX = unit.posX;
                        targetY = unit.posY - (unit.size / 2);
                        // A unit with flags > 0 draws sparks beside its bars, 27 pixels outward
                        // from its anchor, instead of to its body.
                        if (unit.flags > 0) {
                            if (unit.itemId == GameMidlet.config.playerId) {
                                targetX = this.playerX - 20 - 7;
                            } else {
                                targetX = this.enemyX + 7 + 20;
                            }
                            targetY = unit.posY - 22;
                        }
                        break;
                    case 2:
                        // Kind 2 aims at the end of the hp fill. Example for the local unit:
                        // playerX 89, barWidth 40, hp 50 of 100 gives 89 - 20 - 40 + 20 = 49.
                        if (unit.itemId == GameMidlet.config.playerId) {
                            targetX = this.playerX - 20 - this.barWidth + ((unit.hp * this.barWidth) / unit.maxHp);
                        } else {
                            targetX = this.enemyX + (this.barWidth - ((unit.hp * this.barWidth) / unit.maxHp)) + 20;
                        }
                        targetY = unit.posY - 2 - (10 * GameScale.SCALE);
                        break;
                    case 3:
                        if (unit.itemId == GameMidlet.config.playerId) {
                            targetX = this.playerX - 20 - this.barWidth + ((unit.mana * this.barWidth) / unit.maxMana);
                        } else {
                            targetX = this.enemyX + (this.barWidth - ((unit.mana * this.barWidth) / unit.maxMana)) + 20;
                        }
                        targetY = unit.posY - (5 * GameScale.SCALE);
                        break;
                    case 4:
                        spawnBurst(x + this.originX, y + this.originY, 4);
                        return;
                    case 5:
                        return;
                    default:
                        break;
                }
                // A flash marks the origin, then kind 1 sends one spark and other kinds three.
                // Each starts 10 pixels off its bearing, to a side chosen by active from
                // Rand.randomRange(-1, 1), so its path curves in.
                Particle particle = new Particle(x + this.originX, y + this.originY);
                particle.life = 1;
                this.particles.addElement(particle);
                int count = tile != 1 ? 3 : 1;
                for (int i = 0; i < count; i++) {
                    Particle particle2 = new Particle(x + this.originX, y + this.originY);
                    particle2.kind = (short) tile;
                    particle2.frame = Rand.nextInt(3);
                    particle2.velocityX = Rand.atan2(targetX - x, -(targetY - y));
                    particle2.active = (byte) Rand.randomRange(-1, 1);
                    particle2.velocityY = Rand.wrapAngle(particle2.velocityX + (particle2.active * 90));
                    int offsetX = 10 * Rand.cos(particle2.velocityY) >> 10;
                    int offsetY = -(10 * Rand.sin(particle2.velocityY)) >> 10;
                    particle2.targetX = targetX;
                    particle2.targetY = targetY;
                    particle2.posX += offsetX;
                    particle2.posY += offsetY;
                    particle2.frame = 0;
                    particle2.amount = (byte) (Rand.nextInt(4) + 4);
                    particle2.speed = 10 + Rand.nextInt(5);
                    this.particles.addElement(particle2);
                }
            }
        }
    }

    /**
     * Spawns a flash plus three debris pieces with random sideways speed and an upward speed of 0
     * to -9. amount stores the kind, and active 1 lets update advance their frames.
     */
    private void spawnBurst(int x, int y, int kind) {
        if (kind != -1) {
            Particle particle = new Particle(x, y);
            particle.life = 1;
            this.particles.addElement(particle);
            for (int n = 0; n < 3; n++) {
                int direction = Rand.randomRange(-1, 1);
                Particle particle2 = new Particle(x, y);
                particle2.falling = true;
                particle2.frame = Rand.nextInt(3);
                particle2.velocityX = direction * (Rand.nextInt(100) / 10);
                particle2.velocityY = -Rand.nextInt(100) / 10;
                particle2.amount = (byte) kind;
                particle2.active = 1;
                particle2.life = 0;
                this.particles.addElement(particle2);
            }
        }
    }

    /**
     * Checks the six ways the cell can sit in a line of three: end of a line to the left, up,
     * right or down, or middle horizontally or vertically. It returns false with no selection or
     * while tiles fall, so update must call it before clearing pendingIndex.
     */
    private boolean formsMatch(int index) {
        if (this.pendingIndex == -1 || this.busy) {
            return false;
        }
        for (int pattern = 0; pattern < swapColOffsets.length; pattern++) {
            if (index / 8 + swapRowOffsets[pattern][0] >= 0 && index / 8 + swapRowOffsets[pattern][0] < 8 && index / 8 + swapRowOffsets[pattern][1] >= 0 && index / 8 + swapRowOffsets[pattern][1] < 8 && index % 8 + swapColOffsets[pattern][0] >= 0 && index % 8 + swapColOffsets[pattern][0] < 8 && index % 8 + swapColOffsets[pattern][1] >= 0 && index % 8 + swapColOffsets[pattern][1] < 8 && this.cells[index / 8][index % 8].tile == this.cells[(index / 8) + swapRowOffsets[pattern][0]][(index % 8) + swapColOffsets[pattern][0]].tile && this.cells[index / 8][index % 8].tile == this.cells[(index / 8) + swapRowOffsets[pattern][1]][(index % 8) + swapColOffsets[pattern][1]].tile) {
                return true;
            }
        }
        return false;
    }

    public final void processInput() {
        super.processInput();
        // A press inside the board, shifted down by statusHeight, with nothing selected consumes
        // the press and moves the cursor there. Example: originX 34, cellSize 24 and pointerX 90
        // give column (90 - 34) / 24 = 2.
        if (MainCanvas.pointerDown && MainCanvas.hitTest(this.originX, this.originY + MainCanvas.statusHeight, this.cellSize * 8, this.cellSize * 8) && this.pendingIndex == -1) {
            MainCanvas.pointerDown = false;
            this.touchActive = true;
            int column = (MainCanvas.pointerX - this.originX) / this.cellSize;
            this.cursor = ((((MainCanvas.pointerY - this.originY) - MainCanvas.statusHeight) / this.cellSize) * 8) + column;
        }
        // While the board is idle, a drag of more than half a cell swaps with one neighbour.
        // Horizontal drags are tested first, only one swap happens per drag, and edge cells ignore
        // moves off the board.
        if (!this.swapPending && !this.busy && this.state == this.idleState && this.state != busyState && this.touchActive) {
            if (MainCanvas.pointerHeld) {
                int dragDeltaX = MainCanvas.dragDeltaX();
                int dragDeltaY = MainCanvas.dragDeltaY();
                // A negative x delta pairs the cell with its right neighbour and a positive one
                // with its left; likewise a negative y delta pairs it with the cell below.
                if (dragDeltaX < (-this.cellSize) / 2) {
                    if (this.cursor % 8 < 7) {
                        this.pendingIndex = this.cursor;
                        this.cursor++;
                        this.touchActive = false;
                        swapCells();
                    }
                } else if (dragDeltaX > this.cellSize / 2) {
                    if (this.cursor % 8 > 0) {
                        this.pendingIndex = this.cursor;
                        this.cursor--;
                        this.touchActive = false;
                        swapCells();
                    }
                } else if (dragDeltaY < (-this.cellSize) / 2) {
                    if (this.cursor / 8 < 7) {
                        this.pendingIndex = this.cursor;
                        this.cursor += 8;
                        this.touchActive = false;
                        swapCells();
                    }
                } else if (dragDeltaY > this.cellSize / 2 && this.cursor >= 8) {
                    this.pendingIndex = this.cursor;
                    this.cursor -= 8;
                    this.touchActive = false;
                    swapCells();
                }
            }
            if (MainCanvas.pointerReleased) {
                MainCanvas.pointerReleased = false;
                this.touchActive = false;
            }
        }
        // Keys 2, 4, 6 and 8 move the cursor up, left, right or down within the board. swapCells
        // then exchanges cells only when a selection is pending, so without one the keys just move
        // the highlight.
        if (running && this.state != busyState) {
            if (MainCanvas.isKeyDown(2)) {
                if (!this.swapPending && !this.busy) {
                    if (this.cursor >= 8) {
                        this.cursor -= 8;
                    }
                    swapCells();
                }
            } else if (MainCanvas.isKeyDown(4)) {
                if (!this.swapPending && !this.busy) {
                    if (this.cursor % 8 > 0) {
                        this.cursor--;
                    }
                    swapCells();
                }
            } else if (MainCanvas.isKeyDown(6)) {
                if (!this.swapPending && !this.busy) {
                    if (this.cursor % 8 < 7) {
                        this.cursor++;
                    }
                    swapCells();
                }
            } else if (MainCanvas.isKeyDown(8) && !this.swapPending && !this.busy) {
                if (this.cursor / 8 < 7) {
                    this.cursor += 8;
                }
                swapCells();
            }
        }
    }

    /**
     * Exchanges the tiles and current pixel positions of the two Particle objects rather than
     * moving them in the array. targetX/targetY stay unchanged, so update slides each particle
     * from the other slot back to its own, and the gems appear to cross. Nothing happens without a
     * selection or while tiles fall.
     */
    private void swapCells() {
        if (this.pendingIndex != -1 && !this.busy) {
            this.state = busyState;
            this.nextState = null;
            this.swapPending = true;
            this.touchActive = false;
            Particle particle = this.cells[this.cursor / 8][this.cursor % 8];
            Particle particle2 = this.cells[this.pendingIndex / 8][this.pendingIndex % 8];
            int posX = particle.posX;
            int posY = particle.posY;
            short tile = particle.tile;
            particle.posX = particle2.posX;
            particle.posY = particle2.posY;
            particle.tile = particle2.tile;
            particle2.posX = posX;
            particle2.posY = posY;
            particle2.tile = tile;
            particle2.active = 1;
            particle.active = 1;
        }
    }

    /**
     * Scans each cell that is not -2 for a run of equal tiles rightward in its row and downward in
     * its column; a count above 1 means three or more in a row. Example: tiles 5,5,5,2 from column
     * 0 give a count of 2 at column 0, marking columns 0 to 2. Marks stay set for applyResult.
     */
    private void findMatches() {
        boolean found = false;
        for (int index = 0; index < 64; index++) {
            if (this.cells[index / 8][index % 8].tile != -2) {
                int rowRun = 0;
                int next = index + 1;
                while (next % 8 < 8 && next < 64 && next / 8 == index / 8 && this.cells[index / 8][index % 8].tile == this.cells[next / 8][next % 8].tile) {
                    rowRun++;
                    next++;
                }
                if (rowRun > 1) {
                    for (int i = index; i < index + rowRun + 1; i++) {
                        this.cells[i / 8][i % 8].matched = true;
                        found = true;
                    }
                }
                int columnRun = 0;
                int below = index + 8;
                while (below < 64 && below % 8 == index % 8 && this.cells[index / 8][index % 8].tile == this.cells[below / 8][below % 8].tile) {
                    columnRun++;
                    below += 8;
                }
                if (columnRun > 1) {
                    for (int i = index; i < index + ((columnRun + 1) << 3); i += 8) {
                        this.cells[i / 8][i % 8].matched = true;
                        found = true;
                    }
                }
            }
        }
        // Any match sends the whole board to GameLogic. With none, a pending reset is used up and
        // resetBoard runs.
        if (found) {
            GameLogic.get().sendBoard(this.cells);
        } else if (this.pendingReset) {
            this.pendingReset = false;
            resetBoard();
        }
    }

    /**
     * Per column, bottom up: each -1 cell takes the tile and on-screen y of the cell above, all
     * the way to row 0, and falls to its own row's y kept in frame. Upward kicks grow -4, -5 and
     * so on. Row 0 becomes -2, so the column always runs out of -1 cells and the loop ends.
     */
    private void collapseColumns() {
        for (int column = 0; column < 8; column++) {
            for (int row = 7; row >= 0; row--) {
                if (this.cells[((row << 3) + column) / 8][((row << 3) + column) % 8].tile == -1) {
                    int fallSpeed = 4;
                    int index = (row << 3) + column;
                    this.busy = true;
                    for (int i = index; i / 8 > 0; i -= 8) {
                        this.cells[i / 8][i % 8].tile = this.cells[(i - 8) / 8][(i - 8) % 8].tile;
                        // Only cells not already falling get a new kick; cells still falling keep
                        // their speed but get the new landing y.
                        this.cells[i / 8][i % 8].frame = i / 8 * this.cellSize;
                        if (!this.cells[i / 8][i % 8].falling) {
                            this.cells[i / 8][i % 8].velocityY = -fallSpeed;
                            fallSpeed++;
                            this.cells[i / 8][i % 8].falling = true;
                        }
                        this.cells[i / 8][i % 8].posY = this.cells[(i - 8) / 8][(i - 8) % 8].posY;
                    }
                    this.cells[0][index % 8].tile = -2;
                    this.cells[0][index % 8].frame = 0;
                    if (!this.cells[0][index % 8].falling) {
                        this.cells[0][index % 8].velocityY = -fallSpeed;
                        fallSpeed++;
                        this.cells[0][index % 8].falling = true;
                        this.cells[0][index % 8].posY = 0;
                    }
                    this.cells[0][index % 8].posY -= 24;
                    // Check the same row again, a tile has dropped into it
                    row++;
                }
            }
        }
    }

    /**
     * The board is drawn first so GameBase.render paints over it.
     */
    public final void render(Graphics graphics) {
        drawScene(graphics);
        super.render(graphics);
    }

    public final void drawScene(Graphics graphics) {
        super.drawScene(graphics);
        if (running) {
            MainCanvas.resetClip(graphics);
            graphics.translate(this.originX, this.originY);
            if (ImageBank.get((short) 876).imageIndex != -1) {
                for (int i = 0; i < this.popups.size(); i++) {
                    Particle particle = (Particle) this.popups.elementAt(i);
                    // Counters sit one cell below the board: the local player's run rightwards
                    // from near the left edge in 17-pixel steps, the opponent's leftwards from the
                    // right edge. The step uses each counter's place in the shared list.
                    int x = i * 17 - this.cellSize / 2 + 8;
                    if (particle.frame != GameMidlet.config.playerId) {
                        x = (this.cellSize * 8) - i * 17 + this.cellSize / 2 - 8;
                    }
                    graphics.drawRegion(ImageBank.get((short) 876).image, 0, particle.tile << 4, 16, 16, 0, x, (this.cellSize * 8) + this.cellSize, 3);
                    MainCanvas.smallFont.draw(graphics, new StringBuffer().append(particle.amount).toString(), x, ((this.cellSize * 8) + this.cellSize) - (GameScale.textHeight / 2), 2);
                }
            }
            graphics.setClip(-this.cellSize / 2, -this.cellSize / 2, (this.cellSize * 8) + this.cellSize, (this.cellSize * 8) + this.cellSize);
            // The highlight is skipped on the local player's turn when frameCount % 10 is 5, so it
            // blinks; it uses the image's second row every other 3 frames while a selection is
            // pending.
            if (!(this.cells[this.cursor / 8][this.cursor % 8] == null || (this.currentTurn == GameMidlet.config.playerId && MainCanvas.frameCount % 10 == 5))) {
                Frame highlight = ImageBank.get((short) (MainCanvas.screenWidth > 250 ? 878 : 879));
                if (highlight.imageIndex != -1) {
                    graphics.drawRegion(highlight.image, 0, (this.pendingIndex != -1 && MainCanvas.frameCount % 6 < 3 ? 1 : 0) * this.cellSize, this.cellSize, this.cellSize, 0, this.cells[this.cursor / 8][this.cursor % 8].posX, this.cells[this.cursor / 8][this.cursor % 8].posY, 0);
                }
            }
            Frame gems = ImageBank.get((short) (MainCanvas.screenWidth > 250 ? 875 : 876));
            if (gems.imageIndex != -1) {
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        if (this.cells[row][col] != null && this.cells[row][col].tile >= 0) {
                            // Row tile * tileSize of the tile image holds each gem; -1 and -2
                            // cells are not drawn.
                            graphics.drawRegion(gems.image, 0, this.cells[row][col].tile * this.tileSize, this.tileSize, this.tileSize, 0, this.cells[row][col].posX, this.cells[row][col].posY, 0);
                        }
                    }
                }
            }
            MainCanvas.resetClip(graphics);
            drawBackground(graphics);
            drawUnitBars(graphics);
            MainCanvas.resetClip(graphics);
            String secondsLeft = "";
            if (deadline != 0) {
                // Seconds left, truncated towards zero: 4500 ms remaining gives (-4500) / 1000 =
                // -4, shown as 4. No deadline leaves the text empty.
                long secondsPast = (now - deadline) / 1000;
                secondsLeft = String.valueOf(-secondsPast);
            }
            MainCanvas.bigFont.draw(graphics, secondsLeft, this.originX + ((this.cellSize * 8) / 2), this.originY + (this.cellSize * 8) + MainCanvas.bigFont.height() + 2, 2);
            drawParticles(graphics);
            return;
        }
        drawBackground(graphics);
    }

    /**
     * Paints a 10x10 checkerboard starting one cell above and left of the origin, clipped to half
     * a cell around the board so edge squares show halved, then two nested black outlines.
     */
    public final void drawBoardFrame(Graphics graphics) {
        graphics.setClip(this.originX - (this.cellSize / 2), this.originY - (this.cellSize / 2), (this.cellSize * 8) + this.cellSize + 1, (this.cellSize * 8) + this.cellSize + 1);
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                if (row % 2 == col % 2) {
                    graphics.setColor(5197647);
                } else {
                    graphics.setColor(2697513);
                }
                graphics.fillRect((this.originX - this.cellSize) + (col * this.cellSize), (this.originY + (row * this.cellSize)) - this.cellSize, this.cellSize, this.cellSize);
            }
        }
        graphics.setColor(0);
        graphics.drawRect(this.originX - (this.cellSize / 2), this.originY - (this.cellSize / 2), (this.cellSize * 8) + this.cellSize, (this.cellSize * 8) + this.cellSize);
        graphics.drawRect((this.originX - (this.cellSize / 2)) + 1, (this.originY - (this.cellSize / 2)) + 1, ((this.cellSize * 8) + this.cellSize) - 2, ((this.cellSize * 8) + this.cellSize) - 2);
    }

    /**
     * Draws both units' hp and mana bars and the turn marker. The marker shows while an intro runs
     * over a waiting unit in state 0, with its two frames alternating every 3 frames.
     */
    private void drawUnitBars(Graphics graphics) {
        int hpOffset = 0;
        int manaOffset = 0;
        for (int i = 0; i < 2; i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (this.turnPhase != -1 && unit.waitTimer == -1 && unit.state == 0) {
                Frame frame = ImageBank.get((short) (this.extraTurn ? 882 : 881));
                if (frame.imageIndex != -1) {
                    graphics.drawRegion(frame.image, 0, 48 * GameScale.SCALE * (MainCanvas.frameCount % 6 < 3 ? 0 : 1), 48 * GameScale.SCALE, 48 * GameScale.SCALE, 0, unit.posX, unit.posY - (unit.size / 2), 3);
                }
            }
            int barX;
            int manaPendingOffset;
            int hpPendingOffset;
            int textOffset;
            int anchor;
            int iconOffset;
            int countOffset;
            // Local bars sit left of playerX and fill from the left, with text to the right.
            // Opponent bars fill from the right: example barWidth 40 and hp 30 of 100 gives a
            // 12-pixel fill offset by 28.
            if (unit.itemId == GameMidlet.config.playerId) {
                barX = this.playerX - (10 + (10 * GameScale.SCALE) + this.barWidth);
                hpOffset = 0;
                manaPendingOffset = 0;
                hpPendingOffset = 0;
                manaOffset = 0;
                textOffset = -2;
                anchor = 1;
                iconOffset = this.barWidth - 7;
                countOffset = this.barWidth - (16 * GameScale.SCALE);
                MainCanvas.smallFont.draw(graphics, unit.label, barX + this.barWidth, unit.posY + 4, 1);
            } else {
                barX = this.enemyX + (10 + (10 * GameScale.SCALE));
                hpOffset += this.barWidth - ((unit.hp * this.barWidth) / unit.maxHp);
                manaOffset += this.barWidth - ((unit.mana * this.barWidth) / unit.maxMana);
                hpPendingOffset = this.barWidth - (((unit.hp + unit.damagePending) * this.barWidth) / unit.maxHp);
                manaPendingOffset = this.barWidth - (((unit.mana + unit.manaPending) * this.barWidth) / unit.maxMana);
                textOffset = this.barWidth + 2;
                iconOffset = 8;
                anchor = 0;
                countOffset = 16 * GameScale.SCALE;
                MainCanvas.smallFont.draw(graphics, unit.label, barX, unit.posY + 4, 0);
            }
            MainCanvas.smallFont.draw(graphics, new StringBuffer().append(unit.hp).toString(), barX + textOffset, unit.posY - 4 - (10 * GameScale.SCALE) + (3 * GameScale.SCALE) - (GameScale.textHeight / 2), anchor);
            MainCanvas.smallFont.draw(graphics, new StringBuffer().append(unit.mana).toString(), barX + textOffset, unit.posY - (5 * GameScale.SCALE) + (3 * GameScale.SCALE) - (GameScale.textHeight / 2), anchor);
            // The flag icon and count show steadily while flags > 0, and blink while bonusTimer
            // runs; bonusTimer is counted down here, once per drawn frame.
            if ((unit.flags > 0 && unit.bonusTimer <= 0) || (unit.bonusTimer > 0 && MainCanvas.frameCount % 6 < 3)) {
                ImageBank.draw(graphics, 880, barX + iconOffset, unit.posY - 7 - (15 * GameScale.SCALE), 3);
                MainCanvas.smallFont.draw(graphics, new StringBuffer().append(unit.flags).toString(), barX + countOffset, unit.posY - 7 - (15 * GameScale.SCALE) - (GameScale.textHeight / 2), anchor);
                if (unit.bonusTimer > 0) {
                    unit.bonusTimer--;
                }
            }
            if (unit.damagePending != 0 && MainCanvas.frameCount % 6 >= 3) {
                graphics.setColor(1908254);
            } else {
                graphics.setColor(0);
            }
            graphics.fillRect(barX, unit.posY - 4 - (10 * GameScale.SCALE), this.barWidth, 6 * GameScale.SCALE);
            graphics.fillRect(barX, unit.posY - (5 * GameScale.SCALE), this.barWidth, 6 * GameScale.SCALE);
            // Positive pending hp is drawn first as a longer fill showing the value update is
            // draining towards, with the current hp drawn over it.
            if (unit.damagePending > 0) {
                graphics.setColor(16583178);
                graphics.fillRect(barX + hpPendingOffset, unit.posY - 4 - (10 * GameScale.SCALE), ((unit.hp + unit.damagePending) * this.barWidth) / unit.maxHp, 6 * GameScale.SCALE);
            }
            if (unit.damagePending != 0 && MainCanvas.frameCount % 6 >= 3) {
                graphics.setColor(16734553);
            } else {
                graphics.setColor(16711680);
            }
            graphics.fillRect(barX + hpOffset, unit.posY - 4 - (10 * GameScale.SCALE), (unit.hp * this.barWidth) / unit.maxHp, 6 * GameScale.SCALE);
            graphics.setColor(14137273);
            graphics.drawRect(barX, unit.posY - 4 - (10 * GameScale.SCALE), this.barWidth, 6 * GameScale.SCALE);
            graphics.drawRect(barX, unit.posY - (5 * GameScale.SCALE), this.barWidth, 6 * GameScale.SCALE);
            if (unit.manaPending > 0) {
                graphics.setColor(3771903);
                graphics.fillRect(barX + manaPendingOffset, unit.posY - (5 * GameScale.SCALE) + 1, ((unit.mana + unit.manaPending) * this.barWidth) / unit.maxMana, (6 * GameScale.SCALE) - 1);
            }
            // The mana fill blinks between two colours while mana is pending or the unit is ready,
            // and stays in the first colour otherwise.
            if ((unit.manaPending == 0 && !unit.ready) || MainCanvas.frameCount % 6 < 3) {
                graphics.setColor(299247);
            } else {
                graphics.setColor(6799871);
            }
            graphics.fillRect(barX + manaOffset, unit.posY - (5 * GameScale.SCALE) + 1, (unit.mana * this.barWidth) / unit.maxMana, (6 * GameScale.SCALE) - 1);
        }
    }

    /**
     * Flashes use image 877. Debris uses frame / 5 (strip frames 0 to 3), and homing sparks use
     * frame / 2 + 1, since update keeps their frame between 1 and 4.
     */
    private void drawParticles(Graphics graphics) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.elementAt(i);
            if (particle.life > 0) {
                ImageBank.draw(graphics, 877, particle.posX, particle.posY, 3);
            } else if (particle.falling) {
                sprites.draw(particle.frame / 5, particle.posX, particle.posY, 0, 3, graphics);
            } else if (particle.amount >= 0) {
                sprites.draw((particle.frame / 2) + 1, particle.posX, particle.posY, 0, 3, graphics);
            }
        }
    }

    /**
     * cleared lists flat cells the server cleared, changes the tiles for cells after collapse,
     * combo the combo count and messages the texts to show. Collapse runs before the tile changes
     * so their indices refer to the settled board.
     */
    public final void applyResult(byte[] cleared, TileChange[] changes, byte combo, Vector messages) {
        for (int i = 0; i < cleared.length; i++) {
            this.cells[cleared[i] / 8][cleared[i] % 8].matched = true;
            // On views taller than 300 pixels, each cleared gem bumps the counter of its kind: an
            // existing one gains 20 frames and 1 count, a new one starts at 40 frames and count 1.
            if (MainCanvas.viewHeight > 300) {
                boolean found = false;
                for (int j = 0; j < this.popups.size(); j++) {
                    Particle particle = (Particle) this.popups.elementAt(j);
                    if (particle.tile == this.cells[cleared[i] / 8][cleared[i] % 8].tile) {
                        particle.life += 20;
                        found = true;
                        particle.amount++;
                        break;
                    }
                }
                if (!found) {
                    Particle particle2 = new Particle();
                    particle2.tile = this.cells[cleared[i] / 8][cleared[i] % 8].tile;
                    particle2.life = 40;
                    particle2.amount = 1;
                    particle2.frame = this.currentTurn;
                    this.popups.addElement(particle2);
                }
            }
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Also clears cells still marked by findMatches, spawning particles from each
                // cell's centre, 12 pixels in.
                if (this.cells[row][col].matched) {
                    this.cells[row][col].matched = false;
                    spawnGemParticles(this.cells[row][col].posX + 12, this.cells[row][col].posY + 12, this.cells[row][col].tile);
                    this.cells[row][col].tile = -1;
                }
            }
        }
        collapseColumns();
        for (int i = 0; i < changes.length; i++) {
            int cell = changes[i].cell;
            this.cells[cell / 8][cell % 8].tile = changes[i].tile;
        }
        if (combo > 1) {
            MainCanvas.showPopup(new StringBuffer().append("Combo x").append(combo).toString(), MainCanvas.popupX, MainCanvas.popupY, -1, 1, 20);
        }
        // Messages are shown with a delay growing by 30 per message, so they appear one after
        // another.
        if (messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                MainCanvas.showPopup((String) messages.elementAt(i), MainCanvas.popupX, MainCanvas.popupY + 40, -1, 1, i * 30);
            }
        }
        for (int i = 0; i < 2; i++) {
            Unit unit = (Unit) units.elementAt(i);
            unit.playAnim(4);
            // When the waiting side has attackPower > 0, the current player's unit walks to it and
            // is set waiting, which starts the intro sequence in update. A flagged target also
            // starts the 20-frame icon blink.
            if (unit.itemId != this.currentTurn && unit.attackPower > 0) {
                Unit mover = GameBase.findUnit(this.currentTurn);
                if (mover.waitTimer != -1) {
                    mover.follow(unit.posX, unit.posY);
                }
                mover.waitTimer = -1;
                if (unit.flags > 0) {
                    unit.bonusTimer = 20;
                }
            }
        }
        MainCanvas.refreshHud();
    }

    /**
     * turn is the player whose move it is, and from and to are the opponent's swapped cells. A
     * unit left in the face-off state 4 returns to 0.
     */
    public final void onTurnChange(int turn, int from, int to) {
        Unit unit = GameBase.findUnit(turn);
        if (unit != null && unit.state == 4) {
            unit.state = 0;
        }
        // For the local player, the board is checked for matches at once, one reset is allowed if
        // none are found, and cascades are rechecked after each drop.
        if (turn == GameMidlet.config.playerId) {
            this.pendingReset = true;
            findMatches();
            this.pendingShuffle = true;
            return;
        }
        // Replays the opponent's swap with busyState set. With turn equal to -1 the slide runs
        // without the later match check.
        this.state = busyState;
        this.nextState = null;
        this.pendingIndex = from;
        this.cursor = to;
        swapCells();
        if (turn == -1) {
            this.swapPending = false;
            this.pendingIndex = -1;
        }
    }

    /**
     * Restarts the turn clock. The local player gets idle commands if a move exists; otherwise the
     * turn ends at once. The opponent's turn clears the commands and any pending reset.
     */
    public final void beginTurn(int turn) {
        this.pendingIndex = -1;
        deadline = System.currentTimeMillis() + stageSeconds * 1000;
        this.currentTurn = turn;
        this.pendingShuffle = false;
        if (turn == GameMidlet.config.playerId) {
            if (hasPossibleMove()) {
                this.state = this.idleState;
                this.nextState = this.resetState;
            } else {
                GameLogic.get().endTurn();
            }
        } else {
            this.pendingReset = false;
            this.state = null;
            this.nextState = null;
        }
    }

    /**
     * Reloads the board; on the local player's turn the first-turn move check runs after the drop.
     */
    public final void resumeStage(int turn, byte[][] tiles) {
        this.currentTurn = turn;
        if (turn == GameMidlet.config.playerId) {
            this.firstTurn = true;
        }
        fillBoard(tiles);
    }

    /**
     * Stops the stage, its sounds and the win state, and puts every unit back to its reset pose
     * with animation 4.
     */
    public final void onExit() {
        super.onExit();
        running = false;
        SoundManager.get().stopAll();
        this.winnerId = -1;
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            unit.reset();
            unit.playAnim(4);
        }
    }
}
