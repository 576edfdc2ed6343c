/*
 * Each request method writes its bytes into a lazily created packet and then flushes it, so every
 * request goes out as its own packet and the field is null again afterwards. A write failure is
 * swallowed and whatever was written is still flushed.
 */
package unnamed;

import java.io.IOException;

/**
 * The gem duel's requests: bytes gather in one packet (command 60) until flush sends it. 49 ends
 * the turn, 1 asks for a swap, 2 reports the matched cells.
 */
final class GameLogic {
    private static GameLogic instance;
    private Packet packet;

    static GameLogic get() {
        if(instance == null) {
            instance = new GameLogic();
        }

        return instance;
    }

    void send(byte value) throws IOException {
        if(this.packet == null) {
            this.packet = new Packet((byte)60);
        }

        this.packet.output().writeByte(value);
    }

    void flush() {
        if(this.packet != null) {
            // The packet is cleared after sending, so the next send starts a fresh one.
            Requests.send(this.packet);
            this.packet = null;
        }
    }

    void requestSwap(int from, int to) {
        try {
            this.send((byte)1);
            this.send((byte)from);
            this.send((byte)to);
        } catch (IOException e) {
        }

        this.flush();
    }

    void endTurn() {
        try {
            this.send((byte)49);
        } catch (IOException e) {
        }

        this.flush();
    }

    /**
     * Scans the 8x8 board twice, first to count the matched cells and then to send their indices
     * in row-major order, as row * 8 + column; for example cells[2][3] is sent as 19.
     */
    void sendBoard(Particle[][] cells) {
        int count = 0;
        for(int i = 0; i < 64; ++i) {
            if(cells[i / 8][i % 8].matched) {
                ++count;
            }
        }

        try {
            this.send((byte)2);
            this.send((byte)count);
            for(int i = 0; i < 64; ++i) {
                if(cells[i / 8][i % 8].matched) {
                    this.send((byte)i);
                }
            }
        } catch (IOException e) {
        }

        this.flush();
    }
}
