/*
 * Sends command 7 with the acting id, the target id and the slot id as three ints through
 * Requests.send. An IOException from the packet's output is ignored, and the packet is still sent.
 */
package unnamed;

import java.io.IOException;

final class UseRequests {
    private static UseRequests instance;

    static UseRequests getInstance() {
        if(instance == null) {
            instance = new UseRequests();
        }

        return instance;
    }

    void sendUse(int activeId, int targetId, int slotId) {
        Packet packet = new Packet((byte)7);
        try {
            packet.output().writeInt(activeId);
            packet.output().writeInt(targetId);
            packet.output().writeInt(slotId);
        } catch (IOException e) {
        }

        Requests.send(packet);
    }
}
