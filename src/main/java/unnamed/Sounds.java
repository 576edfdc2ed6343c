package unnamed;

import javax.microedition.media.Manager;

final class Sounds {
    private static Sounds instance;

    static Sounds getInstance() {
        if(instance == null) {
            instance = new Sounds();
        }

        return instance;
    }

    /**
     * A short high tone when an actor slides round a corner; a phone without sound stays quiet.
     */
    void playSlide() {
        try {
            Manager.playTone(76, 60, 40);
        } catch (Exception e) {
        }
    }

    /**
     * The tones end by themselves, so nothing is left to stop.
     */
    void stopAll() {
    }
}
