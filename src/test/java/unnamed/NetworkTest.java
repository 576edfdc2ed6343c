/*
 * Checks the login flow and the packets that cross the connection. login() writes a name into
 * Session.instance's field and fires its command action. Boot.read returns what the client sent,
 * and Boot.push delivers a reply to it. The tests cover refusal of an empty name, a full login
 * answer, PacketSender's byte layouts and the return to login after a lost connection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import main.GameCanvas;
import main.GameMidlet;

public class NetworkTest {
    @BeforeClass
    public static void boot() {
        Boot.start();
    }

    private static void login(String name) {
        Session.instance.name.setString(name);
        Session.instance.commandAction(null, null);
    }

    @Test
    public void theMidletStartsWithTheLogin() {
        assertTrue(Boot.started instanceof Form);
        assertEquals(Texts.loginTitle, Boot.started.getTitle());
    }

    @Test
    public void emptyNameIsRefusedAndTheLoginStays() {
        Session.showLogin();
        // A name of spaces only is refused: after 300 ms the message reads Texts.emptyName and the
        // login form is still current.
        login("  ");
        Boot.pause(300);
        assertEquals(Texts.emptyName, Session.instance.message.getText());
        assertSame(Session.instance.form, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    @Test
    public void loginRoundTripShowsTheWorld() throws Exception {
        Boot.serve();
        Session.showLogin();
        login("Ann");
        Packet sent = Boot.read();
        // Command 1 carries only the name, as UTF.
        assertEquals(1, sent.command);
        assertEquals("Ann", sent.input().readUTF());
        // Reply 1: int id 42, the UTF name, then ints 100, 7 and 3; 42 becomes the configured
        // player id and 100 the first currency.
        Packet answer = new Packet((byte)1);
        answer.output().writeInt(42);
        answer.output().writeUTF("Ann");
        answer.output().writeInt(100);
        answer.output().writeInt(7);
        answer.output().writeInt(3);
        Boot.push(answer);
        assertEquals(42, GameMidlet.config.playerId);
        assertEquals(100, GameMidlet.player.currencies[0]);
        assertSame(World.getInstance(), GameCanvas.screen);
        assertSame(GameCanvas.instance, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    @Test
    public void packetSenderWritesItsPacketsAsWritten() throws Exception {
        Boot.serve();
        Vector items = new Vector();
        for(int i = 3; i <= 4; ++i) {
            InventoryItem item = new InventoryItem();
            item.changeCount = (byte)i;
            items.addElement(item);
        }

        // Three calls queue three packets, read back in the same order.
        PacketSender.getInstance().sendItemUpdates(items, (byte)1, (byte)2);
        PacketSender.getInstance().sendQuad((byte)5, (byte)6, (byte)7, (byte)8);
        PacketSender.getInstance().sendPair((byte)9, (byte)10);
        Packet packet = Boot.read();
        assertEquals(21, packet.command);
        // Command 21: the two bytes given to sendItemUpdates, then each item's changeCount (3 and
        // 4); the second item's count reads 0 afterwards.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, read(packet, 4));
        assertEquals(0, ((InventoryItem)items.elementAt(1)).changeCount);
        packet = Boot.read();
        assertEquals(65, packet.command);
        assertArrayEquals(new byte[]{5, 6, 7, 8}, read(packet, 4));
        packet = Boot.read();
        assertEquals(49, packet.command);
        assertArrayEquals(new byte[]{9, 10}, read(packet, 2));
    }

    @Test
    public void aLostConnectionShowsTheLoginWithAMessage() throws Exception {
        Boot.serve();
        // Dropping the connection returns to the login form with Texts.connectionLost.
        Boot.drop();
        assertEquals(Texts.connectionLost, Session.instance.message.getText());
        assertSame(Session.instance.form, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    /**
     * Reads exactly length bytes and asserts that input() then reports none left.
     */
    private static byte[] read(Packet packet, int length) throws Exception {
        byte[] bytes = new byte[length];
        packet.input().readFully(bytes);
        assertEquals(0, packet.input().available());
        return bytes;
    }
}
