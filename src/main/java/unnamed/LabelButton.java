/*
 * A menu command that keeps its text and action but draws its content through its Skill, always
 * with arguments 0 and 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class LabelButton extends MenuCommand {
    private final Skill visual;

    LabelButton(CombatPanel owner, String text, Action action, Skill visual) {
        super(text, action);
        this.visual = visual;
    }

    public final void drawContent(Graphics graphics, int x, int y) {
        this.visual.draw(graphics, x, y, 0, 3);
    }
}
