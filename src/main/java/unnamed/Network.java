/*
 * Decodes each received packet by its command byte. Commands 1 to 7 and 10 to 14 are read here
 * field by field, in the order the server wrote them, and passed to the player, combat panel,
 * world links, selection menu, spin wheel or gem board. Any other command goes to the listener, if
 * one is set. An exception while reading is printed and the rest of the packet is skipped, and
 * whatever was already assigned stays. readList, handleStatus and handleNotice are static readers
 * that other code calls with a packet.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import main.GameCanvas;
import main.GameMidlet;

/**
 * Handles the general commands and hands every other packet to the listener.
 */
final class Network {
    /**
     * Created on the first call to getInstance.
     */
    private static Network instance;
    PacketListener listener;

    static Network getInstance() {
        if(instance == null) {
            instance = new Network();
        }

        return instance;
    }

    void handle(Packet packet) {
        // Every field must be read in the server's order and width, because reading one too many
        // or too few bytes shifts every later field.
        try {
            DataInputStream in = packet.input();
            int count;
            Vector vector;
            switch(packet.command) {
                case 1:
                    // The local player's id also becomes the config's playerId and the combat
                    // panel's active id, and readList uses that id to reuse this object.
                    PlayerCharacter player = new PlayerCharacter();
                    player.itemId = in.readInt();
                    player.label = in.readUTF();
                    player.currencies[0] = in.readInt();
                    player.experience = in.readInt();
                    player.currencies[2] = in.readInt();
                    GameMidlet.player = player;
                    GameMidlet.config.playerId = CombatPanel.activeId = player.itemId;
                    World.getInstance().show();
                    break;
                case 2:
                    count = in.readByte();
                    vector = new Vector();
                    Vector slots = new Vector();
                    // Skills and slots are read in pairs, so index i in both vectors belongs to
                    // the same entry.
                    for(int i = 0; i < count; ++i) {
                        Skill skill = new Skill();
                        skill.kind = in.readByte();
                        skill.name = in.readUTF();
                        SkillSlot slot = new SkillSlot();
                        slot.id = in.readInt();
                        vector.addElement(skill);
                        slots.addElement(slot);
                    }

                    CombatPanel.getInstance().setSkills(vector, slots);
                    break;
                case 3:
                    count = in.readByte();
                    vector = new Vector();
                    for(int i = 0; i < count; ++i) {
                        // Each link arrives with all four fields, whichever of them applies.
                        Link link = new Link();
                        link.targetId = in.readInt();
                        link.url = in.readUTF();
                        link.smsNumber = in.readUTF();
                        link.smsText = in.readUTF();
                        vector.addElement(link);
                    }

                    // Replaces the world's links as a whole.
                    World.links = vector;
                    break;
                case 4:
                    String title = in.readUTF();
                    String[] items = new String[in.readByte()];
                    for(int i = 0; i < items.length; ++i) {
                        items[i] = in.readUTF();
                    }

                    int initial = in.readInt();
                    byte kind = in.readByte();
                    // kind and payload are not read here. They go to SelectionMenu.open, and
                    // through OptionChoiceAction they go back to the server with the chosen index.
                    byte[] payload = new byte[in.readShort()];
                    in.readFully(payload);
                    SelectionMenu.open(title, items, initial, kind, payload);
                    break;
                case 5:
                    SpinWheelScreen.getInstance().open(GameCanvas.screen, in.readShort());
                    break;
                case 6:
                    int id = in.readInt();
                    int offset = in.readInt();
                    count = in.readByte();
                    vector = new Vector();
                    // Each reward's six fields are read in this order before the list goes to
                    // startSpin with the id and offset.
                    for(int i = 0; i < count; ++i) {
                        Reward reward = new Reward();
                        reward.type = in.readByte();
                        reward.itemId = in.readInt();
                        reward.money = in.readInt();
                        reward.xp = in.readInt();
                        reward.altCurrency = in.readInt();
                        reward.label = in.readUTF();
                        vector.addElement(reward);
                    }

                    SpinWheelScreen.getInstance().startSpin(id, offset, vector);
                    break;
                case 7:
                    CombatPanel.getInstance().onHit(in.readInt(), in.readInt(), in.readInt());
                    break;
                case 10:
                    // The units are cleared first, and then unitCount is set from the packet and
                    // that many units are read, so the list and the count agree unless reading
                    // fails partway.
                    GameBase.units.removeAllElements();
                    GameBase.unitCount = in.readByte();
                    for(int i = 0; i < GameBase.unitCount; ++i) {
                        Unit unit = new Unit();
                        unit.itemId = in.readInt();
                        unit.label = in.readUTF();
                        unit.hp = in.readInt();
                        unit.maxHp = in.readInt();
                        unit.mana = in.readInt();
                        unit.maxMana = in.readInt();
                        GameBase.units.addElement(unit);
                    }

                    int turn = in.readInt();
                    // The seconds arrive as a short and are widened to int.
                    int seconds = in.readShort();
                    GemBoard.getInstance().startStage(turn, seconds, readBoard(in));
                    // The stage is set up before the board screen is shown.
                    GemBoard.getInstance().show();
                    break;
                case 11:
                    GemBoard.getInstance().onTurnChange(in.readInt(), in.readByte(), in.readByte());
                    break;
                case 12:
                    GemBoard.getInstance().beginTurn(in.readInt());
                    break;
                case 13:
                    // Cleared cells are single bytes, and each change is a pair of a cell byte and
                    // a tile byte.
                    byte[] cleared = new byte[in.readByte()];
                    in.readFully(cleared);
                    TileChange[] changes = new TileChange[in.readByte()];
                    for(int i = 0; i < changes.length; ++i) {
                        changes[i] = new TileChange();
                        changes[i].cell = in.readByte();
                        changes[i].tile = in.readByte();
                    }

                    byte combo = in.readByte();
                    vector = new Vector();
                    // The texts are counted down from a byte count, so a count of zero or below
                    // reads none.
                    for(count = in.readByte(); count > 0; --count) {
                        vector.addElement(in.readUTF());
                    }

                    for(count = in.readByte(); count > 0; --count) {
                        // damagePending and manaPending add up across packets, while attack power,
                        // flags and ready are overwritten.
                        Unit unit = GameBase.findUnit(in.readInt());
                        unit.damagePending += in.readInt();
                        unit.manaPending += in.readInt();
                        unit.attackPower = in.readInt();
                        unit.flags = in.readByte();
                        unit.ready = in.readBoolean();
                    }

                    // These two are set before applyResult runs, so they are in place when it
                    // does.
                    GemBoard.getInstance().extraTurn = in.readBoolean();
                    GemBoard.getInstance().winnerId = in.readInt();
                    GemBoard.getInstance().applyResult(cleared, changes, combo, vector);
                    break;
                case 14:
                    // Unlike command 10, this keeps the current unit list and only resets the turn
                    // and the board.
                    GemBoard.getInstance().resumeStage(in.readInt(), readBoard(in));
                    GemBoard.getInstance().show();
                    break;
                default:
                    // With no listener set, the packet is dropped.
                    if(this.listener != null) {
                        this.listener.handlePacket(packet);
                    }
            }
        } catch (Exception e) {
            // A short payload ends here through an EOFException from the reader.
            e.printStackTrace();
        }
    }

    /**
     * The board is eight rows of eight tile bytes, read row by row, 64 bytes in all.
     */
    private static byte[][] readBoard(DataInputStream in) throws IOException {
        byte[][] board = new byte[8][8];
        for(int i = 0; i < 8; ++i) {
            in.readFully(board[i]);
        }

        return board;
    }

    /**
     * Players of a match: id, name, tile position and status. The local player's entry is the
     * local player itself.
     */
    static Vector readList(Packet packet) throws IOException {
        DataInputStream in = packet.input();
        Vector players = new Vector();
        // The count is a short, and each entry is an id, a name, a column byte, a row byte and a
        // status byte.
        for(int count = in.readShort(); count > 0; --count) {
            int id = in.readInt();
            // When the id matches the config's playerId and a local player exists, that object is
            // reused, so its currencies and experience stay.
            PlayerCharacter player = id == GameMidlet.config.playerId && GameMidlet.player != null ? GameMidlet.player : new PlayerCharacter();
            player.itemId = id;
            player.label = in.readUTF();
            // The tile column and row become the pixel centre of a 24-pixel tile: tile (2, 3)
            // gives (60, 84).
            player.setPosition(in.readByte() * 24 + 12, in.readByte() * 24 + 12);
            player.status = in.readByte();
            players.addElement(player);
        }

        return players;
    }

    static void handleStatus(Packet packet) throws IOException {
        // Replaces the canvas's status line with the text in the packet.
        GameCanvas.statusText = packet.input().readUTF();
    }

    static void handleNotice(Packet packet) throws IOException {
        // Shows the notice text in the canvas dialog.
        GameCanvas.dialog.show(packet.input().readUTF(), null, 1);
    }
}
