package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One side of the gem duel, drawn as a plain figure standing with its feet at posY. It walks
 * towards targetX a few pixels a frame. velocityX is its facing (0 right, 1 left) and
 * initialState the facing it has at home.
 */
class Unit extends IdleState {
    int itemId;
    String label;
    int posX;
    int posY;
    int targetX;
    int targetY;
    byte velocityX;
    byte initialState;
    /**
     * Frames since the animation started.
     */
    int lifeTimer;
    /**
     * -1 while the unit waits for the turn intro, 0 otherwise.
     */
    int waitTimer;
    byte flags;
    int bonusTimer;
    int attackPower;
    boolean ready;
    /**
     * Draws the unit white for one frame.
     */
    boolean flash;
    int size = 32 * GameScale.SCALE;
    int hp;
    int maxHp;
    int mana;
    int maxMana;
    /**
     * hp and mana still to be added, a little each frame.
     */
    int damagePending;
    int manaPending;
    /**
     * Current animation: 9 lost (drawn lying), 10 won (jumping); the others stand.
     */
    int anim;
    byte emoteId;

    void setState(byte state) {
        this.state = state;
    }

    /**
     * Shows the pose of a state set with setState: its animation starts over, facing home.
     */
    void applyEffect(byte state) {
        this.lifeTimer = 0;
        this.velocityX = this.initialState;
    }

    void follow(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    void playAnim(int anim) {
        this.anim = anim;
        this.lifeTimer = 0;
    }

    /**
     * Shows a mark over the head; 0 shows none.
     */
    void emote(byte id) {
        this.emoteId = id;
    }

    /**
     * Back to the plain pose at home, with nothing pending.
     */
    void reset() {
        this.state = 0;
        this.waitTimer = 0;
        this.flash = false;
        this.emoteId = 0;
        this.targetX = this.posX;
        this.velocityX = this.initialState;
    }

    void step() {
        int dx = this.targetX - this.posX;
        this.posX += dx > 4 ? 4 : dx < -4 ? -4 : dx;
        this.lifeTimer++;
    }

    void draw(Graphics g) {
        int w = this.size / 3;
        g.setColor(this.flash ? 0xffffff : this.state == 4 ? 0xe03030 : this.velocityX == 0 ? 0x4080ff : 0xffa030);
        this.flash = false;
        if (this.anim == 9) {
            g.fillRect(this.posX - this.size / 2, this.posY - w, this.size, w);
            return;
        }
        int y = this.posY - this.size - (this.anim == 10 ? (this.lifeTimer >> 2 & 1) * 6 : 0);
        g.fillArc(this.posX - w / 2, y, w, w, 0, 360);
        g.fillRect(this.posX - w / 2, y + w, w, this.size - w);
        g.fillRect(this.posX + (this.velocityX == 0 ? w / 2 : -w), y + w + 2, w / 2, 3);
        if (this.emoteId != 0) {
            g.drawString("!", this.posX, y - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
