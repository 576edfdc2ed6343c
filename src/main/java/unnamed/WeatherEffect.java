/*
 * Animates a screen-wide layer of falling weather particles in a mode chosen at construction. The
 * constructor seeds a Vector of particles around the camera. Update moves each particle and
 * recycles or removes those that pass a depth-dependent line. Render draws them with a per-depth
 * parallax shift. Positions are kept in tenths of a pixel, so each use divides by ten. Modes 1 and
 * 3 create no particles and draw nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WeatherEffect extends Effect
{
  /**
   * Selects the branch in every switch; only modes 0 and 2 build particles.
   */
  private byte mode = 0;
  /**
   * Mode 0 loops walk this many particles; mode 2 resets it to the vector size after each removal.
   */
  private int count = 0;
  private Vector particles = new Vector();
  
  /**
   * The strip is loaded once and reused by later instances; render draws from sharedSprite.
   */
  private static ImageStrip sprite, sharedSprite;
  
  public WeatherEffect(byte effectType, boolean perm)
  {
    mode = effectType;
    count = 0;
    switch(mode)
    {
      case 0:
        // Density scales with screen area, e.g. 240×320 gives 76800/1000 + 50 = 126 particles.
        count = (main.instance.screenWidth * main.instance.screenHeight) / 1000 + 50;
        break;
      case 1:
        return;
      case 2:
        {
        // Half the mode 0 density with no minimum, e.g. 240×320 gives 38.
        count = (main.instance.screenWidth * main.instance.screenHeight) / 2000;
        if(sprite == null)
        {
          ResourceLoader.open(Resources.effects);
          sprite = ImageStrip.load("flD", Scale.unit * 7, Scale.unit * 4);
          ResourceLoader.close();
        }
        sharedSprite = sprite;
        for(int i = 0; i < count; i++)
        {
          Particle p = new Particle((Camera.get().x - main.instance.offsetX + Rand.spread(main.instance.screenWidth << 1)) * 10, (Camera.get().y + main.instance.screenHeight - Rand.spread(main.instance.screenHeight << 1)) * 10);
          p.kind = 1;
          p.depth = 1 + Rand.nextInt(3);
          // Step is the sideways direction, -1 or 1, and also picks the sprite frame in render.
          p.step = Rand.nextInt(2);
          if(p.step == 0)
            p.step = -1;
          particles.addElement(p);
        }
        return;
        }
      case 3:
        return;
      default:
        break;
    }
    
    for(int i = 0; i < count; i++)
    {
      // Start positions snap to a 5-pixel grid reaching 20 pixels past each side of the camera.
      Particle p = new Particle((Camera.get().x - 20 + Rand.nextInt((main.instance.screenWidth + 40) / 5) * 5) * 10, (Camera.get().y - 20 + Rand.nextInt(main.instance.screenHeight / 5) * 5) * 10);
      p.depth = Rand.nextInt(4);
      p.step = 16 + (Rand.nextInt(3) << 2);
      p.drift = Rand.range(-1, 1);
      p.phase = Rand.nextInt(p.step);
      particles.addElement(p);
    }
  }
  
  public final void render(Graphics g)
  {
    main.instance.beginPaint(g);
    g.translate(-Camera.get().x, -Camera.get().y);
    
    switch(mode)
    {
      case 0:
        {
        g.setColor(0xdddddd);
        for(int i = 0; i < count; i++)
        {
          Particle p = (Particle)particles.elementAt(i);
          // parallax offset depending on the particle's depth layer
          int pX = (Camera.get().x * ((2 - p.depth) * 20)) / 120;
          // Streak height grows with depth, so depth 3 draws a 1×4 rectangle.
          g.fillRect(pX + p.posX / 10, p.posY / 10, 1, 1 + p.depth);
        }
        break;
        }
      case 1:
        break;
      case 2:
        for(int i = 0; i < count; i++)
        {
          Particle p = (Particle)particles.elementAt(i);
          int pX = (Camera.get().x * ((2 - p.depth) * 20)) / 120;
          sharedSprite.drawFrame((p.step == -1) ? 0 : 1, (pX + p.posX / 10), p.posY / 10, 0, g);
        }
        break;
      case 3:
        break;
      default:
        break;
    }
  }
  
  public final void update()
  {
    switch(mode)
    {
      case 0:
        // Backwards, as respawn removes particles while finishing.
        for(int i = count - 1; i >= 0; i--)
        {
          Particle p = (Particle)particles.elementAt(i);
          // Deeper layers fall faster: depth 0 moves 15 + 9 = 24 tenths (2.4 px) per update, depth
          // 3 moves 60.
          p.posY += ((p.depth + 1) * 15) + ((3 - p.depth) * 3);
          p.ticks++;
          p.posX += (p.depth + 1) << 2;
          
          // The recycle line sits (4 - depth) × 50 px above the view's bottom edge: 200 px for
          // depth 0, 50 px for depth 3.
          if((p.posY / 10) > Camera.get().y + main.instance.screenHeight - (4 - p.depth) * 50)
            respawn(p);
          
          keepInView(p);
        }
        break;
      case 1:
        break;
      case 2:
        // Backwards, so removing a particle does not skip the next one.
        for(int i = particles.size() - 1; i >= 0; i--)
        {
          Particle p = (Particle)particles.elementAt(i);
          p.posY += 20;
          // occasionally turn around
          if(Rand.nextInt(5) == 2)
            p.step = -p.step;
          p.posX += p.step * 10;
          
          if((p.posY / 10) > Camera.get().y + main.instance.screenHeight - (3 - p.depth) * 40)
          {
            // Each landing bumps ticks; after it passes 5, or once finishing, the particle is
            // removed instead of recycled.
            p.ticks++;
            if(p.ticks <= 5 && !finishing)
              respawn(p);
            else
            {
              particles.removeElement(p);
              count = particles.size();
              if(particles.size() == 0)
              {
                super.halt();
              }
            }
          }
          
          keepInView(p);
        }
        break;
      case 3:
        break;
      default:
        break;
    }
  }
  
  private static void keepInView(Particle p)
  {
    // Same parallax shift as render, e.g. camera x 120 gives 40 at depth 0 and -20 at depth 3.
    int pX = (Camera.get().x * ((2 - p.depth) * 20)) / 120;
    // The shift is the screen width plus 20, so a particle leaving one 10-pixel margin reappears
    // at the other.
    if(p.posX / 10 + pX < Camera.get().x - 10)
      p.posX += (main.instance.screenWidth + 20) * 10;
    if(p.posX / 10 + pX > Camera.get().x + main.instance.screenWidth + 10)
      p.posX -= (main.instance.screenWidth + 20) * 10;
  }
  
  private void respawn(Particle p)
  {
    // While finishing, particles are dropped rather than reused, so the effect drains and halts
    // when empty.
    if(finishing)
    {
      particles.removeElement(p);
      count = particles.size();
      if(particles.size() == 0)
      {
        super.halt();
        return;
      }
    }
    else
    {
      p.posX = (Camera.get().x - 20 + Rand.nextInt((main.instance.screenWidth + 40) / 5) * 5) * 10;
      p.posY = (Camera.get().y - main.instance.offsetY + Rand.nextInt(main.instance.screenHeight / 5) * 5) * 10;
      // Mode 3 limits depth to 0..2; other modes draw from 0..3.
      if(mode == 3)
      {
        p.depth = Rand.nextInt(3);
      }
      else
        p.depth = Rand.nextInt(4);
    }
  }
  
  public final void halt()
  {
    super.halt();
  }
}
