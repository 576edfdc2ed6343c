package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * The match the server runs in the world: its objects and win positions on the map, its weather,
 * and what it shows over the world (match data, a result or ranking and a message, each for a
 * while). World calls update and paint each frame.
 */
final class MatchScreen {
    /** Frames a result, ranking or message stays on screen, about six seconds. */
    private static final int SHOW_FRAMES = 90;
    private static MatchScreen instance = new MatchScreen();
    Vector objects = new Vector();
    Vector winPositions = new Vector();
    WeatherEffect weather;
    private byte weatherId;
    /** Lines of the result or ranking. */
    Vector panel = new Vector();
    String message;
    private int panelTimer;
    private int messageTimer;

    static MatchScreen getInstance() {
        return instance;
    }

    void start(byte type, int mapId, short[] mapData, byte weatherId, Vector winPositions, Vector players) {
        World.setMap(mapData);
        World.players = players;
        World.mode = type;
        this.winPositions = winPositions;
        this.objects.removeAllElements();
        // The same weather goes on; other weather lets the old one empty and halt. Only snow (0)
        // and leaves (2) have particles to empty, the others halt at once.
        if(weatherId != this.weatherId || !Effect.effects.contains(this.weather)) {
            if(this.weather != null) {
                this.weather.finishing = true;
                if(this.weatherId != 0 && this.weatherId != 2) {
                    this.weather.halt();
                }
            }

            this.weatherId = weatherId;
            this.weather = new WeatherEffect(weatherId, true);
        }

        World.getInstance().show();
    }

    void addObject(MapObject object) {
        this.objects.addElement(object);
    }

    /**
     * An object the match does not hold throws, so the packet is dropped.
     */
    void moveObject(MapObject pos) {
        MapObject object = this.find(pos.objectId);
        object.posX = pos.posX;
        object.posY = pos.posY;
    }

    void setImage(byte[] bytes, short id) {
        Image image = Image.createImage(bytes, 0, bytes.length);
        this.find(id).image = image;
    }

    /**
     * Type 0 names one player with the result flags; other types list each captured player's
     * status.
     */
    void showResult(byte type, byte flags, short id, Vector captures) {
        Vector lines = new Vector();
        if(type == 0) {
            lines.addElement(new StringBuffer(Texts.resultText).append(name(id)).append(' ').append(flags).toString());
        } else {
            lines.addElement(Texts.resultText);
            for(int i = 0; i < captures.size(); ++i) {
                PlayerCharacter player = (PlayerCharacter)captures.elementAt(i);
                lines.addElement(new StringBuffer(name(player.itemId)).append(": ").append(player.status).toString());
            }
        }

        this.showPanel(lines);
    }

    void showMessage(short id, String text) {
        this.message = new StringBuffer(name(id)).append(": ").append(text).toString();
        this.messageTimer = SHOW_FRAMES;
    }

    void showRanking(RankEntry[] ranks) {
        Vector lines = new Vector();
        lines.addElement(Texts.rankingText);
        for(int i = 0; i < ranks.length; ++i) {
            lines.addElement(new StringBuffer().append(ranks[i].position).append(". ").append(ranks[i].name).append(' ').append(ranks[i].score).toString());
        }

        this.showPanel(lines);
    }

    private void showPanel(Vector lines) {
        this.panel = lines;
        this.panelTimer = SHOW_FRAMES;
    }

    void update() {
        if(this.panelTimer > 0) {
            --this.panelTimer;
        }

        if(this.messageTimer > 0) {
            --this.messageTimer;
        }
    }

    /**
     * Draws the win positions and objects in world pixels (the camera's translate applied), then
     * the texts in screen pixels, and leaves the translate as it was.
     */
    void paint(Graphics g) {
        g.setColor(0xffcc00);
        for(int i = 0; i < this.winPositions.size(); ++i) {
            MapObject win = (MapObject)this.winPositions.elementAt(i);
            g.drawRect(win.posX + 1, win.posY + 1, 21, 21);
        }

        for(int i = 0; i < this.objects.size(); ++i) {
            MapObject object = (MapObject)this.objects.elementAt(i);
            if(object.image != null) {
                g.drawImage(object.image, object.posX + 12, object.posY + 12, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.setColor(0x3080ff);
                g.fillRect(object.posX + 4, object.posY + 4, 16, 16);
            }
        }

        int x = g.getTranslateX();
        int y = g.getTranslateY();
        g.translate(-x, -y);
        int h = GameCanvas.font.height();
        int s = MatchData.secondsLeft;
        if(s >= 0) {
            GameCanvas.font.drawString(g, new StringBuffer().append(s / 60).append(s % 60 < 10 ? ":0" : ":").append(s % 60).append("  ").append(MatchData.scoreA).append(" - ").append(MatchData.scoreB).toString(), GameCanvas.halfWidth, h + 4, 2);
        }

        if(this.panelTimer > 0) {
            int top = GameCanvas.halfHeight - this.panel.size() * h / 2;
            g.setColor(0x202040);
            g.fillRect(8, top - 4, GameCanvas.screenWidth - 16, this.panel.size() * h + 8);
            for(int i = 0; i < this.panel.size(); ++i) {
                GameCanvas.font.drawString(g, (String)this.panel.elementAt(i), GameCanvas.halfWidth, top + i * h, 2);
            }
        }

        if(this.messageTimer > 0) {
            GameCanvas.font.drawString(g, this.message, GameCanvas.halfWidth, GameCanvas.screenHeight - 2 * h - 6, 2);
        }

        g.translate(x, y);
    }

    /**
     * A player's name, or the id where the world has no such player.
     */
    private static String name(int id) {
        PlayerCharacter player = World.findPlayer(id);
        return player != null ? player.label : String.valueOf(id);
    }

    private MapObject find(short id) {
        for(int i = 0; i < this.objects.size(); ++i) {
            MapObject object = (MapObject)this.objects.elementAt(i);
            if(object.objectId == id) {
                return object;
            }
        }

        return null;
    }
}
