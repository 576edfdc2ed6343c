/*
 * Builds small outgoing packets through a lazily created singleton and hands them to the shared
 * server connection. Each method creates a packet with its own command byte (21, 65 or 49), writes
 * its bytes in argument order, sends it, and releases it only after send returns. A write
 * exception is swallowed, so the packet is still sent with whatever was written before the
 * failure.
 */
package unnamed;

import java.util.Vector;

public final class PacketSender {
    private ServerConnection connection = ServerConnection.getInstance();
    private static PacketSender instance;

    public static PacketSender getInstance() {
        if(instance == null) {
            instance = new PacketSender();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Writes slotA, slotB, then one changeCount byte per item in list order, zeroing each count
     * once it is written. An empty list sends just the two slot bytes.
     */
    public final void sendItemUpdates(Vector itemList, byte slotA, byte slotB) {
        Packet packet = new Packet((byte)21);

        try {
            packet.output().writeByte(slotA);
            packet.output().writeByte(slotB);
            if(itemList.size() > 0) {
                for(int i = 0; i < itemList.size(); ++i) {
                    InventoryItem item = (InventoryItem)itemList.elementAt(i);
                    packet.output().writeByte(item.changeCount);
                    item.changeCount = 0;
                }
            }
        } catch (Exception e) {
        }

        this.connection.send(packet);
        packet.release();
    }

    public final void sendQuad(byte first, byte second, byte third, byte fourth) {
        Packet packet = new Packet((byte)65);

        try {
            packet.output().writeByte(first);
            packet.output().writeByte(second);
            packet.output().writeByte(third);
            packet.output().writeByte(fourth);
        } catch (Exception e) {
        }

        this.connection.send(packet);
        packet.release();
    }

    public final void sendPair(byte first, byte second) {
        Packet packet = new Packet((byte)49);

        try {
            packet.output().writeByte(first);
            packet.output().writeByte(second);
        } catch (Exception e) {
        }

        this.connection.send(packet);
        packet.release();
    }
}
