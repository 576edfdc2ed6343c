/*
 * Builds the login form and handles its OK command. A blank name shows a prompt and an unreachable
 * server shows an error. Otherwise the server message handler is registered before the login
 * request goes out. Each showLogin call builds a fresh form, so its message line can carry the
 * reason, such as a lost connection.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

/**
 * The login form and the connection's life. OK connects, registers the match listener and sends
 * the name; the server's answer shows the world.
 */
public final class Session implements CommandListener {
    static Session instance = new Session();
    Form form;
    TextField name;
    StringItem message;

    public static void showLogin() {
        showLogin("");
    }

    static void showLogin(String text) {
        instance.form = new Form(Texts.loginTitle);
        instance.name = new TextField(Texts.nameLabel, "", 16, TextField.ANY);
        instance.message = new StringItem(null, text);
        instance.form.append(instance.name);
        instance.form.append(instance.message);
        instance.form.addCommand(new Command(Texts.okText, Command.OK, 1));
        instance.form.setCommandListener(instance);
        Display.getDisplay(GameMidlet.instance).setCurrent(instance.form);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Trimmed, so a name made only of spaces counts as empty.
        String text = this.name.getString().trim();
        if(text.length() == 0) {
            this.message.setText(Texts.emptyName);
        } else if(!ServerConnection.getInstance().open()) {
            this.message.setText(Texts.noServer);
        } else {
            ServerMessageHandler.register();
            Requests.getInstance().sendLogin(text);
        }
    }

    /**
     * Closing first nulls the streams, so the reader's failure check no longer matches its stream
     * and shows no login form.
     */
    public static void close() {
        ServerConnection.getInstance().close();
        GameMidlet.config.playerId = -1;
    }
}
