/*
 * Decodes server packets for the match screen and related handlers. register() installs the single
 * shared instance as the network listener. handlePacket switches on the command byte, reads that
 * command's fields in a fixed order and passes them to the MatchScreen singleton, a dialog,
 * MatchData or Network. Commands not listed are ignored. Any exception, such as input running out
 * mid-packet, is caught and printed, and the rest of that packet is abandoned.
 */
package unnamed;

import java.util.Vector;

import main.GameCanvas;

public final class ServerMessageHandler extends MessageHandlerBase implements PacketListener {
    private static ServerMessageHandler instance = new ServerMessageHandler();

    public static void register() {
        Network.getInstance().listener = instance;
    }

    public final void handlePacket(Packet packet) {
        try {
            short id;
            int count;
            byte type;
            PlayerCharacter target;
            RankEntry[] ranks;
            MapObject pos;
            MatchScreen screen;
            byte flags;
            Vector captures;
            switch(packet.command) {
                // An int is read and carried by the ConfirmRequestAction that the confirmation
                // prompt runs.
                case -75:
                    count = packet.input().readInt();
                    GameCanvas.dialog.show(Texts.requestPrompt, new ConfirmRequestAction(this, count), 0);
                    break;
                case -74:
                    pos = new MapObject();
                    pos.objectId = packet.input().readShort();
                    // Each coordinate arrives as one byte and is multiplied by 24, so bytes 3 and
                    // 5 give position (72, 120).
                    pos.posX = 24 * packet.input().readByte();
                    pos.posY = 24 * packet.input().readByte();
                    screen = MatchScreen.getInstance();
                    screen.addObject(pos);
                    break;
                case -73:
                    id = packet.input().readShort();
                    int length = packet.input().readInt();
                    // The declared length is checked against the bytes still available before
                    // anything is allocated. A negative or oversized length ends the command
                    // without reading the image.
                    if(length < 0 || length > packet.input().available()) {
                        break;
                    }

                    byte[] image = new byte[length];
                    packet.input().read(image);
                    screen = MatchScreen.getInstance();
                    screen.setImage(image, id);
                    break;
                case -67:
                    // These are defaults for the fields the chosen branch does not read. A nonzero
                    // type fills captures and leaves id 0 and flags -1; type 0 reads id and flags
                    // and leaves captures null.
                    flags = -1;
                    id = 0;
                    captures = null;
                    type = packet.input().readByte();
                    if(type != 0) {
                        captures = new Vector();
                        short numCaptures = packet.input().readShort();

                        for(int pos2 = 0; pos2 < numCaptures; ++pos2) {
                            // Each capture is a PlayerCharacter holding only an int itemId and a
                            // byte status.
                            target = new PlayerCharacter();
                            target.itemId = packet.input().readInt();
                            target.status = packet.input().readByte();
                            captures.addElement(target);
                        }
                    } else {
                        id = packet.input().readShort();
                        flags = packet.input().readByte();
                    }

                    screen = MatchScreen.getInstance();
                    screen.showResult(type, flags, id, captures);
                    break;
                case -66:
                    pos = new MapObject();
                    pos.objectId = packet.input().readShort();
                    // Tile coordinates, scaled like command -74.
                    pos.posX = 24 * packet.input().readByte();
                    pos.posY = 24 * packet.input().readByte();
                    screen = MatchScreen.getInstance();
                    screen.moveObject(pos);
                    break;
                case -65:
                    type = packet.input().readByte();
                    int mapId = packet.input().readInt();
                    ranks = null;
                    count = packet.input().readShort();
                    // Map data arrives as count single bytes, each widened into the short array. A
                    // negative count throws here, and the catch drops the packet.
                    short[] mapData = new short[count];

                    for(int i = 0; i < count; ++i) {
                        mapData[i] = packet.input().readByte();
                    }

                    byte weatherId = packet.input().readByte();
                    Vector winPosition = new Vector();
                    short winnerCount = packet.input().readShort();

                    for(int i = 0; i < winnerCount; ++i) {
                        MapObject winner;
                        (winner = new MapObject()).objectId = packet.input().readShort();
                        winner.posX = packet.input().readByte() * 24;
                        winner.posY = packet.input().readByte() * 24;
                        winner.kind = packet.input().readByte();
                        winPosition.addElement(winner);
                    }

                    Vector vector = Network.readList(packet);
                    // MatchData is reset only after every field has been read, and the screen then
                    // starts with the decoded values.
                    MatchData.reset();
                    screen = MatchScreen.getInstance();
                    screen.start(type, mapId, mapData, weatherId, winPosition, vector);
                    break;
                case -46:
                    id = packet.input().readShort();
                    String msg = packet.input().readUTF();
                    screen = MatchScreen.getInstance();
                    screen.showMessage(id, msg);
                    break;
                case -43:
                    // A short count comes first; each entry is a UTF name, an int score and an int
                    // position.
                    count = packet.input().readShort();
                    ranks = new RankEntry[count];

                    for(int i = 0; i < count; ++i) {
                        ranks[i] = new RankEntry();
                        ranks[i].name = packet.input().readUTF();
                        ranks[i].score = packet.input().readInt();
                        ranks[i].position = packet.input().readInt();
                    }

                    screen = MatchScreen.getInstance();
                    screen.showRanking(ranks);
                    break;
                case 51:
                    // Commands 51, 76 and 77 leave all decoding to the called methods.
                    MatchData.read(packet);
                    break;
                case 76:
                    Network.handleStatus(packet);
                    break;
                case 77:
                    Network.handleNotice(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
