/*
 * Exercises the world screen: walking against the map, cycling the selection with key 0, the
 * menu's exit entry, links and the option menu. hold() and choose() drive GameCanvas with held or
 * pressed keys. spy() wraps the emulator's Device and MicroEmulator in proxies that log vibrate
 * and platformRequest calls. This lets the links test compare one log of what each choice did.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import main.GameCanvas;
import main.GameMidlet;

public class WorldTest {
    /**
     * Filled by the spy proxies and compared as a whole in the links test.
     */
    private final Vector log = new Vector();
    private PlayerCharacter me = new PlayerCharacter();
    private PlayerCharacter other = new PlayerCharacter();

    @BeforeClass
    public static void boot() {
        Boot.start();
    }

    /**
     * A corridor at row 2 ends in a wall at column 2; the lane above it (row 1) is open.
     */
    @Before
    public void world() {
        // Width 5, four rows: the player's tile 1,2 is 80, tile 2,2 to its right is 0, and row 1
        // has 80 in columns 1 to 3.
        World.setMap(new short[]{5, 0, 0, 0, 0, 0, 0, 80, 80, 80, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0});
        this.me.setPosition(36, 60);
        // Mode 0 is the case in which the exit entry logs out.
        World.mode = 0;
        Boot.world(this.me, this.other);
    }

    /**
     * Keeps the key held for the given number of frames, then releases it.
     */
    private static void hold(int key, int frames) {
        GameCanvas.keyHeld[key] = true;
        for(int i = 0; i < frames; ++i) {
            GameCanvas.step();
        }

        GameCanvas.keyHeld[key] = false;
    }

    /**
     * Opens the world's menu unless a menu is open, and chooses its entry at index.
     */
    private static void choose(int index) {
        // Skips key 10 when a menu is already up, so the option menu opened by SelectionMenu.open
        // can be chosen from directly.
        if(!GameCanvas.popupMenu.visible) {
            Boot.press(10);
        }

        for(int i = 0; i < index; ++i) {
            Boot.press(8);
        }

        Boot.press(5);
    }

    private Object spy(final Class type, final Object target) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // platformRequest is logged and answered FALSE without reaching the target;
                // vibrate is logged and still passed on; any other call goes to the target
                // unchanged.
                if(method.getName().equals("platformRequest")) {
                    WorldTest.this.log.addElement(args[0]);
                    return Boolean.FALSE;
                } else if(method.getName().equals("vibrate")) {
                    WorldTest.this.log.addElement("vibrate " + args[0]);
                }

                return method.invoke(target, args);
            }
        });
    }

    @Test
    public void walksOpenFloorStopsAtWallsAndSlidesRoundTheCorner() {
        // Five frames of key 8 move the player down from posY 60 to 64 only.
        hold(8, 5);
        assertEquals(36, this.me.posX);
        assertEquals(64, this.me.posY);
        // Thirty frames of key 6 end at (88, 44), in tile 3,1 of the open row above, not in the
        // wall's column.
        hold(6, 30);
        assertEquals(88, this.me.posX);
        assertEquals(44, this.me.posY);
        // One more frame with no key held leaves posX at 88.
        GameCanvas.step();
        assertEquals(88, this.me.posX);
    }

    @Test
    public void keyZeroPicksTheNextOtherPlayer() {
        PlayerCharacter third = new PlayerCharacter();
        World.players.addElement(third);
        // Key 0 cycles through the other players only, wrapping from the third back to other.
        Boot.press(0);
        assertSame(this.other, World.selected);
        Boot.press(0);
        assertSame(third, World.selected);
        Boot.press(0);
        assertSame(this.other, World.selected);
    }

    @Test
    public void exitLogsOutInMode0AndShowsScreen9InMode10() {
        // In mode 10, entry 1 opens MenuScreens and key 5 goes back; in mode 0 the same entry
        // shows the login form after 300 ms.
        World.mode = 10;
        choose(1);
        assertSame(MenuScreens.getInstance(), GameCanvas.screen);
        Boot.press(5);
        assertSame(World.getInstance(), GameCanvas.screen);
        World.mode = 0;
        choose(1);
        Boot.pause(300);
        assertSame(Session.instance.form, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    @Test
    public void eachLinkVibratesThenDoesItsOwnThing() throws Exception {
        Boot.serve();
        // Three links: one with target 7, one with only a URL and one with an SMS number and text;
        // the last two have target -1.
        String[][] links = {{"7", "", "", ""}, {"-1", "http://x", "", ""}, {"-1", "", "123", "hi"}};
        for(int i = 0; i < 3; ++i) {
            Link link = new Link();
            link.targetId = Integer.parseInt(links[i][0]);
            link.url = links[i][1];
            link.smsNumber = links[i][2];
            link.smsText = links[i][3];
            World.links.addElement(link);
        }

        Device device = DeviceFactory.getDevice();
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // The spies stand in only for the three choices; finally puts the real device and emulator
        // back even if a choice throws.
        DeviceFactory.setDevice((Device)this.spy(Device.class, device));
        MIDletBridge.setMicroEmulator((MicroEmulator)this.spy(MicroEmulator.class, emulator));
        try {
            for(int i = 0; i < 3; ++i) {
                choose(i);
            }
        } finally {
            DeviceFactory.setDevice(device);
            MIDletBridge.setMicroEmulator(emulator);
        }

        // Only the targeted link sends a packet, command 3 with id 7; the log shows a vibrate of
        // 50 ahead of each choice's own action.
        Packet sent = Boot.read();
        assertEquals(3, sent.command);
        assertEquals(7, sent.input().readInt());
        assertEquals("[vibrate 50, vibrate 50, http://x, vibrate 50, sms:123?body=hi]", this.log.toString());
    }

    @Test
    public void optionMenuOffersTheExtraOptionOnceAndSendsItsOwnIndex() throws Exception {
        Boot.serve();
        // Entries a, b and c under the default title, kind 1, and payload bytes 9 and 8, which
        // together read back as the short 0x908.
        SelectionMenu.open(SelectionMenu.defaultTitle, new String[]{"a", "b", "c"}, 0, (byte)1, new byte[]{9, 8});
        choose(0);
        choose(1);
        Packet sent = Boot.read();
        assertEquals(4, sent.command);
        assertEquals(1, sent.input().readByte());
        assertEquals(2, sent.input().readShort());
        assertEquals(0x908, sent.input().readShort());
        // The sent index is 1, and the world's current command is back to its menu command.
        assertEquals(1, sent.input().readInt());
        assertSame(World.getInstance().menuCommand, World.getInstance().currentCommand);
        // With another title and an empty payload, choosing entry 0 sends index 0.
        SelectionMenu.open("Other", new String[]{"a", "b"}, 0, (byte)1, new byte[0]);
        choose(0);
        sent = Boot.read();
        sent.input().readByte();
        sent.input().readShort();
        assertEquals(0, sent.input().readInt());
    }
}
