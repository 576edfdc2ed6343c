/*
 * Shows a reward wheel over a parent screen, through one lazily created instance. open records the
 * parent and spin id, and the start command (event 0) arms a charge. Holding key 5, or touching,
 * swings the pointer up from 90 degrees; releasing sends the charge to the server. startSpin spins
 * the wheel longer for a stronger charge. Once the wheel stops, update places the rewards and
 * reveals them half a second apart, and the collect command (event 2) applies them and returns to
 * the parent. update, handleInput and render share the angle, timer and particle fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.GameMidlet;

public final class SpinWheelScreen extends GameScreen {
    private ImageStrip sparkSprite;
    private boolean spinReady = false;
    private GameScreen parentScreen;
    private short spinId;
    private MenuCommand startButton;
    private MenuCommand spinButton;
    private MenuCommand collectButton;
    private int radius;
    /**
     * Wheel rotation in twentieths of a degree, kept within 0..7199 once spinning; wheelAngle / 20
     * is the rotation in degrees.
     */
    private int wheelAngle;
    private int sectorSize;
    private int spinTicks;
    /**
     * Pointer direction in degrees: 90 at rest, which points straight up on screen, and at most
     * 270 while charging.
     */
    private int pointerAngle;
    private int sectorCount;
    /**
     * Pointer angle at release; landedAngle - 90 is the charge sent to the server and added to the
     * spin length.
     */
    private int landedAngle;
    private Image slotImage;
    private Image wheelImage;
    private Image highlightImage;
    private Image tickImage;
    private Point center;
    private boolean pendingSpin;
    private boolean resultShown;
    private Vector rewards = new Vector();
    /**
     * Time the result appeared, in tenths of a second.
     */
    private long resultTime = 0L;
    /**
     * One flag per reward slot; the array has 3 entries and is cleared on collect.
     */
    private boolean[] rewardRevealed;
    private Vector particles;
    private static SpinWheelScreen instance;

    public static SpinWheelScreen getInstance() {
        if(instance == null) {
            instance = new SpinWheelScreen();
            return instance;
        } else {
            return instance;
        }
    }

    public final void open(GameScreen parentScreen, short spinId) {
        this.parentScreen = parentScreen;
        this.spinId = spinId;
        // Clears key 5 so a hold carried over from the previous screen does not count as charging.
        GameCanvas.keyHeld[5] = false;
        super.show();
    }

    public final void onEvent(int event) {
        switch(event) {
            // Start command: from now on, holding key 5 can charge the pointer.
            case 0: 
                this.spinReady = true;
                return;
            case 1: 
            default: 
                return;
            // Collect command: returns to the parent, resets state for another spin, and applies
            // the rewards to the local player with text starting at offset 0.
            case 2: 
                this.parentScreen.show();
                this.resultShown = false;
                this.currentCommand = this.startButton;

                for(int i = 0; i < 3; ++i) {
                    this.rewardRevealed[i] = false;
                }

                this.particles.removeAllElements();
                applyRewards(this.rewards, GameMidlet.player, 0);
        }
    }

    public SpinWheelScreen() {
        ImageLoader.open(Texts.spinImagesPack);
        this.slotImage = ImageLoader.load("c");
        this.wheelImage = ImageLoader.load("sq");
        this.highlightImage = ImageLoader.load("q");
        this.sparkSprite = ImageStrip.load("st", 11 * Config.scale, 11 * Config.scale);
        this.tickImage = ImageLoader.load("cb");
        ImageLoader.close();
        if(GameCanvas.halfWidth < 200) {
            this.radius = 80;
        } else {
            this.radius = 90;
        }

        this.center = new Point(GameCanvas.halfWidth, GameCanvas.halfHeight);
        this.sectorSize = 30;
        this.sectorCount = 360 / this.sectorSize;
        this.startButton = new MenuCommand(Texts.startText, 0);
        this.spinButton = new MenuCommand(Texts.spinningText, 1);
        this.collectButton = new MenuCommand(Texts.collectText, 2);
        this.currentCommand = this.startButton;
        this.pointerAngle = 90;
        this.rewardRevealed = new boolean[3];
        this.particles = new Vector();
    }

    /**
     * Applies each reward to target and shows it 50 pixels above the target. Type 1 shows the
     * item's icon cut from its sheet. Types 2 to 4 show text after adding money to currencies[0],
     * xp to experience, or the other amount to currencies[2]. Only text rewards push y down by 20,
     * and they do so before showing, so with textY 0 a money reward then an xp reward appear at 20
     * and 40.
     */
    private static void applyRewards(Vector rewards, PlayerCharacter target, int textY) {
        int y = textY;

        for(int i = 0; i < rewards.size(); ++i) {
            Reward reward = (Reward)rewards.elementAt(i);
            String text = "";
            ImageFrame icon;
            switch(reward.type) {
                case 1: 
                    ImageEntry item = ImageRegistry.get(reward.itemId);
                    icon = ImageRegistry.frames[item.frameIndex];
                    GameCanvas.showFloatingImage(0, target.posX, target.posY - 50, -1, Rand.createRegion(icon.x * Config.scale, icon.y * Config.scale, icon.width * Config.scale, icon.height * Config.scale, ImageRegistry.get(icon.sheetId).image), y);
                    break;
                case 2: 
                    text = new StringBuffer("+").append(reward.money).append(Texts.currencyUnit).toString();
                    target.setMoney(target.currencies[0] + reward.money);
                    y += 20;
                    break;
                case 3: 
                    text = new StringBuffer("+").append(reward.xp).append(" xp").toString();
                    target.setExperience(target.experience + reward.xp);
                    y += 20;
                    break;
                case 4: 
                    text = new StringBuffer("+").append(reward.altCurrency).append(Texts.altCurrencyUnit).toString();
                    target.currencies[2] += reward.altCurrency;
                    y += 20;
            }

            if(!text.equals("")) {
                GameCanvas.showFloatingText(text, target.posX, target.posY - 50, -1, 1, y);
            }
        }

    }

    public final void update() {
        this.parentScreen.update();
        int pi;
        if(this.spinTicks > 0) {
            // Wrapping by 7200 keeps the angle in range, and 7200 / 20 = 360 is a multiple of 30,
            // so the wrap does not affect the alignment test.
            this.wheelAngle -= this.spinTicks;
            if(this.wheelAngle < 0) {
                this.wheelAngle += 7200;
            }

            // Speed drops by 1 per frame until it reaches 9, then holds until wheelAngle / 20 is a
            // multiple of 30. A 9-unit step cannot jump over the 20-unit window where that holds,
            // so the wheel always stops on a sector boundary. Example: a charge of 90 sets
            // spinTicks to 190, and 190 + 189 + ... + 10 = 18100 units, or 905 degrees, pass
            // before the slow phase.
            if(this.spinTicks < 10) {
                if(this.wheelAngle / 20 % 30 == 0) {
                    this.spinTicks = 0;
                }
            } else {
                --this.spinTicks;
            }

            // Every 8 frames a spark burst appears on the rim at a random sector's current
            // position.
            if(GameCanvas.tick % 8 == 4) {
                pi = Rand.nextInt(this.sectorCount);
                int angle;
                if((angle = this.wheelAngle / 20 + pi * this.sectorSize) > 360) {
                    angle -= 360;
                }

                int angleIndex = Rand.angleIndex(angle);
                // Shifting right by 10 divides radius times cos or sin by 1024. y is negated
                // because screen y grows downward, so 90 degrees points up.
                int dx = this.radius * Rand.cos(angleIndex) >> 10;
                int dy = -(this.radius * Rand.sin(angleIndex)) >> 10;
                this.spawnBurst(this.center.x + dx, this.center.y + dy);
            }
        } else if(this.pendingSpin) {
            // Runs on the first frame after the wheel stops: results become visible, the charge is
            // disarmed and the reveal clock starts.
            this.pendingSpin = false;
            this.resultShown = true;
            this.spinReady = false;
            this.resultTime = System.currentTimeMillis() / 100L;

            for(pi = 0; pi < this.rewards.size(); ++pi) {
                Reward reward = (Reward)this.rewards.elementAt(pi);
                int angle;
                // Rewards sit on the rim at 150, 180 and 210 degrees, where sectors rest once the
                // wheel is aligned; any reward after the third also uses 210.
                if(pi == 0) {
                    angle = 150;
                } else if(pi == 1) {
                    angle = 180;
                } else {
                    angle = 210;
                }

                int angleIndex = Rand.angleIndex(angle);
                int dx = this.radius * Rand.cos(angleIndex) >> 10;
                int dy = -(this.radius * Rand.sin(angleIndex)) >> 10;
                reward.displayX = this.center.x + dx;
                reward.displayY = this.center.y + dy;
            }
        }

        if(this.currentCommand == this.spinButton) {
            int count = 0;

            for(int i = 0; i < this.rewardRevealed.length; ++i) {
                if(this.rewardRevealed[i]) {
                    ++count;
                }
            }

            // Collect appears once the result is shown and every reward's reveal flag is set.
            if(this.resultShown && count == this.rewards.size()) {
                this.currentCommand = this.collectButton;
            }
        }

        // Backwards, so removing a particle does not skip the next one.
        for(pi = this.particles.size() - 1; pi >= 0; --pi) {
            Particle particle;
            (particle = (Particle)this.particles.elementAt(pi)).posX += particle.speed;
            if(particle.speed > 1 || particle.speed < -1) {
                particle.speed -= particle.speed / Rand.abs(particle.speed);
            }

            particle.posY += particle.vertical;
            ++particle.vertical;
            ++particle.age;
            if(particle.age > 20) {
                this.particles.removeElement(particle);
            }
        }

        if(this.resultShown) {
            for(pi = 0; pi < this.rewards.size(); ++pi) {
                // Reward i is revealed once more than (i + 1) * 5 tenths have passed, that is
                // after 0.5, 1.0 and 1.5 seconds, each with its own spark burst.
                if(!this.rewardRevealed[pi] && System.currentTimeMillis() / 100L - this.resultTime > (pi + 1) * 5) {
                    this.rewardRevealed[pi] = true;
                    Reward reward = (Reward)this.rewards.elementAt(pi);
                    this.spawnBurst(reward.displayX, reward.displayY);
                }
            }
        }

    }

    /**
     * Spawns 10 particles at one point, alternating left (even i) and right (odd i), each with a
     * random sideways speed and a random upward start.
     */
    private void spawnBurst(int originX, int originY) {
        for(int i = 0; i < 10; ++i) {
            int sign = 1;
            if(i % 2 == 0) {
                sign = -1;
            }

            Particle particle;
            (particle = new Particle(originX, originY)).age = 0;
            particle.speed = sign * (Rand.nextInt(80) / 10);
            // The minus applies before the division, which gives the same truncated value as
            // negating afterwards.
            particle.vertical = -Rand.nextInt(70) / 10;
            this.particles.addElement(particle);
        }

    }

    public final void handleInput() {
        if(!this.resultShown) {
            if(GameCanvas.pointer.getState() == 1) {
                if(GameCanvas.touchDown) {
                    GameCanvas.keyHeld[5] = true;
                }

                if(GameCanvas.touchUp) {
                    GameCanvas.keyPressed[5] = true;
                }
            }

            // While key 5 is held and a charge is armed, the pointer climbs 3 degrees per frame
            // from 90 to exactly 270, which takes 60 frames; otherwise it sinks back by 3 per
            // frame to 90.
            if(GameCanvas.keyHeld[5] && !this.pendingSpin && this.spinReady) {
                if(this.pointerAngle < 270) {
                    this.pointerAngle += 3;
                }
            } else if(this.pointerAngle > 90) {
                this.pointerAngle -= 3;
            }

            // A send happens only if the pointer has left 90. keyPressed is cleared either way, so
            // each press is consumed once.
            if(GameCanvas.keyPressed[5]) {
                if(this.pointerAngle > 90 && !this.pendingSpin && this.spinReady) {
                    this.landedAngle = this.pointerAngle;
                    Requests.getInstance().sendSpin(this.spinId, this.landedAngle - 90);
                    // No second charge until start is chosen again, so one spin sends one request.
                    this.spinReady = false;
                    GameCanvas.resetKeys();
                }

                GameCanvas.keyPressed[5] = false;
            }
        }

        super.handleInput();
    }

    /**
     * For another player, the rewards go straight to that player, if found in the world, with text
     * starting at offset + 120. For the local player the spin begins: spinTicks is 100 plus the
     * charge, so landedAngle 180 gives 190, and pendingSpin makes update show the result when the
     * wheel stops.
     */
    public final void startSpin(int id, int offset, Vector rewards) {
        if(id != GameMidlet.player.itemId) {
            PlayerCharacter target;
            if((target = World.findPlayer(id)) != null) {
                applyRewards(rewards, target, offset + 100 + 20);
            }

        } else {
            this.currentCommand = this.spinButton;
            this.rewards = rewards;
            this.spinTicks = 100 + (this.landedAngle - 90);
            this.pendingSpin = true;
            GameCanvas.holdKeys();
        }
    }

    public final void render(Graphics graphics) {
        this.parentScreen.paintScene(graphics);
        GameCanvas.drawOverlay(graphics);
        int baseTick = this.wheelAngle / 20;

        int sector;
        int angle;
        int angleIndex;
        int dx;
        int dy;
        for (sector = 0; sector < this.sectorCount; ++sector) {
            if ((angle = baseTick + sector * this.sectorSize) > 360) {
                angle -= 360;
            }

            // Only sectors between 82 and 278 degrees are drawn, which is the left half plus a
            // small margin.
            if (angle >= 82 && angle <= 278) {
                angleIndex = Rand.angleIndex(angle);
                dx = this.radius * Rand.cos(angleIndex) >> 10;
                dy = -(this.radius * Rand.sin(angleIndex)) >> 10;
                graphics.drawImage(this.tickImage, this.center.x + dx, this.center.y + dy, 3);
            }
        }

        if (this.resultShown) {
            for (int i = 0; i < this.rewards.size(); ++i) {
                if (System.currentTimeMillis() / 100L - this.resultTime > (i + 1) * 5) {
                    Reward reward = (Reward) this.rewards.elementAt(i);
                    switch (reward.type) {
                        case 1:
                            ImageRegistry.get(reward.itemId).draw(graphics, reward.displayX, reward.displayY, 3);
                            GameCanvas.font.drawString(graphics, reward.label, reward.displayX - 17, reward.displayY - 7, 1);
                            break;
                        case 2:
                            GameCanvas.font.drawString(graphics, Texts.currencyUnit, reward.displayX, reward.displayY - Config.fontHeight / 2, 2);
                            GameCanvas.font.drawString(graphics, String.valueOf(reward.money), reward.displayX - 17, reward.displayY - 8, 1);
                            break;
                        case 3:
                            GameCanvas.font.drawString(graphics, "xp", reward.displayX, reward.displayY - Config.fontHeight / 2, 2);
                            GameCanvas.font.drawString(graphics, String.valueOf(reward.xp), reward.displayX - 17, reward.displayY - 8, 1);
                            break;
                        case 4:
                            GameCanvas.font.drawString(graphics, Texts.altCurrencyUnit, reward.displayX, reward.displayY - Config.fontHeight / 2, 2);
                            GameCanvas.font.drawString(graphics, String.valueOf(reward.altCurrency), reward.displayX - 17, reward.displayY - 8, 1);
                    }
                }
            }
        }

        // revealed counts the slots in 150..210 skipped so far in this frame. Such a slot gets no
        // highlight when elapsed is more than (revealed + 1) * 5 or at most revealed * 5. Example:
        // at elapsed 7 the first such slot met is skipped and revealed becomes 1; the later ones
        // fail both tests and are highlighted.
        int revealed = 0;
        for (sector = 0; sector < this.sectorCount; ++sector) {
            if ((angle = baseTick + sector * this.sectorSize) > 360) {
                angle -= 360;
            }

            if (angle >= 82 && angle <= 278) {
                angleIndex = Rand.angleIndex(angle);
                dx = this.radius * Rand.cos(angleIndex) >> 10;
                dy = -(this.radius * Rand.sin(angleIndex)) >> 10;
                long elapsed = System.currentTimeMillis() / 100L - this.resultTime;
                if (this.resultShown && angle >= 150 && angle <= 210 && (elapsed > (revealed + 1) * 5 || elapsed <= (revealed + 1) * 5 - 5)) {
                    ++revealed;
                } else {
                    graphics.drawImage(this.highlightImage, this.center.x + dx, this.center.y + dy, 3);
                }

                graphics.drawImage(this.slotImage, this.center.x + dx, this.center.y + dy, 3);
            }
        }

        // Draws two copies of the 64x62 hub region. Anchor 40 (BOTTOM|RIGHT) puts the first
        // above-left of the centre. Transform 1, mirrored and rotated 180 (a vertical flip), with
        // anchor 24 (TOP|RIGHT) puts the second below-left.
        graphics.drawRegion(this.wheelImage, 0, 0, 64, 62, 0, this.center.x, this.center.y, 40);
        graphics.drawRegion(this.wheelImage, 0, 0, 64, 62, 1, this.center.x, this.center.y, 24);
        // Pointer: a triangle from the hub towards pointerAngle, plus the round hub
        angleIndex = Rand.angleIndex(this.pointerAngle);
        // The tip lies radius / 3 + 2 from the centre, which is 28 pixels for radius 80, and the
        // two base corners lie 6 pixels out at 90 degrees to either side.
        int tipX = (this.radius / 3 + 2) * Rand.cos(angleIndex) >> 10;
        int tipY = -((this.radius / 3 + 2) * Rand.sin(angleIndex)) >> 10;
        if ((angle = this.pointerAngle + 90) > 360) {
            angle -= 360;
        }

        int rightAngle = Rand.angleIndex(angle);
        int rightX = 6 * Rand.cos(rightAngle) >> 10;
        int rightY = -(6 * Rand.sin(rightAngle)) >> 10;
        if ((angle = this.pointerAngle - 90) < 0) {
            angle += 360;
        }

        int leftAngle = Rand.angleIndex(angle);
        int leftX = 6 * Rand.cos(leftAngle) >> 10;
        int leftY = -(6 * Rand.sin(leftAngle)) >> 10;
        graphics.setColor(14483456);
        graphics.fillTriangle(this.center.x + tipX, this.center.y + tipY, this.center.x + rightX, this.center.y + rightY, this.center.x + leftX, this.center.y + leftY);
        graphics.fillRoundRect(this.center.x - 6, this.center.y - 6, 12, 12, 12, 12);
        if (this.resultShown || this.spinTicks > 0) {
            this.drawParticles(graphics);
        }

        super.render(graphics);
    }

    /**
     * The frame is age / 5, so a particle steps through frames 0 to 4 as it ages.
     */
    private void drawParticles(Graphics graphics) {
        for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.elementAt(i);
            this.sparkSprite.drawFrame(p.age / 5, p.posX, p.posY, 0, 3, graphics);
        }

    }
}
