package unnamed;

final class Constants {
    static String selectLabel = "Select";
    static String skipLabel = "Skip";
    static String leaveLabel = "Leave";
    /**
     * The scene whose pack holds the duel's images.
     */
    static final int SCENE_GAME = 0;
}
