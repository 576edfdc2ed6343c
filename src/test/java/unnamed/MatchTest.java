/*
 * Feeds hand-built packets straight to Network.getInstance().handle and checks MatchScreen, the
 * World statics and GameCanvas. Before each test, register() sets up ServerMessageHandler and
 * loads the same -65 match with weather 2. Every test therefore starts on the 3 by 2 map with
 * player 5 present. send() replaces the shared packet field and handle() delivers it, so a test
 * writes the whole payload between the two calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.GameCanvas;

public class MatchTest {
    /**
     * Held for the whole class; only the match loaded before each test resets what the screen
     * shows.
     */
    private static MatchScreen match = MatchScreen.getInstance();

    @BeforeClass
    public static void boot() {
        Boot.start();
    }

    @Before
    public void register() throws Exception {
        // Registered again before each test, ahead of the first packet.
        ServerMessageHandler.register();
        start(2);
    }

    /**
     * A 3 by 2 map with one wall, a win position at tile 2,1 and player 5 "Bo" at tile 1,0.
     */
    private static void start(int weather) throws Exception {
        DataOutputStream out = send(-65);
        out.writeByte(10);
        out.writeInt(1);
        // Short 7 is the length of the seven map bytes that follow: width 3 and six tiles.
        out.writeShort(7);
        out.write(new byte[]{3, 80, 80, 80, 80, 0, 80});
        out.writeByte(weather);
        out.write(new byte[]{0, 1, 0, 1, 2, 1, 0, 0, 1});
        out.writeInt(5);
        out.writeUTF("Bo");
        out.write(new byte[]{1, 0, 0});
        handle();
    }

    /**
     * Shared by send() and handle(); each send() starts a new packet under the given command.
     */
    private static Packet packet;

    private static DataOutputStream send(int command) {
        packet = new Packet((byte)command);
        return packet.output();
    }

    private static void handle() {
        Network.getInstance().handle(packet);
    }

    @Test
    public void startLoadsTheMatchAndOtherWeatherEndsTheOld() throws Exception {
        assertEquals(10, World.mode);
        // tileAt takes pixels: (0, 24) falls in tile 0,1 and (24, 24) in tile 1,1, the 0 among the
        // map bytes.
        assertEquals(80, World.tileAt(0, 24));
        assertEquals(0, World.tileAt(24, 24));
        // Player 5 at tile 1,0 gives posX 36 and win tile 2 gives posX 48, both matching 24-pixel
        // tiles.
        assertEquals(36, World.findPlayer(5).posX);
        assertEquals(48, ((MapObject)match.winPositions.elementAt(0)).posX);
        assertEquals(-1, MatchData.secondsLeft);
        assertSame(World.getInstance(), GameCanvas.screen);
        WeatherEffect leaves = match.weather;
        // Loading the match again with the same weather keeps the same WeatherEffect; weather 0
        // marks it finishing and adds a new one.
        start(2);
        assertSame(leaves, match.weather);
        start(0);
        assertTrue(leaves.finishing);
        assertTrue(Effect.effects.contains(match.weather));
        // Up to 5000 updates, stopping once the finishing effect has removed itself.
        for(int i = 0; i < 5000 && Effect.effects.contains(leaves); ++i) {
            leaves.update();
        }
        assertFalse(Effect.effects.contains(leaves));
        // A weather 1 effect must not stay in the effect list after weather 0 is loaded.
        start(1);
        WeatherEffect none = match.weather;
        start(0);
        assertFalse(Effect.effects.contains(none));
    }

    @Test
    public void objectsAppearMoveByTileAndTakeTheirPicture() throws Exception {
        // -74: object id 7 as a short and tile 2,3, placed at pixels 48, 72.
        DataOutputStream out = send(-74);
        out.writeShort(7);
        out.write(new byte[]{2, 3});
        handle();
        MapObject object = (MapObject)match.objects.lastElement();
        assertEquals(48, object.posX);
        assertEquals(72, object.posY);
        // -66 moves object 7 to tile 4,1, which is pixels 96, 24.
        out = send(-66);
        out.writeShort(7);
        out.write(new byte[]{4, 1});
        handle();
        assertEquals(96, object.posX);
        assertEquals(24, object.posY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        // -73: the object id, the PNG's byte length, then its bytes; a 3 by 2 image gives width 3.
        out = send(-73);
        out.writeShort(7);
        out.writeInt(png.size());
        out.write(png.toByteArray());
        handle();
        assertEquals(3, object.image.getWidth());
    }

    @Test
    public void resultCapturesMessageRankingAndDataAreShown() throws Exception {
        // Type 0 result: the short 5 names player 5, shown by name with the byte 1.
        DataOutputStream out = send(-67);
        out.writeByte(0);
        out.writeShort(5);
        out.writeByte(1);
        handle();
        assertEquals("Result: Bo 1", match.panel.elementAt(0));
        // Type 1: a short count, then an int id and a byte per entry; id 9 belongs to no loaded
        // player and is shown as its number.
        out = send(-67);
        out.writeByte(1);
        out.writeShort(2);
        out.writeInt(5);
        out.writeByte(2);
        out.writeInt(9);
        out.writeByte(0);
        handle();
        assertEquals("Bo: 2", match.panel.elementAt(1));
        assertEquals("9: 0", match.panel.elementAt(2));
        out = send(-46);
        out.writeShort(5);
        out.writeUTF("hi");
        handle();
        assertEquals("Bo: hi", match.message);
        // -43 ranking: a short count, then a UTF name and two ints; the entry replaces panel row 1
        // as "1. Bo 50".
        out = send(-43);
        out.writeShort(1);
        out.writeUTF("Bo");
        out.writeInt(50);
        out.writeInt(1);
        handle();
        assertEquals("1. Bo 50", match.panel.elementAt(1));
        // Command 51 carries three ints; the first becomes secondsLeft and the third scoreB.
        out = send(51);
        out.writeInt(75);
        out.writeInt(2);
        out.writeInt(3);
        handle();
        assertEquals(75, MatchData.secondsLeft);
        assertEquals(3, MatchData.scoreB);
        // No assertion: painting after all these packets only has to finish without an exception.
        match.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void promptYesSendsTheConfirmAndStatusAndNoticeShow() throws Exception {
        Boot.serve();
        // -75 with request id 77 shows the prompt; key 10 then answers it with command 8 holding
        // the same id.
        send(-75).writeInt(77);
        handle();
        assertEquals(Texts.requestPrompt, GameCanvas.dialog.text);
        GameCanvas.screen = null;
        GameCanvas.keyPressed[10] = true;
        GameCanvas.step();
        Packet confirm = Boot.read();
        assertEquals(8, confirm.command);
        assertEquals(77, confirm.input().readInt());
        // 76 sets the status text and 77 shows a notice; the notice is hidden again at the end.
        send(76).writeUTF("Ready");
        handle();
        assertEquals("Ready", GameCanvas.statusText);
        send(77).writeUTF("Note");
        handle();
        assertEquals("Note", GameCanvas.dialog.text);
        GameCanvas.dialog.visible = false;
    }

    @Test
    public void malformedPacketsAreDroppedAndTheListenerStays() throws Exception {
        // A -65 packet whose map length is -1 and whose data stops there: World.mode keeps the 10
        // of the earlier match.
        DataOutputStream out = send(-65);
        out.writeByte(3);
        out.writeInt(1);
        out.writeShort(-1);
        handle();
        assertEquals(10, World.mode);
        send(-74).writeInt(7 << 16); // object 7 at tile 0,0
        handle();
        // Image length 1000 with no bytes, then length 1 with one byte that is not a PNG: the
        // object keeps a null image.
        out = send(-73);
        out.writeShort(7);
        out.writeInt(1000);
        handle();
        out = send(-73);
        out.writeShort(7);
        out.writeInt(1);
        out.writeByte(1);
        handle();
        assertNull(((MapObject)match.objects.lastElement()).image);
        // A good message after the bad packets is still handled.
        send(-46).writeShort(5);
        packet.output().writeUTF("still");
        handle();
        assertEquals("Bo: still", match.message);
    }
}
