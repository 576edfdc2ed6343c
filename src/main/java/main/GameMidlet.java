package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.PlayerCharacter;
import unnamed.Session;

/**
 * The start: creates the one canvas, shows it, starts its loop and shows the login.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static PlayerCharacter player;
    public static Settings config = new Settings();

    /**
     * The server address comes from the system properties server.host and server.port, by default
     * this machine.
     */
    public static final class Settings {
        public int playerId = -1;
        public String host = System.getProperty("server.host") != null ? System.getProperty("server.host") : "localhost";
        public int port = System.getProperty("server.port") != null ? Integer.parseInt(System.getProperty("server.port")) : 5555;
    }

    protected void startApp() {
        if(instance == null) {
            instance = this;
            GameCanvas canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
            Session.showLogin();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Session.close();
    }

    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendSms(String number, String text) {
        openUrl(new StringBuffer("sms:").append(number).append("?body=").append(text).toString());
    }
}
