package unnamed;

import java.util.Vector;

import main.GameCanvas;

/**
 * The local player's skills, opened from the world's menu: one picture button per skill, which
 * uses the skill on the selected player. A hit from the server drops particles from the target's
 * head to its ground line and sets the effect over its head.
 */
final class CombatPanel implements Action {
    private static CombatPanel instance;
    /**
     * The local player's id, set at login.
     */
    static int activeId;
    TargetInfo lockedTarget;
    byte mode;
    int modeSlot;
    private Vector skills = new Vector();
    private Vector slots = new Vector();

    static CombatPanel getInstance() {
        if(instance == null) {
            instance = new CombatPanel();
        }

        return instance;
    }

    /**
     * Records the mode a skill puts the panel in and that skill's slot id.
     */
    static void setMode(CombatPanel panel, byte mode, int slotId) {
        panel.mode = mode;
        panel.modeSlot = slotId;
    }

    /**
     * The skills and their slots, in the same order.
     */
    void setSkills(Vector skills, Vector slots) {
        this.skills = skills;
        this.slots = slots;
    }

    public final void run() {
        Vector items = new Vector();
        for(int i = 0; i < this.skills.size(); ++i) {
            Skill skill = (Skill)this.skills.elementAt(i);
            items.addElement(new PictureButton(this, skill.name, new SelectTargetAction(this, skill, (SkillSlot)this.slots.elementAt(i)), skill));
        }

        GameCanvas.popupMenu.show(items, 0);
    }

    /**
     * ParticleEffect draws at its position times Config.scale, so positions are in those units.
     * The particles start at the head, some thrown up first, and drift sideways as they fall to
     * the ground line (the target's posY). Slot and damage do not change the look.
     */
    void onHit(int targetId, int slotId, int damage) {
        PlayerCharacter target = World.findPlayer(targetId);
        Hit hit = new Hit();
        for(int i = 0; i < 8; ++i) {
            Particle particle = new Particle((target.posX + Rand.range(-6, 6)) / Config.scale, (target.posY - target.height) / Config.scale);
            particle.groundY = target.posY / Config.scale;
            particle.speed = -Rand.nextInt(4);
            particle.sideSpeed = Rand.range(-1, 1);
            particle.horizontal = particle.vertical = 2 * Config.scale;
            hit.particles.addElement(particle);
            hit.effects.addElement(new ParticleEffect(this, particle));
        }

        target.animation = new Animation(15);
    }

    /**
     * A ParticleEffect never halts itself: this halts a hit's effects, then itself, once all its
     * particles have rested on the ground line for 8 frames. It is made before those effects, so
     * Effect.updateAll steps it after them and halting them skips nothing.
     */
    static final class Hit extends Effect {
        final Vector effects = new Vector();
        final Vector particles = new Vector();
        private int rest;

        void step() {
            for(int i = 0; i < this.particles.size(); ++i) {
                Particle particle = (Particle)this.particles.elementAt(i);
                if(particle.speed != 0 || particle.posY < particle.groundY) {
                    return;
                }
            }

            if(++this.rest == 8) {
                for(int i = 0; i < this.effects.size(); ++i) {
                    ((Effect)this.effects.elementAt(i)).halt();
                }

                this.halt();
            }
        }
    }
}
