package unnamed;

/**
 * One line of the ranking.
 */
final class RankEntry {
    String name;
    int score;
    int position;
}
