/*
 * When a world selection exists, uses the slot's skill on it by sending activeId, the selection's
 * itemId and the slot id. A kind-4 skill first switches combat mode to 4, locks the selection as
 * target and stamps the lock time.
 */
package unnamed;

import main.GameCanvas;

final class SelectTargetAction implements Action {
    private CombatPanel owner;
    private final Skill target;
    private final SkillSlot info;

    SelectTargetAction(CombatPanel owner, Skill target, SkillSlot info) {
        this.owner = owner;
        this.target = target;
        this.info = info;
    }

    public final void run() {
        if(World.selected != null) {
            if(this.target.kind == 4) {
                CombatPanel.setMode(this.owner, (byte)4, this.info.id);
                this.owner.lockedTarget = (TargetInfo)World.selected;
                this.owner.lockedTarget.locked = true;
                this.owner.lockedTarget.lockTime = GameCanvas.currentTime();
            }

            UseRequests.getInstance().sendUse(CombatPanel.activeId, ((MovableActor)World.selected).itemId, this.info.id);
        }

    }
}
