package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.GameCanvas;

public class SpinTest {
    private final PlayerCharacter me = new PlayerCharacter();
    private final PlayerCharacter other = new PlayerCharacter();
    private final SpinWheelScreen wheel = SpinWheelScreen.getInstance();

    @BeforeClass
    public static void boot() {
        Boot.start();
    }

    @Before
    public void world() throws Exception {
        this.me.itemId = 7;
        this.other.itemId = 8;
        Boot.world(this.me, this.other);
        Boot.serve();
    }

    /**
     * A key event as the device sends it: "keyPressed" or "keyReleased".
     */
    private static void key(String event, int keyCode) throws Exception {
        Method method = Canvas.class.getDeclaredMethod(event, int.class);
        method.setAccessible(true);
        method.invoke(GameCanvas.instance, keyCode);
    }

    private static void offer() throws Exception {
        Packet packet = new Packet((byte)5);
        packet.output().writeShort(9);
        Network.getInstance().handle(packet);
    }

    /**
     * Rewards given as type, amount pairs; the amount goes to the item id, money, xp or alt field
     * by type.
     */
    private static void result(int playerId, int[] rewards) throws Exception {
        Packet packet = new Packet((byte)6);
        DataOutputStream out = packet.output();
        out.writeInt(playerId);
        out.writeInt(0);
        out.writeByte(rewards.length / 2);
        for(int i = 0; i < rewards.length; i += 2) {
            out.writeByte(rewards[i]);
            for(int field = 1; field <= 4; ++field) {
                out.writeInt(field == rewards[i] ? rewards[i + 1] : 0);
            }
            out.writeUTF("R");
        }
        Network.getInstance().handle(packet);
    }

    /**
     * The wheel offered, started, charged for five frames with key 5 and released: the request sent.
     */
    private static Packet charge() throws Exception {
        offer();
        assertSame(SpinWheelScreen.getInstance(), GameCanvas.screen);
        Boot.press(10);
        key("keyPressed", Canvas.KEY_NUM5);
        for(int i = 0; i < 5; ++i) {
            GameCanvas.step();
        }
        key("keyReleased", Canvas.KEY_NUM5);
        GameCanvas.step();
        return Boot.read();
    }

    /**
     * Frames until Collect shows, then Collect with the left soft key (-6): no key was down when
     * the spin started.
     */
    private void collect() throws Exception {
        for(int i = 0; i < 600 && this.wheel.currentCommand.text != Texts.collectText; ++i) {
            GameCanvas.step();
            Boot.pause(10);
        }
        assertEquals(Texts.collectText, this.wheel.currentCommand.text);
        this.wheel.render(Image.createImage(240, 320).getGraphics());
        key("keyPressed", -6);
        GameCanvas.step();
        key("keyReleased", -6);
        assertSame(World.getInstance(), GameCanvas.screen);
    }

    @Test
    public void chargedSpinIsSentSpunRevealedAndCollected() throws Exception {
        Packet sent = charge();
        assertEquals(5, sent.command);
        assertEquals(9, sent.input().readShort());
        // Five held frames charge 90 -> 105, the release frame falls back to 102.
        assertEquals(12, sent.input().readInt());

        result(7, new int[]{2, 30, 3, 12, 4, 2});
        assertEquals(Texts.spinningText, this.wheel.currentCommand.text);
        collect();
        assertEquals(30, this.me.currencies[0]);
        assertEquals(12, this.me.experience);
        assertEquals(2, this.me.currencies[2]);
    }

    @Test
    public void aSingleRewardStillEndsInCollect() throws Exception {
        charge();
        result(7, new int[]{3, 12});
        collect();
        assertEquals(12, this.me.experience);
    }

    @Test
    public void holdingBeforeStartOrReleasingAtRestSendsNothing() throws Exception {
        offer();
        GameCanvas.keyHeld[5] = true;
        for(int i = 0; i < 5; ++i) {
            GameCanvas.step();
        }
        GameCanvas.keyHeld[5] = false;
        Boot.press(5);
        Boot.press(10);
        Boot.press(5);
        assertTrue(Boot.silent());
    }

    @Test
    public void anotherPlayersResultIsCreditedOverThatPlayer() throws Exception {
        // The item goes first: its icon is cut from the registry's sheet before the rest is credited.
        result(8, new int[]{1, 2, 2, 30, 3, 12});
        assertSame(World.getInstance(), GameCanvas.screen);
        assertEquals(30, this.other.currencies[0]);
        assertEquals(12, this.other.experience);
        assertEquals(0, this.me.currencies[0]);
    }
}
