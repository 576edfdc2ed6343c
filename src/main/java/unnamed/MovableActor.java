/*
 * An entity that turns movement requests into per-axis velocity and can carry one effect
 * animation. tryMove sets velocity only when the state allows movement and the world reports the
 * step walkable. bumpIntoWall separately starts a sideways slide when a step meets tile value 80
 * beside the actor. setPosition keeps the current and target positions equal, and updateEffect
 * keeps the animation above the actor until it finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovableActor extends Entity {
    public int itemId;
    public String label = "";
    public int level;

    public byte hitRadius = 7;

    public byte flags;
    public byte direction;
    public int targetX;
    public int targetY;
    public int velocityX = 0;
    public int velocityY = 0;
    public int speed = 4;
    public byte state = 0;
    public static byte stateIdle = 0;
    public static byte stateDefault = 2;
    /**
     * Starts as stateDefault, which is 2, and tryMove refuses to move in that state.
     */
    public byte initialState;
    public Animation animation;

    public MovableActor() {
        this.initialState = stateDefault;
    }

    public void draw(Graphics graphics) {
        if(this.animation != null) {
            this.animation.draw(graphics);
        }

    }

    public final void setPosition(int posX, int posY) {
        this.targetX = posX;
        this.posX = posX;
        this.targetY = posY;
        this.posY = posY;
    }

    public void updateEffect() {
        if(this.animation != null) {
            // The animation sits height + 12 pixels above posY; clearing it once finished lets
            // draw skip it.
            this.animation.moveTo(this.posX, this.posY - this.height - 12);
            if(this.animation.isFinished()) {
                this.animation = null;
            }
        }

    }

    /**
     * Returns true when the actor does not move, with velocity zeroed, and false when the step is
     * taken. State -1 and states 2, 4 and 10 block movement. Every other state, including 1, is
     * first reset to 0 and then becomes 1. Only axes with a nonzero delta get a velocity, so
     * tryMove(5, 0) with speed 4 sets velocityX to 4 and leaves velocityY as it was.
     */
    public boolean tryMove(int dx, int dy) {
        if(this.state == -1) {
            this.velocityX = 0;
            this.velocityY = 0;
            return true;
        } else {
            if(this.state != 10 && this.state != 2 && this.state != 4) {
                this.state = 0;
            }

            if(this.state != 0 && this.state != 1) {
                this.velocityX = 0;
                this.velocityY = 0;
                return true;
            } else {
                this.state = 1;
                int px = this.posX;
                int py = this.posY;
                // With motionType 2 the walkability test starts from the target point instead of
                // the current position.
                if(this.motionType == 2) {
                    px = this.targetX;
                    py = this.targetY;
                }

                if(World.isWalkable(px + dx, py + dy)) {
                    if(dx != 0) {
                        if(dx > 0) {
                            this.velocityX = this.speed;
                        } else {
                            this.velocityX = -this.speed;
                        }
                    }

                    if(dy != 0) {
                        if(dy > 0) {
                            this.velocityY = this.speed;
                        } else {
                            this.velocityY = -this.speed;
                        }
                    }

                    return false;
                } else {
                    this.velocityX = 0;
                    this.velocityY = 0;
                    return true;
                }
            }
        }
    }

    /**
     * Works only in state 0 or 1. Returns true and starts a slide when tile value 80 appears both
     * one step ahead and at the current spot, on the row 24 pixels above or below for a horizontal
     * move, or on the column 24 pixels left or right for a vertical move. Above is tried before
     * below, and left before right. Example: posX 100, dx 4 and motionType 0 give px 107, so tiles
     * at x 111 and 107 on row posY - 24 are tested first.
     */
    public final boolean bumpIntoWall(int dx, int dy) {
        if(this.state != 0 && this.state != 1) {
            return false;
        } else {
            int px = this.posX;
            if(this.motionType == 0 && dx != 0) {
                // A horizontal move of motion type 0 tests from the leading edge, 7 pixels ahead,
                // which matches the default hitRadius.
                px += dx < 0 ? -7 : 7;
            }

            if(dx != 0) {
                int aheadTop = World.tileAt(px + dx, this.posY - 24);
                int centerTop = World.tileAt(px, this.posY - 24);
                if(aheadTop == 80 && centerTop == 80) {
                    this.velocityY = -this.speed;
                    // Pins the target column at the tested x, leading-edge offset included.
                    this.targetX = px;
                    Sounds.getInstance().playSlide();
                    return true;
                }

                int aheadBottom = World.tileAt(px + dx, this.posY + 24);
                int centerBottom = World.tileAt(px, this.posY + 24);
                if(aheadBottom == 80 && centerBottom == 80) {
                    this.velocityY = this.speed;
                    this.targetX = px;
                    Sounds.getInstance().playSlide();
                    return true;
                }
            } else if(dy != 0) {
                int aheadLeft = World.tileAt(px - 24, this.posY + dy);
                int centerLeft = World.tileAt(px - 24, this.posY);
                if(aheadLeft == 80 && centerLeft == 80) {
                    this.velocityX = -this.speed;
                    this.targetY = this.posY;
                    Sounds.getInstance().playSlide();
                    return true;
                }

                int aheadRight = World.tileAt(px + 24, this.posY + dy);
                int centerRight = World.tileAt(px + 24, this.posY);
                if(aheadRight == 80 && centerRight == 80) {
                    this.velocityX = this.speed;
                    this.targetY = this.posY;
                    Sounds.getInstance().playSlide();
                    return true;
                }
            }

            return false;
        }
    }
}
