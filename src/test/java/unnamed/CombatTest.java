/*
 * Drives the combat panel in a world with two players and checks what it sends and how it reacts
 * to a hit packet. Before each test, world() resets the shared statics: the World map,
 * CombatPanel.activeId and the panel's lockedTarget. It then pushes a two-skill list and calls
 * Boot.world, so every test starts from the same state. Tests choose a skill with use() and read
 * the outgoing packet with assertUse, or push a command 7 packet and step the canvas until its
 * effect leaves Effect.effects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.GameCanvas;

public class CombatTest {
    private final PlayerCharacter me = new PlayerCharacter();
    private final PlayerCharacter other = new PlayerCharacter();
    /**
     * Taken from CombatPanel.getInstance(); world() clears its lockedTarget so a lock made in one
     * test cannot carry into the next.
     */
    private final CombatPanel panel = CombatPanel.getInstance();

    @BeforeClass
    public static void boot() {
        Boot.start();
    }

    /**
     * Players 1 (local) and 2 on open floor; the server sends Strike (kind 1, slot 11) and Lock on
     * (kind 4, slot 12).
     */
    @Before
    public void world() throws Exception {
        Boot.serve();
        // The first value is the row width, so the nine tiles form a 3 by 3 grid.
        World.setMap(new short[]{3, 80, 80, 80, 80, 80, 80, 80, 80, 80});
        // itemId is the id the packets use: assertUse expects 1 as the acting player and 2 as the
        // target, and the hit packet below names 2.
        this.me.itemId = 1;
        this.me.setPosition(12, 12);
        this.other.itemId = 2;
        this.other.setPosition(60, 60);
        // Matches me's itemId, so skills are used as player 1.
        CombatPanel.activeId = 1;
        this.panel.lockedTarget = null;
        // Command 2 payload: a count byte, then per skill a kind byte, a UTF name and an int slot;
        // Lock on, second in the list, is therefore reached with use(1).
        Packet skills = new Packet((byte)2);
        skills.output().writeByte(2);
        skills.output().writeByte(1);
        skills.output().writeUTF("Strike");
        skills.output().writeInt(11);
        skills.output().writeByte(4);
        skills.output().writeUTF("Lock on");
        skills.output().writeInt(12);
        Boot.push(skills);
        Boot.world(this.me, this.other);
    }

    /**
     * Opens the combat panel from the world's menu and chooses the skill at index.
     */
    private static void use(int index) {
        Boot.press(10);
        Boot.press(5);
        // Each extra step moves one entry down, so index 0 is the first skill in the pushed list.
        for(int i = 0; i < index; ++i) {
            Boot.press(8);
        }

        Boot.press(5);
    }

    private static void assertUse(int slotId) throws Exception {
        Packet sent = Boot.read();
        // Command 7 carries three ints in order: the acting player's id, the target's id and the
        // chosen skill's slot.
        assertEquals(7, sent.command);
        assertEquals(1, sent.input().readInt());
        assertEquals(2, sent.input().readInt());
        assertEquals(slotId, sent.input().readInt());
    }

    @Test
    public void noTargetSendsNothing() throws Exception {
        // With nothing selected, choosing a skill must send no packet and lock nothing.
        World.selected = null;
        use(1);
        assertTrue(Boot.silent());
        assertNull(this.panel.lockedTarget);
    }

    @Test
    public void kind4LocksTheTargetThenUsesIt() throws Exception {
        World.selected = this.other;
        // Index 1 is Lock on (kind 4, slot 12): the use is still sent, and the panel also stores
        // the target, marks it locked with a positive lockTime and records mode 4 and slot 12.
        use(1);
        assertUse(12);
        assertSame(this.other, this.panel.lockedTarget);
        assertTrue(this.other.locked);
        assertTrue(this.other.lockTime > 0);
        assertEquals(4, this.panel.mode);
        assertEquals(12, this.panel.modeSlot);
    }

    @Test
    public void anotherKindIsUsedWithoutLock() throws Exception {
        World.selected = this.other;
        // Index 0 is Strike (kind 1): it is sent with slot 11 but leaves lockedTarget null and the
        // target unlocked.
        use(0);
        assertUse(11);
        assertNull(this.panel.lockedTarget);
        assertFalse(this.other.locked);
    }

    @Test
    public void aHitDropsParticlesThatStopAtTheGroundLine() throws Exception {
        // Three ints: target id 2, slot 11 and 5.
        Packet hit = new Packet((byte)7);
        hit.output().writeInt(2);
        hit.output().writeInt(11);
        hit.output().writeInt(5);
        Boot.push(hit);
        CombatPanel.Hit effect = null;
        // Keeps the last CombatPanel.Hit found in the effect list.
        for(int i = 0; i < Effect.effects.size(); ++i) {
            if(Effect.effects.elementAt(i) instanceof CombatPanel.Hit) {
                effect = (CombatPanel.Hit)Effect.effects.elementAt(i);
            }
        }

        assertEquals(8, effect.particles.size());
        assertNotNull(this.other.animation);
        // Up to 40 frames, stopping as soon as the hit has left the effect list.
        for(int i = 0; i < 40 && Effect.effects.contains(effect); ++i) {
            GameCanvas.step();
        }

        assertFalse(Effect.effects.contains(effect));
        // Each of the eight particles must end at rest with groundY 60, the target's posY, and a
        // posY from 60 up to but not including 68; its entry in effect.effects must be gone too.
        for(int i = 0; i < 8; ++i) {
            Particle particle = (Particle)effect.particles.elementAt(i);
            assertEquals(0, particle.speed);
            assertEquals(60, particle.groundY);
            assertTrue(particle.posY >= 60 && particle.posY < 68);
            assertFalse(Effect.effects.contains(effect.effects.elementAt(i)));
        }

        // The target's animation is cleared once the hit ends.
        assertNull(this.other.animation);
    }
}
