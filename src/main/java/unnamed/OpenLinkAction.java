/*
 * Follows a link in priority order. A targetId other than -1 is sent as a request and keys are
 * reset; otherwise a non-empty url is opened; otherwise the SMS number and text are sent.
 */
package unnamed;

import main.GameCanvas;
import main.GameMidlet;

final class OpenLinkAction implements Action {
    private final Link link;

    OpenLinkAction(World owner, Link link) {
        this.link = link;
    }

    public final void run() {
        if(this.link.targetId != -1) {
            Requests.getInstance().sendLinkTarget(this.link.targetId);
            GameCanvas.resetKeys();
        } else if(this.link.url != null && !this.link.url.equals("")) {
            GameMidlet.openUrl(this.link.url);
        } else {
            GameMidlet.sendSms(this.link.smsNumber, this.link.smsText);
        }

    }
}
