// Stand-in for the game server, which is not part of this project: java -Dserver.port=5555 stubs/GameServer.java
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.Arrays;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Listens on 127.0.0.1 only. One frame: byte command, short payload length, payload (big-endian).
 * Every packet received is printed and answered from its content; the one-word commands typed on
 * standard input push packets to the latest client.
 */
public class GameServer implements Runnable {
    static final String HELP = "commands: links menu match snow object move image result capture message rank data status"
            + " notice prompt spin spinother gem resume";
    /** '#' is wall tile 1, '.' open floor tile 80; mapData[0] is the width. */
    static final String[] MAP = {
        "################",
        "#..............#",
        "#..............#",
        "#..##.....#....#",
        "#..##.....#....#",
        "#.........#....#",
        "#..............#",
        "#.....####.....#",
        "#..............#",
        "#..#........#..#",
        "#..............#",
        "################"};
    static final int[] OTHER_IDS = {901, 902};
    static final String[] OTHER_NAMES = {"Ann", "Bob"};
    static final String[] ITEMS = {"Gem", "Ring", "Hat", "Key"};
    static final String[] MENU = {"Attack", "Defend", "Trade"};
    static final int MAX_HP = 80;
    static final int MAX_MANA = 30;
    static final Random RND = new Random();
    static final long STARTED = System.currentTimeMillis();

    static DataOutputStream client;
    static int nextId = 1;
    static int playerId = -1;
    static String playerName = "";
    /** Ids of maps, objects, spins, prompts, menus and notices. */
    static int counter;
    static int objectId = -1;
    static int objectX;
    static int objectY;
    static long matchStart = STARTED;
    static int score;
    static int hits;
    static int spins;

    /** Gem duel: board row-major (row * 8 + col); unit 0 is the local player, unit 1 the opponent. */
    static int[] board = new int[64];
    static int[] ids = new int[2];
    static int[] hp = new int[2];
    static int[] mana = new int[2];
    static int[] flags = new int[2];
    static int turn = -1;
    static int combo;
    static int winner = -1;
    static boolean extra;
    static boolean duel;

    private Socket socket;

    GameServer(Socket socket) {
        this.socket = socket;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.getInteger("server.port", 5555).intValue();
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        System.out.println("Game server stand-in listening on 127.0.0.1:" + port + "\n" + HELP);
        new Thread(new GameServer(null)).start();
        while (true) {
            Socket socket = server.accept();
            System.out.println("client connected " + socket.getRemoteSocketAddress());
            new Thread(new GameServer(socket)).start();
        }
    }

    /** Reads standard input without a socket, else the client's frames. */
    public void run() {
        try {
            if (this.socket == null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        command(line.trim());
                    } catch (IOException e) {
                        System.out.println("send failed: " + e);
                    }
                }
                return;
            }
            DataInputStream in = new DataInputStream(this.socket.getInputStream());
            synchronized (GameServer.class) {
                client = new DataOutputStream(this.socket.getOutputStream());
            }
            while (true) {
                int command = in.readByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                handle(command, new DataInputStream(new ByteArrayInputStream(payload)), payload);
            }
        } catch (IOException e) {
            System.out.println("connection ended: " + e);
        }
    }

    static Byte b(int value) {
        return Byte.valueOf((byte) value);
    }

    static Short s(int value) {
        return Short.valueOf((short) value);
    }

    /**
     * Sends one frame to the latest client. Fields: Byte, Short, Integer, Boolean, String (UTF),
     * byte[] (raw bytes) and Object[] (its fields in turn).
     */
    static synchronized void send(int command, Object... fields) throws IOException {
        if (client == null) {
            System.out.println("no client connected");
            return;
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        write(new DataOutputStream(payload), fields);
        client.writeByte(command);
        client.writeShort(payload.size());
        payload.writeTo(client);
        client.flush();
        System.out.println("-> " + command + " (" + payload.size() + " bytes)");
    }

    static void write(DataOutputStream out, Object[] fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            Object field = fields[i];
            if (field instanceof Byte) {
                out.writeByte(((Byte) field).byteValue());
            } else if (field instanceof Short) {
                out.writeShort(((Short) field).shortValue());
            } else if (field instanceof Integer) {
                out.writeInt(((Integer) field).intValue());
            } else if (field instanceof Boolean) {
                out.writeBoolean(((Boolean) field).booleanValue());
            } else if (field instanceof String) {
                out.writeUTF((String) field);
            } else if (field instanceof byte[]) {
                out.write((byte[]) field);
            } else {
                write(out, (Object[]) field);
            }
        }
    }

    static void log(int command, String text) {
        System.out.println("<- " + command + " " + text);
    }

    /** Prints what arrived and answers with a notice (77) naming it. */
    static void answer(int command, String text) throws IOException {
        log(command, text);
        send(77, text);
    }

    static String nameOf(int id) {
        if (id == playerId) {
            return playerName;
        }
        return id == OTHER_IDS[0] ? OTHER_NAMES[0] : id == OTHER_IDS[1] ? OTHER_NAMES[1] : "unknown";
    }

    static void handle(int command, DataInputStream in, byte[] payload) throws IOException {
        switch (command) {
            case 1:
                playerName = in.readUTF();
                playerId = nextId++;
                log(command, "LOGIN name " + playerName);
                send(1, playerId, playerName, 100, 0, 5);
                send(2, b(2), b(1), "Strike", 11, b(4), "Lock on", 12);
                match(0, 1, false);
                break;
            case 3:
                int target = in.readInt();
                answer(command, "Link target " + target + " (" + nameOf(target) + ")");
                break;
            case 4:
                int kind = in.readByte();
                byte[] data = new byte[in.readShort()];
                in.readFully(data);
                int index = in.readInt();
                answer(command, "Option kind " + kind + ", payload " + Arrays.toString(data) + ", index " + index + " ("
                        + (index >= 0 && index < MENU.length ? MENU[index] : "?") + ")");
                break;
            case 5:
                int spinId = in.readShort();
                int charge = in.readInt();
                log(command, "SPIN id " + spinId + " charge " + charge);
                spins++;
                spinResult(playerId, charge, charge);
                break;
            case 7:
                int active = in.readInt();
                target = in.readInt();
                int slot = in.readInt();
                log(command, "USE active " + active + " target " + target + " slot " + slot);
                hits++;
                score += 5 + (slot % 10) * 2;
                send(7, target, slot, 5 + (slot % 10) * 2);
                break;
            case 8:
                answer(command, "Request " + in.readInt() + " confirmed");
                break;
            case 21:
                answer(command, "Items: slots " + payload[0] + " and " + payload[1] + ", counts "
                        + Arrays.toString(Arrays.copyOfRange(payload, 2, payload.length)));
                break;
            case 65:
                answer(command, "Quad " + Arrays.toString(payload));
                break;
            case 49:
                answer(command, "Pair " + Arrays.toString(payload));
                break;
            case 60:
                gem(in);
                break;
            default:
                log(command, "unknown, payload " + Arrays.toString(payload));
        }
    }

    /** -65: type, map id, map (width, then tiles), weather, win positions, players (readList). */
    static void match(int type, int weather, boolean wins) throws IOException {
        int width = MAP[0].length();
        byte[] map = new byte[1 + width * MAP.length];
        map[0] = (byte) width;
        for (int i = 1; i < map.length; i++) {
            map[i] = (byte) (MAP[(i - 1) / width].charAt((i - 1) % width) == '#' ? 1 : 80);
        }
        Object[] positions = wins ? new Object[] {s(1), b(14), b(1), b(0), s(2), b(1), b(10), b(1)} : new Object[0];
        send(-65, b(type), ++counter, s(map.length), map, b(weather), s(positions.length / 4), positions, s(3),
                new Object[] {playerId, playerName, b(2), b(2), b(0)},
                new Object[] {OTHER_IDS[0], OTHER_NAMES[0], b(7), b(2), b(0)},
                new Object[] {OTHER_IDS[1], OTHER_NAMES[1], b(11), b(9), b(0)});
        matchStart = System.currentTimeMillis();
    }

    /** 6: three rewards from the charge: an item, then two of money, xp and alt currency. */
    static void spinResult(int id, int offset, int charge) throws IOException {
        Object[] rewards = new Object[3];
        rewards[0] = new Object[] {b(1), charge % 4, 0, 0, 0, ITEMS[charge % 4]};
        int n = 1;
        for (int type = 2; type <= 4; type++) {
            if (type - 2 != charge % 3) {
                rewards[n++] = new Object[] {b(type), 0, type == 2 ? charge * 2 : 0, type == 3 ? charge : 0,
                    type == 4 ? charge / 10 + 1 : 0, type == 2 ? "Money" : type == 3 ? "XP" : "Gems"};
            }
        }
        send(6, id, offset, b(3), rewards);
    }

    static boolean isFloor(int x, int y) {
        return MAP[y].charAt(x) == '.';
    }

    static void command(String word) throws IOException {
        switch (word) {
            case "links":
                send(3, b(3), OTHER_IDS[0], "", "", "",
                        -1, "http://127.0.0.1/", "", "",
                        -1, "", "5555" + playerId, "JOIN " + playerName);
                break;
            case "menu":
                send(4, "Choose", b(MENU.length), MENU, 0, b(1), s(2), s(++counter));
                break;
            case "match":
                match(10, 2, true);
                break;
            case "snow":
                match(0, 0, false);
                break;
            case "object":
                objectId = ++counter;
                do {
                    objectX = RND.nextInt(MAP[0].length());
                    objectY = RND.nextInt(MAP.length);
                } while (!isFloor(objectX, objectY));
                send(-74, s(objectId), b(objectX), b(objectY));
                break;
            case "move":
                // One tile to a free side, tried from a random one.
                if (objectId < 0) {
                    System.out.println("no object yet: type object first");
                }
                int side = RND.nextInt(4);
                for (int i = 0; i < 4 && objectId >= 0; i++) {
                    int dx = (side + i) % 4 == 0 ? 1 : (side + i) % 4 == 2 ? -1 : 0;
                    int dy = (side + i) % 4 == 1 ? 1 : (side + i) % 4 == 3 ? -1 : 0;
                    if (isFloor(objectX + dx, objectY + dy)) {
                        objectX += dx;
                        objectY += dy;
                        send(-66, s(objectId), b(objectX), b(objectY));
                        break;
                    }
                }
                break;
            case "image":
                BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(Color.HSBtoRGB(++counter * 0.17f, 0.8f, 0.9f)));
                g.fillOval(2, 2, 20, 20);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(-73, s(Math.max(objectId, 1)), png.size(), png.toByteArray());
                break;
            case "result":
                send(-67, b(0), s(playerId), b(winner == playerId ? 1 : 0));
                break;
            case "capture":
                counter++;
                send(-67, b(1), s(3), playerId, b(counter % 3), OTHER_IDS[0], b((counter + 1) % 3), OTHER_IDS[1],
                        b((counter + 2) % 3));
                break;
            case "message":
                send(-46, s(OTHER_IDS[0]), "Hi " + playerName + ", you have " + score + " points");
                break;
            case "rank":
                // Positions by score: the player's score is the damage of its hits.
                int above = (score < 30 ? 1 : 0) + (score < 20 ? 1 : 0);
                send(-43, s(3), playerName, score, 1 + above, OTHER_NAMES[0], 30, above == 0 ? 2 : 1, OTHER_NAMES[1], 20,
                        above == 2 ? 2 : 3);
                break;
            case "data":
                send(51, (int) Math.max(0, 300 - (System.currentTimeMillis() - matchStart) / 1000), hits, spins);
                break;
            case "status":
                send(76, "Online: 3 players, server up " + (System.currentTimeMillis() - STARTED) / 1000 + " s");
                break;
            case "notice":
                send(77, "Notice " + ++counter + " for " + playerName);
                break;
            case "prompt":
                send(-75, 500 + ++counter);
                break;
            case "spin":
                send(5, s(++counter));
                break;
            case "spinother":
                counter++;
                spinResult(OTHER_IDS[counter % 2], 0, 3 * (1 + RND.nextInt(60)));
                break;
            case "gem":
                startDuel();
                break;
            case "resume":
                send(14, turn, tiles());
                break;
            default:
                System.out.println(HELP);
        }
    }

    static byte[] tiles() {
        byte[] tiles = new byte[64];
        for (int i = 0; i < 64; i++) {
            tiles[i] = (byte) board[i];
        }
        return tiles;
    }

    /** 10: both units, first turn the local player's, 30 seconds a turn, a board with no line and a move. */
    static void startDuel() throws IOException {
        ids[0] = playerId;
        ids[1] = OTHER_IDS[0];
        hp = new int[] {MAX_HP, MAX_HP};
        mana = new int[2];
        flags = new int[2];
        winner = -1;
        extra = false;
        combo = 0;
        turn = playerId;
        duel = true;
        newBoard();
        send(10, b(2), playerId, playerName, MAX_HP, MAX_HP, 0, MAX_MANA, ids[1], nameOf(ids[1]), MAX_HP, MAX_HP, 0,
                MAX_MANA, turn, s(30), tiles());
    }

    static void newBoard() {
        do {
            for (int i = 0; i < 64; i++) {
                do {
                    board[i] = RND.nextInt(6);
                } while ((i % 8 >= 2 && board[i] == board[i - 1] && board[i] == board[i - 2])
                        || (i >= 16 && board[i] == board[i - 8] && board[i] == board[i - 16]));
            }
        } while (findSwap() < 0);
    }

    /** Marks every cell of a row or column run of 3 or more equal tiles. */
    static boolean[] lines() {
        boolean[] marked = new boolean[64];
        for (int i = 0; i < 64; i++) {
            if (i % 8 < 6 && board[i] == board[i + 1] && board[i] == board[i + 2]) {
                marked[i] = marked[i + 1] = marked[i + 2] = true;
            }
            if (i < 48 && board[i] == board[i + 8] && board[i] == board[i + 16]) {
                marked[i] = marked[i + 8] = marked[i + 16] = true;
            }
        }
        return marked;
    }

    /** The marked cell indices, as bytes. */
    static byte[] cells(boolean[] marked) {
        ByteArrayOutputStream cells = new ByteArrayOutputStream();
        for (int i = 0; i < 64; i++) {
            if (marked[i]) {
                cells.write(i);
            }
        }
        return cells.toByteArray();
    }

    /** Longest row or column run of equal tiles lying wholly in the marked cells. */
    static int longestRun(boolean[] marked) {
        int best = 0;
        for (int i = 0; i < 64; i++) {
            int n = 0;
            while (i % 8 + n < 8 && marked[i + n] && board[i + n] == board[i]) {
                n++;
            }
            int m = 0;
            while (i + 8 * m < 64 && marked[i + 8 * m] && board[i + 8 * m] == board[i]) {
                m++;
            }
            best = Math.max(best, Math.max(n, m));
        }
        return best;
    }

    static void swap(int a, int b) {
        int tile = board[a];
        board[a] = board[b];
        board[b] = tile;
    }

    /** A neighbour swap that makes a line, as a * 64 + b, or -1; the search starts at a random cell. */
    static int findSwap() {
        int start = RND.nextInt(64);
        for (int k = 0; k < 128; k++) {
            int a = (start + k / 2) % 64;
            int d = k % 2 == 0 ? 1 : 8;
            if ((d == 1 && a % 8 == 7) || a + d >= 64) {
                continue;
            }
            swap(a, a + d);
            boolean line = cells(lines()).length > 0;
            swap(a, a + d);
            if (line) {
                return a * 64 + a + d;
            }
        }
        return -1;
    }

    /** 60: 49 ends the local turn, 1 a b asks for a swap, 2 n cells reports the cells the client matched. */
    static void gem(DataInputStream in) throws IOException {
        while (in.available() > 0) {
            int sub = in.readByte();
            if (sub == 49) {
                log(60, "GEM end turn");
                endTurn();
            } else if (sub == 1) {
                int a = in.readByte();
                int b = in.readByte();
                log(60, "GEM swap " + a + " " + b);
                swap(a, b);
                combo = 0;
                turn = playerId;
                send(11, playerId, b(a), b(b));
            } else if (sub == 2) {
                boolean[] cleared = new boolean[64];
                for (int n = in.readUnsignedByte(); n > 0; n--) {
                    cleared[in.readByte()] = true;
                }
                log(60, "GEM board, matched cells " + Arrays.toString(cells(cleared)));
                if (!Arrays.equals(cleared, lines())) {
                    System.out.println("   the server's lines are " + Arrays.toString(cells(lines())));
                }
                if (duel && winner == -1) {
                    result(cleared, 0);
                }
            } else {
                log(60, "GEM unknown sub " + sub);
                return;
            }
        }
    }

    /** The local side passed: an extra turn gives it the next turn, otherwise the opponent plays. */
    static void endTurn() throws IOException {
        if (!duel || winner != -1) {
            return;
        }
        combo = 0;
        if (extra && turn == playerId) {
            extra = false;
            send(12, playerId);
            return;
        }
        do {
            extra = false;
            combo = 0;
            turn = ids[1];
            send(12, ids[1]);
            pause(400);
            int move = findSwap();
            if (move < 0) {
                // Neither side has a move on this board: deal a new one.
                newBoard();
                turn = playerId;
                send(14, turn, tiles());
                send(12, playerId);
                return;
            }
            swap(move / 64, move % 64);
            send(11, ids[1], b(move / 64), b(move % 64));
            pause(700);
            boolean[] cleared = lines();
            while (cells(cleared).length > 0 && winner == -1) {
                result(cleared, 1);
                pause(900);
                cleared = lines();
            }
            if (winner != -1) {
                return;
            }
        } while (extra);
        turn = playerId;
        send(12, playerId);
    }

    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 13: clears the cells, collapses each column (new random tiles in its top rows) and scores the
     * cleared gems: tile 2 damages the opponent (doubled, spending all mana, when the mover's mana is
     * full), 3 gives mana, 4 heals, 1 adds a flag (+1 damage a gem); a run of 4+ gives an extra turn.
     */
    static void result(boolean[] cleared, int mover) throws IOException {
        int other = 1 - mover;
        int[] kinds = new int[6];
        for (int i = 0; i < 64; i++) {
            kinds[board[i]] += cleared[i] ? 1 : 0;
        }
        boolean longLine = longestRun(cleared) >= 4;
        ByteArrayOutputStream changes = new ByteArrayOutputStream();
        for (int col = 0; col < 8; col++) {
            int dest = 7;
            for (int row = 7; row >= 0; row--) {
                if (!cleared[row * 8 + col]) {
                    board[dest-- * 8 + col] = board[row * 8 + col];
                }
            }
            for (; dest >= 0; dest--) {
                board[dest * 8 + col] = RND.nextInt(6);
                changes.write(dest * 8 + col);
                changes.write(board[dest * 8 + col]);
            }
        }
        int damage = kinds[2] * (4 + flags[mover]);
        boolean power = damage > 0 && mana[mover] >= MAX_MANA;
        int newMana = Math.min(MAX_MANA, (power ? 0 : mana[mover]) + kinds[3] * 3);
        damage = Math.min(hp[other], power ? 2 * damage : damage);
        int heal = Math.min(MAX_HP - hp[mover], kinds[4] * 2);
        int manaChange = newMana - mana[mover];
        hp[other] -= damage;
        hp[mover] += heal;
        mana[mover] = newMana;
        flags[mover] = Math.min(99, flags[mover] + kinds[1]);
        if (hp[other] == 0) {
            winner = ids[mover];
        }
        extra |= longLine;
        String messages = (longLine ? "Extra turn\n" : "") + (power ? "Power hit\n" : "")
                + (winner != -1 ? nameOf(winner) + " wins\n" : "");
        String[] texts = messages.length() == 0 ? new String[0] : messages.split("\n");
        send(13, b(cells(cleared).length), cells(cleared), b(changes.size() / 2), changes.toByteArray(), b(++combo),
                b(texts.length), texts, b(2), ids[mover], heal, manaChange, 0, b(flags[mover]), mana[mover] >= MAX_MANA,
                ids[other], -damage, 0, damage, b(flags[other]), mana[other] >= MAX_MANA, longLine, winner);
        System.out.println("   hp " + hp[0] + "/" + hp[1] + " mana " + mana[0] + "/" + mana[1] + " flags " + flags[0] + "/"
                + flags[1] + " combo " + combo + (longLine ? " extra turn" : "") + " winner " + winner);
    }
}
