package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import main.GameCanvas;
import main.GameMidlet;

/**
 * Test helper: starts the real MIDlet headless once and stops its loop, so that tests run the
 * frames themselves with GameCanvas.step(). serve() puts a local socket in the server's place.
 */
final class Boot {
    /**
     * What the display showed once the MIDlet had started.
     */
    static Displayable started;
    private static ServerSocket server;
    private static Socket client;

    static synchronized void start() {
        if(GameMidlet.instance != null) {
            return;
        }

        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "main.GameMidlet"});
        for(int i = 0; i < 100 && (Session.instance.form == null || GameCanvas.loop == null); ++i) {
            pause(100);
        }

        GameCanvas.loop = null;
        for(int i = 0; i < 100 && Display.getDisplay(GameMidlet.instance).getCurrent() != Session.instance.form; ++i) {
            pause(100);
        }

        started = Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    /**
     * The local player and one other in the world, which is shown with its menu closed.
     */
    static void world(PlayerCharacter me, PlayerCharacter other) {
        GameMidlet.player = me;
        World.players = new Vector();
        World.players.addElement(me);
        World.players.addElement(other);
        World.links = new Vector();
        GameCanvas.popupMenu.visible = false;
        World.getInstance().currentCommand = World.getInstance().menuCommand;
        World.getInstance().show();
    }

    /**
     * Key k pressed for one frame.
     */
    static void press(int key) {
        GameCanvas.keyPressed[key] = true;
        GameCanvas.step();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Closes any connection and opens one to a new local socket.
     */
    static void serve() throws Exception {
        Session.close();
        if(server != null) {
            server.close();
        }

        server = new ServerSocket(0);
        GameMidlet.config.host = "localhost";
        GameMidlet.config.port = server.getLocalPort();
        ServerConnection.getInstance().open();
        client = server.accept();
        client.setSoTimeout(3000);
    }

    static void drop() throws Exception {
        client.close();
        pause(300);
    }

    /**
     * The next frame the client sent, as a packet to read.
     */
    static Packet read() throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        byte command = in.readByte();
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        return new Packet(command, payload);
    }

    /**
     * True when the client sent nothing within a short time.
     */
    static boolean silent() throws Exception {
        client.setSoTimeout(300);
        try {
            return client.getInputStream().read() == -1;
        } catch (java.net.SocketTimeoutException e) {
            return true;
        } finally {
            client.setSoTimeout(3000);
        }
    }

    /**
     * Sends a frame as the server would, and waits until the client's reader has handled it.
     */
    static void push(Packet packet) throws Exception {
        byte[] payload = packet.payload();
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeByte(packet.command);
        out.writeShort(payload.length);
        out.write(payload);
        out.flush();
        pause(300);
    }
}
