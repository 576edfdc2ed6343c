package unnamed;

/**
 * A link the server sent: a target id (-1 for none), else a URL, else an SMS number and text.
 */
final class Link {
    int targetId = -1;
    String url;
    String smsNumber;
    String smsText;
}
