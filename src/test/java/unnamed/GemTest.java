/*
 * Plays gem duels against packets pushed through Boot and checks the board and the packets it
 * sends. start() writes a command 10 duel packet for players 7 and 8 with a fixed 8 by 8 board and
 * steps 40 frames. Helpers then press keys, step frames, read GemBoard's private cells by
 * reflection and check or push command 60 and 13 packets. The board's tiles follow (col + 2 * row)
 * % 6, so every expected column string can be worked out by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import main.GameCanvas;
import main.GameMidlet;

public class GemTest {
    @BeforeClass
    public static void boot() throws Exception {
        Boot.start();
        Boot.serve();
    }

    /**
     * Starts a duel of players 7 (local) and 8 through the server's packet and lets the board drop
     * in. Tile (col + 2 * row) % 6 leaves no move; with move set, cells 9 and 10 are 0 too, so
     * moving cell 0 down makes a line in row 1 and moving it right makes none.
     */
    private static GemBoard start(int first, int seconds, boolean move) throws Exception {
        // Makes player 7 the local side.
        GameMidlet.config.playerId = 7;
        Packet packet = new Packet((byte)10);
        DataOutputStream out = packet.output();
        // Player count 2, then per player an int id, a UTF name and four ints.
        out.writeByte(2);
        for(int id = 7; id <= 8; ++id) {
            out.writeInt(id);
            out.writeUTF("P" + id);
            out.writeInt(100);
            out.writeInt(100);
            out.writeInt(0);
            out.writeInt(100);
        }
        // first is the id of the player who moves first; seconds is the turn length, written as a
        // short.
        out.writeInt(first);
        out.writeShort(seconds);
        for(int i = 0; i < 64; ++i) {
            // Row-major: byte i is row i / 8, column i % 8. Column 0 reads 0,2,4,0,2,4,0,2; with
            // move set, cells 8, 9 and 10 in row 1 are 2, 0 and 0, so swapping cells 0 and 8 puts
            // three 0s in row 1.
            out.writeByte(move && (i == 9 || i == 10) ? 0 : (i % 8 + i / 8 * 2) % 6);
        }
        Boot.push(packet);
        // Gives the board 40 frames to drop in before the test acts.
        steps(40);
        return GemBoard.getInstance();
    }

    private static void steps(int frames) {
        for(int i = 0; i < frames; ++i) {
            GameCanvas.step();
        }
    }

    private static void key(int key) {
        GameCanvas.keyPressed[key] = true;
        GameCanvas.step();
    }

    /**
     * Selects cell 0 and moves it with the direction key.
     */
    private static void swapFirstCell(int key) {
        // Seven presses each of 2 and 4 are enough to reach corner cell 0 from any cell of the 8
        // by 8 board.
        for(int i = 0; i < 7; ++i) {
            key(2);
            key(4);
        }
        key(10);
        key(key);
        // Ten frames let the move play out before the test checks the board.
        steps(10);
    }

    private static String column(int col) throws Exception {
        // cells is private, so it is read by reflection as a Particle array indexed [row][col].
        Field field = GemBoard.class.getDeclaredField("cells");
        field.setAccessible(true);
        Particle[][] cells = (Particle[][])field.get(GemBoard.getInstance());
        StringBuffer tiles = new StringBuffer();
        for(int row = 0; row < 8; ++row) {
            // One tile per row, so the string reads column col from top to bottom.
            tiles.append(cells[row][col].tile);
        }
        return tiles.toString();
    }

    private static void assertSent(int... bytes) throws Exception {
        Packet packet = Boot.read();
        assertEquals(60, packet.command);
        DataInputStream in = packet.input();
        for(int i = 0; i < bytes.length; ++i) {
            assertEquals(bytes[i], in.readByte());
        }
    }

    /**
     * Payload: a count and the cleared cell indices, the number of (cell, tile) change pairs and
     * the pairs, four fixed bytes, then the winner id, with -1 for none.
     */
    private static void result(byte[] cleared, byte[] changes, int winner) throws Exception {
        Packet packet = new Packet((byte)13);
        DataOutputStream out = packet.output();
        out.writeByte(cleared.length);
        out.write(cleared);
        out.writeByte(changes.length / 2);
        out.write(changes);
        out.write(new byte[]{1, 0, 0, 0});
        out.writeInt(winner);
        Boot.push(packet);
        steps(30);
    }

    @Test
    public void swapWithoutLineGoesBack() throws Exception {
        GemBoard board = start(7, 30, true);
        swapFirstCell(6);
        // Moving cell 0 right makes no line, so both columns read as dealt, the board sits in
        // state 20 with next state 21, and nothing is sent.
        assertEquals("02402402", column(0));
        assertEquals("10513513", column(1));
        assertEquals(20, board.state.id);
        assertEquals(21, board.nextState.id);
        assertTrue(Boot.silent());
    }

    @Test
    public void swapWithLineRequestsTheSwap() throws Exception {
        start(7, 30, true);
        swapFirstCell(8);
        // Sub-command 1 with cells 0 and 8; column 0 already shows the swapped 2 and 0.
        assertSent(1, 0, 8);
        assertEquals("20402402", column(0));
    }

    @Test
    public void resultClearsAndCollapsesTheColumn() throws Exception {
        start(8, 30, true);
        // Clearing cells 16, 24 and 32 (rows 2 to 4 of column 0) leaves 0,2,4,0,2 at the bottom;
        // the changes fill cells 0, 8 and 16 with 3, 5 and 1, giving 35102402.
        result(new byte[]{16, 24, 32}, new byte[]{0, 3, 8, 5, 16, 1}, -1);
        assertEquals("35102402", column(0));
        assertEquals("10513513", column(1));
    }

    @Test
    public void noMoveEndsTheTurn() throws Exception {
        start(7, 30, false);
        // Without the two 0 cells no swap makes a line, so start alone ends the turn.
        assertSent(49);
    }

    @Test
    public void otherSideSwapIsReplayed() throws Exception {
        GemBoard board = start(8, 30, true);
        // Command 11 from player 8 with cells 0 and 8 is replayed on the board, while the local
        // side stays busy and sends nothing.
        Packet packet = new Packet((byte)11);
        packet.output().writeInt(8);
        packet.output().write(new byte[]{0, 8});
        Boot.push(packet);
        steps(10);
        assertEquals("20402402", column(0));
        assertSame(GameBase.busyState, board.state);
        assertTrue(Boot.silent());
    }

    @Test
    public void expiredIdleTurnEndsIt() throws Exception {
        // A one-second turn: after 1100 ms a single frame sends the end of turn and the board goes
        // busy.
        GemBoard board = start(7, 1, true);
        Boot.pause(1100);
        steps(1);
        assertSent(49);
        assertSame(GameBase.busyState, board.state);
    }

    @Test
    public void winnerLeavesToTheWorld() throws Exception {
        GemBoard board = start(8, 30, true);
        // Player 8 wins against local player 7, and next state 22 follows; key 11 then shows the
        // world and leaves GameBase.running false.
        result(new byte[0], new byte[0], 8);
        GameMidlet.player = new PlayerCharacter();
        assertEquals(22, board.nextState.id);
        key(11);
        assertSame(World.getInstance(), GameCanvas.screen);
        assertEquals(false, GameBase.running);
    }
}
