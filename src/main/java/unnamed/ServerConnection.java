/*
 * Keeps a single socket to the configured host and port, and writes each outgoing packet as a
 * frame: one command byte, an unsigned short payload length, then the payload. open does nothing
 * while a socket exists, and send calls it first, so a send after a drop reconnects. Each open
 * starts a Reader bound to that connection's input stream, and the Reader dispatches frames to
 * Network while holding the GameCanvas class lock. When a read fails, the connection goes back to
 * the login only if that stream is still the current one, so an explicit close stays silent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import main.GameCanvas;
import main.GameMidlet;

/**
 * The socket to the server at the address in GameMidlet.config. A reader thread hands each frame
 * to Network under the canvas lock; a lost connection goes back to the login.
 */
final class ServerConnection {
    private static ServerConnection instance;
    private StreamConnection socket;
    private DataOutputStream out;
    private DataInputStream in;

    static ServerConnection getInstance() {
        if(instance == null) {
            instance = new ServerConnection();
        }

        return instance;
    }

    synchronized boolean open() {
        if(this.socket != null) {
            return true;
        }

        try {
            this.socket = (StreamConnection)Connector.open(new StringBuffer("socket://").append(GameMidlet.config.host).append(':').append(GameMidlet.config.port).toString());
            this.out = this.socket.openDataOutputStream();
            this.in = this.socket.openDataInputStream();
            new Reader(this.in).start();
            return true;
        } catch (IOException e) {
            // Clears any half-opened fields, so the next open tries again from the start instead
            // of returning true on a broken socket.
            this.close();
            return false;
        }
    }

    synchronized void send(Packet packet) {
        if(!this.open()) {
            return;
        }

        try {
            byte[] payload = packet.payload();
            this.out.writeByte(packet.command);
            // writeShort keeps only the low 16 bits, so a payload must stay below 65536 bytes to
            // match the reader's readUnsignedShort.
            this.out.writeShort(payload.length);
            this.out.write(payload);
            this.out.flush();
        } catch (IOException e) {
            // A failed write drops the connection, and the next send reopens it.
            this.close();
        }
    }

    /**
     * Reads the frames of one connection.
     */
    private static final class Reader extends Thread {
        private final DataInputStream input;

        Reader(DataInputStream input) {
            this.input = input;
        }

        public void run() {
            try {
                while(true) {
                    byte command = this.input.readByte();
                    byte[] payload = new byte[this.input.readUnsignedShort()];
                    this.input.readFully(payload);
                    synchronized(GameCanvas.class) {
                        Network.getInstance().handle(new Packet(command, payload));
                    }
                }
            } catch (IOException e) {
                // Checked under the lock: a close under way has not yet cleared the streams.
                boolean lost;
                synchronized(instance) {
                    lost = this.input == instance.in;
                    if(lost) {
                        instance.close();
                    }
                }

                if(lost) {
                    Session.showLogin(Texts.connectionLost);
                }
            }
        }
    }

    synchronized void close() {
        try {
            if(this.socket != null) {
                this.in.close();
                this.out.close();
                this.socket.close();
            }
        } catch (Exception e) {
        }

        this.socket = null;
        this.in = null;
        this.out = null;
    }
}
