package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.GameMidlet;

/**
 * The map screen after login. The map is in 24-pixel tiles, where 80 is open floor and every
 * other tile, like outside the map, blocks. The direction keys walk the local player, key 0 picks
 * the next other player as the target, and the soft key opens the menu.
 */
final class World extends GameScreen {
    /**
     * The map's width in tiles, then its tiles row by row.
     */
    static short[] map = new short[]{0};
    static Vector players = new Vector();
    static Vector links = new Vector();
    static int mode;
    static MovableActor selected;
    private static World instance;
    final MenuCommand menuCommand = new MenuCommand(Texts.menuText, 1);

    private World() {
        this.currentCommand = this.menuCommand;
    }

    static World getInstance() {
        if(instance == null) {
            instance = new World();
        }

        return instance;
    }

    /**
     * mapData[0] is the width in tiles. A new map drops the old target.
     */
    static void setMap(short[] mapData) {
        map = mapData;
        selected = null;
    }

    static int tileAt(int px, int py) {
        int width = map[0];
        int index = 1 + py / 24 * width + px / 24;
        if(px < 0 || py < 0 || px / 24 >= width || index >= map.length) {
            return 0;
        }

        return map[index];
    }

    static boolean isWalkable(int px, int py) {
        return tileAt(px, py) == 80;
    }

    static PlayerCharacter findPlayer(int id) {
        for(int i = 0; i < players.size(); ++i) {
            PlayerCharacter player = (PlayerCharacter)players.elementAt(i);
            if(player.itemId == id) {
                return player;
            }
        }

        return null;
    }

    /**
     * Event 1 opens the menu: a command per link, the combat panel and the exit. Event 50 is the
     * selection menu's extra option.
     */
    public void onEvent(int event) {
        if(event == 1) {
            Vector items = new Vector();
            for(int i = 0; i < links.size(); ++i) {
                items.addElement(new MenuCommand(new StringBuffer(Texts.linkText).append(i + 1).toString(), new OpenLinkAction(this, (Link)links.elementAt(i))));
            }

            items.addElement(new MenuCommand(Texts.combatText, CombatPanel.getInstance()));
            items.addElement(new MenuCommand(Texts.exitText, new ConfirmExitAction(this)));
            GameCanvas.popupMenu.show(items, 0);
        } else if(event == 50) {
            SelectionMenu.expand();
        }
    }

    /**
     * The actor is tested by its leading edge: a step reaches hitRadius beyond its centre. A
     * blocked step tries the corner slide.
     */
    public void handleInput() {
        PlayerCharacter player = GameMidlet.player;
        int step = player.speed + player.hitRadius;
        int dx = GameCanvas.keyHeld[4] ? -step : GameCanvas.keyHeld[6] ? step : 0;
        int dy = dx != 0 ? 0 : GameCanvas.keyHeld[2] ? -step : GameCanvas.keyHeld[8] ? step : 0;
        if((dx != 0 || dy != 0) && player.tryMove(dx, dy)) {
            player.bumpIntoWall(dx, dy);
        }

        if(GameCanvas.keyPressed[0]) {
            int n = players.size();
            int start = players.indexOf(selected);
            for(int i = 1; i <= n; ++i) {
                Object next = players.elementAt((start + i) % n);
                if(next != player) {
                    selected = (MovableActor)next;
                    break;
                }
            }
        }

        super.handleInput();
    }

    /**
     * Moves every actor by its velocity. The local player then stops: held keys give it its
     * velocity again next frame, so it halts once they are released or another screen has them.
     */
    public void update() {
        for(int i = 0; i < players.size(); ++i) {
            MovableActor actor = (MovableActor)players.elementAt(i);
            actor.posX += actor.velocityX;
            actor.posY += actor.velocityY;
            actor.updateEffect();
        }

        GameMidlet.player.velocityX = 0;
        GameMidlet.player.velocityY = 0;
        Camera.get().x = GameMidlet.player.posX - GameCanvas.halfWidth;
        Camera.get().y = GameMidlet.player.posY - GameCanvas.halfHeight;
        Effect.updateAll();
        MatchScreen.getInstance().update();
    }

    public void render(Graphics graphics) {
        this.paintScene(graphics);
        super.render(graphics);
    }

    /**
     * Tiles, players (the target ringed in red), the match's overlay and the effects, all in world
     * pixels under the camera.
     */
    public void paintScene(Graphics graphics) {
        int width = map[0];
        int rows = width == 0 ? 0 : (map.length - 1) / width;
        graphics.translate(-Camera.get().x, -Camera.get().y);
        for(int ty = Math.max(0, Camera.get().y / 24); ty < rows && ty * 24 < Camera.get().y + GameCanvas.screenHeight; ++ty) {
            for(int tx = Math.max(0, Camera.get().x / 24); tx < width && tx * 24 < Camera.get().x + GameCanvas.screenWidth; ++tx) {
                graphics.setColor(map[1 + ty * width + tx] == 80 ? 0x5a7a3a : 0x3a2a1a);
                graphics.fillRect(tx * 24, ty * 24, 24, 24);
            }
        }

        for(int i = 0; i < players.size(); ++i) {
            MovableActor actor = (MovableActor)players.elementAt(i);
            int r = actor.hitRadius;
            if(actor == selected) {
                graphics.setColor(0xff0000);
                graphics.drawArc(actor.posX - r - 3, actor.posY - r - 3, r * 2 + 6, r * 2 + 6, 0, 360);
            }

            graphics.setColor(actor == GameMidlet.player ? 0x40a0ff : 0xe0e0e0);
            graphics.fillRoundRect(actor.posX - r, actor.posY - actor.height, r * 2, actor.height + r, r, r);
            GameCanvas.font.drawString(graphics, actor.label, actor.posX, actor.posY + r, 2);
            actor.draw(graphics);
        }

        MatchScreen.getInstance().paint(graphics);
        Effect.renderAll(graphics);
        GameCanvas.resetClip(graphics);
    }
}
