/*
 * Receives the packets that Network.handle does not decode itself, through its listener field.
 */
package unnamed;

interface PacketListener {
    void handlePacket(Packet packet);
}
