/*
 * Builds each request as a packet with a command byte and a payload written field by field, then
 * sends it through the server connection and releases it. Login is command 1, link target 3,
 * option choice 4, spin 5 and confirm 8.
 */
package unnamed;

import java.io.IOException;

/**
 * Requests to the server. Write errors are ignored; the packet is sent and released anyway.
 */
final class Requests {
    private static Requests instance;

    static Requests getInstance() {
        if(instance == null) {
            instance = new Requests();
        }

        return instance;
    }

    void sendLogin(String name) {
        Packet packet = new Packet((byte)1);
        try {
            packet.output().writeUTF(name);
        } catch (IOException e) {
        }

        send(packet);
    }

    void sendLinkTarget(int targetId) {
        Packet packet = new Packet((byte)3);
        try {
            packet.output().writeInt(targetId);
        } catch (IOException e) {
        }

        send(packet);
    }

    void sendSpin(short spinId, int charge) {
        Packet packet = new Packet((byte)5);
        try {
            packet.output().writeShort(spinId);
            packet.output().writeInt(charge);
        } catch (IOException e) {
        }

        send(packet);
    }

    /**
     * The choice made in a server-sent selection menu, with the menu's kind and payload.
     */
    void sendOption(byte kind, byte[] payload, int index) {
        Packet packet = new Packet((byte)4);
        try {
            packet.output().writeByte(kind);
            // The payload length goes before the bytes as a short, so the server can tell them
            // apart from the index that follows.
            packet.output().writeShort(payload.length);
            packet.output().write(payload);
            packet.output().writeInt(index);
        } catch (IOException e) {
        }

        send(packet);
    }

    /**
     * Yes to the server's request prompt.
     */
    void sendConfirm(int requestId) {
        Packet packet = new Packet((byte)8);
        try {
            packet.output().writeInt(requestId);
        } catch (IOException e) {
        }

        send(packet);
    }

    static void send(Packet packet) {
        ServerConnection.getInstance().send(packet);
        // Release drops the packet's buffers after sending, so from then on its payload() is
        // empty.
        packet.release();
    }
}
