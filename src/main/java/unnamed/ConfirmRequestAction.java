package unnamed;

/**
 * Yes to the server's request prompt: sends the request id back.
 */
final class ConfirmRequestAction implements Action {
    private final int requestId;

    ConfirmRequestAction(ServerMessageHandler owner, int requestId) {
        this.requestId = requestId;
    }

    public void run() {
        Requests.getInstance().sendConfirm(this.requestId);
    }
}
