package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Random numbers and whole-degree trigonometry; sin and cos are fixed point scaled by 1024.
 */
final class Rand {
    private static Random random = new Random();
    private static int[] sines = new int[360];

    static {
        for(int i = 0; i < 360; ++i) {
            sines[i] = (int)(Math.sin(Math.toRadians(i)) * 1024.0D);
        }
    }

    static int nextInt(int bound) {
        return random.nextInt(bound);
    }

    static int spread(int bound) {
        return nextInt(bound);
    }

    /**
     * From low to high, both included.
     */
    static int range(int low, int high) {
        return low + nextInt(high - low + 1);
    }

    static int randomRange(int low, int high) {
        return range(low, high);
    }

    static int abs(int value) {
        return value < 0 ? -value : value;
    }

    static int distance(int x1, int y1, int x2, int y2) {
        return (int)Math.sqrt((double)((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)));
    }

    /**
     * Degrees 0 to 359.
     */
    static int wrapAngle(int angle) {
        return (angle % 360 + 360) % 360;
    }

    static int angleIndex(int angle) {
        return wrapAngle(angle);
    }

    static int sin(int angle) {
        return sines[wrapAngle(angle)];
    }

    static int cos(int angle) {
        return sines[wrapAngle(angle + 90)];
    }

    /**
     * The angle in degrees of the vector (x, y), y pointing up: the one whose cos and sin lie
     * closest to it.
     */
    static int atan2(int x, int y) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for(int angle = 0; angle < 360; ++angle) {
            long dot = (long)x * cos(angle) + (long)y * sin(angle);
            if(dot > bestDot) {
                bestDot = dot;
                best = angle;
            }
        }

        return best;
    }

    static Image createRegion(int x, int y, int width, int height, Image image) {
        return Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
    }
}
