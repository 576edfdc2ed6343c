/*
 * An abstract base whose subclasses take a packet through handlePacket.
 */
package unnamed;

abstract class MessageHandlerBase {
    public abstract void handlePacket(Packet packet);
}
