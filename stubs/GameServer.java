// Stand-in for the game server, which is not part of this project: run with java -Dserver.port=5555 stubs/GameServer.java
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Listens on 127.0.0.1 only. One frame: byte command, short payload length, payload (big-endian).
 * Every received packet is printed; each answer is computed from the request. The latest client is
 * the target of the commands typed on standard input.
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
    /** Ids for objects, spins, prompts, menus and notices. */
    static int counter;
    static int objectId = -1;
    static int objectX;
    static int objectY;
    static long matchStart = System.currentTimeMillis();
    static int score;
    static int hits;
    static int spins;
    static int lastWinner = -1;

    /** Gem duel: board row-major (row * 8 + col), unit 0 the local player, unit 1 the opponent. */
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

    /** A frame being filled; send() writes it to the current client. */
    static final class Frame extends DataOutputStream {
        final int command;

        Frame(int command) {
            super(new ByteArrayOutputStream());
            this.command = command;
        }

        void send() throws IOException {
            GameServer.send(this.command, ((ByteArrayOutputStream) this.out).toByteArray());
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.getInteger("server.port", 5555).intValue();
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        System.out.println("Game server stand-in listening on 127.0.0.1:" + port);
        System.out.println(HELP);
        new Thread(new GameServer(null)).start();
        while (true) {
            Socket socket = server.accept();
            System.out.println("client connected " + socket.getRemoteSocketAddress());
            new Thread(new GameServer(socket)).start();
        }
    }

    public void run() {
        if (this.socket == null) {
            readCommands();
            return;
        }
        try {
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
            System.out.println("client gone: " + e);
        }
    }

    static synchronized void send(int command, byte[] payload) throws IOException {
        if (client == null) {
            System.out.println("no client connected");
            return;
        }
        client.writeByte(command);
        client.writeShort(payload.length);
        client.write(payload);
        client.flush();
        System.out.println("-> " + command + " (" + payload.length + " bytes)");
    }

    static void log(int command, String text) {
        System.out.println("<- " + command + " " + text);
    }

    static void notice(String text) throws IOException {
        Frame f = new Frame(77);
        f.writeUTF(text);
        f.send();
    }

    static String nameOf(int id) {
        if (id == playerId) {
            return playerName;
        }
        for (int i = 0; i < OTHER_IDS.length; i++) {
            if (OTHER_IDS[i] == id) {
                return OTHER_NAMES[i];
            }
        }
        return "unknown";
    }

    static void handle(int command, DataInputStream in, byte[] payload) throws IOException {
        switch (command) {
            case 1: {
                String name = in.readUTF();
                log(command, "LOGIN name=" + name);
                login(name);
                break;
            }
            case 3: {
                int target = in.readInt();
                log(command, "LINK_TARGET id=" + target);
                notice("Link to player " + target + " (" + nameOf(target) + ")");
                break;
            }
            case 4: {
                int kind = in.readByte();
                byte[] data = new byte[in.readShort()];
                in.readFully(data);
                int index = in.readInt();
                log(command, "OPTION_CHOICE kind=" + kind + " payload=" + Arrays.toString(data) + " index=" + index);
                String item = index >= 0 && index < MENU.length ? MENU[index] : "?";
                notice("Option kind " + kind + ", index " + index + " (" + item + ")");
                break;
            }
            case 5: {
                int spinId = in.readShort();
                int charge = in.readInt();
                log(command, "SPIN spinId=" + spinId + " charge=" + charge);
                spins++;
                spinResult(playerId, charge, charge);
                break;
            }
            case 7: {
                int active = in.readInt();
                int target = in.readInt();
                int slot = in.readInt();
                log(command, "USE active=" + active + " target=" + target + " slot=" + slot);
                int damage = 5 + (slot % 10) * 2;
                hits++;
                score += damage;
                Frame f = new Frame(7);
                f.writeInt(target);
                f.writeInt(slot);
                f.writeInt(damage);
                f.send();
                break;
            }
            case 8: {
                int request = in.readInt();
                log(command, "CONFIRM request=" + request);
                notice("Request " + request + " confirmed");
                break;
            }
            case 21:
                log(command, "ITEMS slotA=" + payload[0] + " slotB=" + payload[1] + " counts="
                        + Arrays.toString(Arrays.copyOfRange(payload, 2, payload.length)));
                notice("Items: slots " + payload[0] + " and " + payload[1] + ", " + (payload.length - 2) + " counts "
                        + Arrays.toString(Arrays.copyOfRange(payload, 2, payload.length)));
                break;
            case 65:
                log(command, "QUAD " + Arrays.toString(payload));
                notice("Quad " + Arrays.toString(payload));
                break;
            case 49:
                log(command, "PAIR " + Arrays.toString(payload));
                notice("Pair " + Arrays.toString(payload));
                break;
            case 60:
                gem(in);
                break;
            default:
                log(command, "unknown, payload " + Arrays.toString(payload));
        }
    }

    static void login(String name) throws IOException {
        playerId = nextId++;
        playerName = name;
        Frame f = new Frame(1);
        f.writeInt(playerId);
        f.writeUTF(name);
        f.writeInt(100);
        f.writeInt(0);
        f.writeInt(5);
        f.send();
        f = new Frame(2);
        f.writeByte(2);
        f.writeByte(1);
        f.writeUTF("Strike");
        f.writeInt(11);
        f.writeByte(4);
        f.writeUTF("Lock on");
        f.writeInt(12);
        f.send();
        match(0, 1, false);
    }

    /** -65: type, map id, map (width, then tiles), weather, win positions, players. */
    static void match(int type, int weather, boolean wins) throws IOException {
        int width = MAP[0].length();
        Frame f = new Frame(-65);
        f.writeByte(type);
        f.writeInt(++counter);
        f.writeShort(1 + width * MAP.length);
        f.writeByte(width);
        for (int y = 0; y < MAP.length; y++) {
            for (int x = 0; x < width; x++) {
                f.writeByte(MAP[y].charAt(x) == '#' ? 1 : 80);
            }
        }
        f.writeByte(weather);
        f.writeShort(wins ? 2 : 0);
        if (wins) {
            f.writeShort(1);
            f.writeByte(14);
            f.writeByte(1);
            f.writeByte(0);
            f.writeShort(2);
            f.writeByte(1);
            f.writeByte(10);
            f.writeByte(1);
        }
        f.writeShort(3);
        player(f, playerId, playerName, 2, 2);
        player(f, OTHER_IDS[0], OTHER_NAMES[0], 7, 2);
        player(f, OTHER_IDS[1], OTHER_NAMES[1], 11, 9);
        f.send();
        matchStart = System.currentTimeMillis();
    }

    static void player(Frame f, int id, String name, int tileX, int tileY) throws IOException {
        f.writeInt(id);
        f.writeUTF(name);
        f.writeByte(tileX);
        f.writeByte(tileY);
        f.writeByte(0);
    }

    /** 6: three rewards from the charge: an item, then two of money, xp and alt currency. */
    static void spinResult(int id, int offset, int charge) throws IOException {
        Frame f = new Frame(6);
        f.writeInt(id);
        f.writeInt(offset);
        f.writeByte(3);
        reward(f, 1, charge % 4, 0, 0, 0, ITEMS[charge % 4]);
        for (int type = 2; type <= 4; type++) {
            if (type - 2 != charge % 3) {
                reward(f, type, 0, type == 2 ? charge * 2 : 0, type == 3 ? charge : 0, type == 4 ? charge / 10 + 1 : 0,
                        type == 2 ? "Money" : type == 3 ? "XP" : "Gems");
            }
        }
        f.send();
    }

    static void reward(Frame f, int type, int itemId, int money, int xp, int alt, String label) throws IOException {
        f.writeByte(type);
        f.writeInt(itemId);
        f.writeInt(money);
        f.writeInt(xp);
        f.writeInt(alt);
        f.writeUTF(label);
    }

    static boolean isFloor(int x, int y) {
        return y >= 0 && y < MAP.length && x >= 0 && x < MAP[0].length() && MAP[y].charAt(x) == '.';
    }

    /** -73 picture: a small PNG drawn here, its colour changing with each call. */
    static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(counter * 0.17f, 0.8f, 0.9f)));
        g.fillOval(2, 2, 20, 20);
        g.setColor(Color.BLACK);
        g.drawOval(2, 2, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    void readCommands() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    try {
                        command(line.trim());
                    } catch (IOException e) {
                        System.out.println("send failed: " + e);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("stdin closed: " + e);
        }
    }

    static void command(String word) throws IOException {
        Frame f;
        switch (word) {
            case "links":
                f = new Frame(3);
                f.writeByte(3);
                link(f, OTHER_IDS[0], "", "", "");
                link(f, -1, "http://127.0.0.1:" + Integer.getInteger("server.port", 5555) + "/", "", "");
                link(f, -1, "", "5555" + playerId, "JOIN " + playerName);
                f.send();
                break;
            case "menu":
                f = new Frame(4);
                f.writeUTF("Choose");
                f.writeByte(MENU.length);
                for (int i = 0; i < MENU.length; i++) {
                    f.writeUTF(MENU[i]);
                }
                f.writeInt(0);
                f.writeByte(1);
                f.writeShort(2);
                f.writeShort(++counter);
                f.send();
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
                    objectX = 1 + RND.nextInt(MAP[0].length() - 2);
                    objectY = 1 + RND.nextInt(MAP.length - 2);
                } while (!isFloor(objectX, objectY));
                objectFrame(-74);
                break;
            case "move":
                if (objectId < 0) {
                    System.out.println("no object yet: type object first");
                    break;
                }
                int[] steps = {1, 0, 0, 1, -1, 0, 0, -1};
                int start = 2 * RND.nextInt(4);
                for (int i = 0; i < 4; i++) {
                    int dx = steps[(start + 2 * i) % 8];
                    int dy = steps[(start + 2 * i + 1) % 8];
                    if (isFloor(objectX + dx, objectY + dy)) {
                        objectX += dx;
                        objectY += dy;
                        break;
                    }
                }
                objectFrame(-66);
                break;
            case "image":
                counter++;
                byte[] png = png();
                f = new Frame(-73);
                f.writeShort(objectId < 0 ? 1 : objectId);
                f.writeInt(png.length);
                f.write(png);
                f.send();
                break;
            case "result":
                f = new Frame(-67);
                f.writeByte(0);
                f.writeShort(playerId);
                f.writeByte(lastWinner == playerId ? 1 : 0);
                f.send();
                break;
            case "capture":
                counter++;
                f = new Frame(-67);
                f.writeByte(1);
                f.writeShort(3);
                f.writeInt(playerId);
                f.writeByte(counter % 3);
                for (int i = 0; i < 2; i++) {
                    f.writeInt(OTHER_IDS[i]);
                    f.writeByte((counter + i + 1) % 3);
                }
                f.send();
                break;
            case "message":
                f = new Frame(-46);
                f.writeShort(OTHER_IDS[0]);
                f.writeUTF("Hi " + playerName + ", you have " + score + " points");
                f.send();
                break;
            case "rank":
                int[] scores = {score, 30, 20};
                String[] names = {playerName, OTHER_NAMES[0], OTHER_NAMES[1]};
                f = new Frame(-43);
                f.writeShort(3);
                for (int i = 0; i < 3; i++) {
                    int position = 1;
                    for (int j = 0; j < 3; j++) {
                        if (scores[j] > scores[i] || (scores[j] == scores[i] && j < i)) {
                            position++;
                        }
                    }
                    f.writeUTF(names[i]);
                    f.writeInt(scores[i]);
                    f.writeInt(position);
                }
                f.send();
                break;
            case "data":
                f = new Frame(51);
                f.writeInt((int) Math.max(0, 300 - (System.currentTimeMillis() - matchStart) / 1000));
                f.writeInt(hits);
                f.writeInt(spins);
                f.send();
                break;
            case "status":
                f = new Frame(76);
                f.writeUTF("Online: 3 players, server up " + (System.currentTimeMillis() - STARTED) / 1000 + " s");
                f.send();
                break;
            case "notice":
                notice("Notice " + (++counter) + " for " + playerName);
                break;
            case "prompt":
                f = new Frame(-75);
                f.writeInt(500 + ++counter);
                f.send();
                break;
            case "spin":
                f = new Frame(5);
                f.writeShort(++counter);
                f.send();
                break;
            case "spinother":
                counter++;
                spinResult(OTHER_IDS[counter % 2], 0, 3 * (1 + RND.nextInt(60)));
                break;
            case "gem":
                startDuel();
                break;
            case "resume":
                f = new Frame(14);
                f.writeInt(turn);
                writeBoard(f);
                f.send();
                break;
            default:
                System.out.println(HELP);
        }
    }

    static void link(Frame f, int target, String url, String number, String text) throws IOException {
        f.writeInt(target);
        f.writeUTF(url);
        f.writeUTF(number);
        f.writeUTF(text);
    }

    static void objectFrame(int command) throws IOException {
        Frame f = new Frame(command);
        f.writeShort(objectId);
        f.writeByte(objectX);
        f.writeByte(objectY);
        f.send();
    }

    static void writeBoard(Frame f) throws IOException {
        for (int i = 0; i < 64; i++) {
            f.writeByte(board[i]);
        }
    }

    /** 10: both units, first turn the local player, 30 seconds a turn, a board with no line and a move. */
    static void startDuel() throws IOException {
        ids[0] = playerId;
        ids[1] = OTHER_IDS[0];
        for (int i = 0; i < 2; i++) {
            hp[i] = MAX_HP;
            mana[i] = 0;
            flags[i] = 0;
        }
        winner = -1;
        extra = false;
        combo = 0;
        turn = playerId;
        duel = true;
        newBoard();
        Frame f = new Frame(10);
        f.writeByte(2);
        for (int i = 0; i < 2; i++) {
            f.writeInt(ids[i]);
            f.writeUTF(nameOf(ids[i]));
            f.writeInt(hp[i]);
            f.writeInt(MAX_HP);
            f.writeInt(mana[i]);
            f.writeInt(MAX_MANA);
        }
        f.writeInt(turn);
        f.writeShort(30);
        writeBoard(f);
        f.send();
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

    /** Marks every cell in a row or column run of 3 or more equal tiles. */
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

    static String cells(boolean[] marked) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 64; i++) {
            if (marked[i]) {
                text.append(' ').append(i);
            }
        }
        return text.toString();
    }

    static int count(boolean[] marked) {
        int n = 0;
        for (int i = 0; i < 64; i++) {
            n += marked[i] ? 1 : 0;
        }
        return n;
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
        for (int k = 0; k < 64; k++) {
            int a = (start + k) % 64;
            for (int d = 1; d <= 8; d += 7) {
                if ((d == 1 && a % 8 == 7) || a + d >= 64) {
                    continue;
                }
                swap(a, a + d);
                boolean line = count(lines()) > 0;
                swap(a, a + d);
                if (line) {
                    return a * 64 + a + d;
                }
            }
        }
        return -1;
    }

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
                if (count(lines()) == 0) {
                    System.out.println("   (no line on the server board after this swap)");
                }
                turnFrame(11, playerId, a, b);
            } else if (sub == 2) {
                int n = in.readUnsignedByte();
                boolean[] cleared = new boolean[64];
                for (int i = 0; i < n; i++) {
                    cleared[in.readByte()] = true;
                }
                log(60, "GEM board, matched cells" + cells(cleared));
                if (!Arrays.equals(cleared, lines())) {
                    System.out.println("   (the server's lines are" + cells(lines()) + ")");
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

    static void turnFrame(int command, int id, int a, int b) throws IOException {
        Frame f = new Frame(command);
        f.writeInt(id);
        if (command == 11) {
            f.writeByte(a);
            f.writeByte(b);
        }
        f.send();
    }

    /** The local side passed: an extra turn gives it the next turn, otherwise the opponent plays. */
    static void endTurn() throws IOException {
        if (!duel || winner != -1) {
            return;
        }
        combo = 0;
        if (extra && turn == playerId) {
            extra = false;
            turnFrame(12, playerId, 0, 0);
            return;
        }
        do {
            extra = false;
            combo = 0;
            turn = ids[1];
            turnFrame(12, ids[1], 0, 0);
            pause(400);
            int move = findSwap();
            if (move < 0) {
                // Neither side has a move on this board: deal a new one.
                newBoard();
                turn = playerId;
                Frame f = new Frame(14);
                f.writeInt(turn);
                writeBoard(f);
                f.send();
                turnFrame(12, playerId, 0, 0);
                return;
            }
            swap(move / 64, move % 64);
            turnFrame(11, ids[1], move / 64, move % 64);
            pause(700);
            boolean[] cleared = lines();
            while (count(cleared) > 0 && winner == -1) {
                result(cleared, 1);
                pause(900);
                cleared = lines();
            }
            if (winner != -1) {
                return;
            }
        } while (extra);
        turn = playerId;
        turnFrame(12, playerId, 0, 0);
    }

    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 13: clears the cells, collapses each column (new random tiles in its top rows) and applies the
     * cleared gems: tile 2 damages the opponent (doubled, spending all mana, when the mover's mana is
     * full), 3 gives mana, 4 heals, 1 adds flags (+1 damage a gem); a run of 4+ gives an extra turn.
     */
    static void result(boolean[] cleared, int mover) throws IOException {
        int other = 1 - mover;
        int[] kinds = new int[6];
        Frame f = new Frame(13);
        f.writeByte(count(cleared));
        for (int i = 0; i < 64; i++) {
            if (cleared[i]) {
                f.writeByte(i);
                kinds[board[i]]++;
            }
        }
        boolean longLine = longestRun(cleared) >= 4;
        int[] changes = new int[64];
        int m = 0;
        for (int col = 0; col < 8; col++) {
            int dest = 7;
            for (int row = 7; row >= 0; row--) {
                if (!cleared[row * 8 + col]) {
                    board[dest-- * 8 + col] = board[row * 8 + col];
                }
            }
            for (; dest >= 0; dest--) {
                board[dest * 8 + col] = RND.nextInt(6);
                changes[m++] = dest * 8 + col;
            }
        }
        f.writeByte(m);
        for (int i = 0; i < m; i++) {
            f.writeByte(changes[i]);
            f.writeByte(board[changes[i]]);
        }
        f.writeByte(++combo);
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
            lastWinner = winner;
        }
        extra |= longLine;
        String[] messages = {longLine ? "Extra turn" : null, power ? "Power hit" : null,
            winner != -1 ? nameOf(winner) + " wins" : null};
        int k = 0;
        for (int i = 0; i < 3; i++) {
            k += messages[i] != null ? 1 : 0;
        }
        f.writeByte(k);
        for (int i = 0; i < 3; i++) {
            if (messages[i] != null) {
                f.writeUTF(messages[i]);
            }
        }
        f.writeByte(2);
        unit(f, mover, heal, manaChange, 0);
        unit(f, other, -damage, 0, damage);
        f.writeBoolean(longLine);
        f.writeInt(winner);
        f.send();
        System.out.println("   hp " + hp[0] + "/" + hp[1] + " mana " + mana[0] + "/" + mana[1] + " flags " + flags[0] + "/"
                + flags[1] + " combo " + combo + (longLine ? " extra turn" : "") + " winner " + winner);
    }

    static void unit(Frame f, int index, int damagePending, int manaPending, int attackPower) throws IOException {
        f.writeInt(ids[index]);
        f.writeInt(damagePending);
        f.writeInt(manaPending);
        f.writeInt(attackPower);
        f.writeByte(flags[index]);
        f.writeBoolean(mana[index] >= MAX_MANA);
    }
}
