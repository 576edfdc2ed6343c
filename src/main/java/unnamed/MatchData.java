package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Time left and the two scores of the running match, as the server last sent them. secondsLeft is
 * -1 until the first data of a match arrives.
 */
final class MatchData {
    static int secondsLeft = -1;
    static int scoreA;
    static int scoreB;

    static void reset() {
        secondsLeft = -1;
        scoreA = scoreB = 0;
    }

    static void read(Packet packet) throws IOException {
        DataInputStream in = packet.input();
        secondsLeft = in.readInt();
        scoreA = in.readInt();
        scoreB = in.readInt();
    }
}
