package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One frame: the command byte, then the payload. On the wire the payload length stands between
 * them as a short.
 */
final class Packet {
    final byte command;
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;
    private DataInputStream in;

    Packet(byte command) {
        this.command = command;
    }

    Packet(byte command, byte[] payload) {
        this.command = command;
        this.in = new DataInputStream(new ByteArrayInputStream(payload));
    }

    DataOutputStream output() {
        if(this.out == null) {
            this.bytes = new ByteArrayOutputStream();
            this.out = new DataOutputStream(this.bytes);
        }

        return this.out;
    }

    /**
     * A packet built here reads back what was written to it.
     */
    DataInputStream input() {
        if(this.in == null) {
            this.in = new DataInputStream(new ByteArrayInputStream(this.payload()));
        }

        return this.in;
    }

    byte[] payload() {
        return this.bytes == null ? new byte[0] : this.bytes.toByteArray();
    }

    void release() {
        this.bytes = null;
        this.out = null;
        this.in = null;
    }
}
