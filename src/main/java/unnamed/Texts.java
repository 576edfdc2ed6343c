/*
 * Holds user-facing strings in non-final static fields, which the login form and the world menu
 * read each time they are built. linkText ends with a space because the world menu appends the
 * link's number to it, so the first link reads Link 1.
 */
package unnamed;

final class Texts {
    static String requestPrompt = "Accept the request?";
    static String extraOptionText = "More...";
    static String spinImagesPack = "spin";
    static String startText = "Start";
    static String spinningText = "Spinning";
    static String collectText = "Collect";
    static String currencyUnit = " gold";
    static String altCurrencyUnit = " gems";
    static String loginTitle = "Login";
    static String nameLabel = "Name";
    static String okText = "OK";
    static String emptyName = "Please enter a name.";
    static String noServer = "The server cannot be reached.";
    static String connectionLost = "The connection was lost.";
    static String menuText = "Menu";
    static String linkText = "Link ";
    static String combatText = "Combat";
    static String exitText = "Exit";
    static String backText = "Back to world";
    static String logoutText = "Logout";
    static String selectText = "Select";
    static String closeText = "Close";
    static String resultText = "Result: ";
    static String rankingText = "Ranking";
}
