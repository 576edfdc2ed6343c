/*
 * Draws one particle as a filled shape at its position times Config.scale. Each step moves it by
 * sideSpeed and speed, and speed grows by 1, until posY reaches groundY; at that point both speeds
 * are zeroed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ParticleEffect extends Effect {
    private final Particle particle;

    ParticleEffect(CombatPanel owner, Particle particle) {
        this.particle = particle;
    }

    public final void draw(Graphics graphics) {
        Shapes.fillShape(this.particle.posX * Config.scale, this.particle.posY * Config.scale, this.particle.horizontal, this.particle.vertical, 5921542, graphics);
    }

    public final void step() {
        if(this.particle.posY < this.particle.groundY) {
            this.particle.posX += this.particle.sideSpeed;
            this.particle.posY += this.particle.speed;
            ++this.particle.speed;
        } else {
            this.particle.sideSpeed = 0;
            this.particle.speed = 0;
        }

    }
}
