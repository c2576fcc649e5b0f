/*
 * Plays the app's cue sounds. Each cue method picks a sound name from midlet.settings and passes
 * it, with a repeat count and the settings volume, to play. Only one Player is held at a time:
 * play and stop are synchronized, and each play first stops and closes the previous Player. When a
 * sample cannot be played, play may fall back to a generated tone.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MITT's sound player. A sound name maps to the resource "/" + name + ".wav" with spaces
 * as underscores ("Chinese gong" -> /Chinese_gong.wav), played through MMAPI.
 */
public final class Notifier {

    private MITT midlet;
    private Player player;
    /**
     * Used only by playTone(String, int); the cue methods pass their own count.
     */
    int repeatCount = 1;

    Notifier(MITT midlet) {
        this.midlet = midlet;
    }

    boolean playWorkStart(int n) {
        return play(midlet.settings.workSound, n, midlet.settings.volume);
    }

    boolean playRestStart(int n) {
        return play(midlet.settings.restSound, n, midlet.settings.volume);
    }

    boolean playFinish(int n) {
        return play(midlet.settings.finishSound, n, midlet.settings.volume);
    }

    boolean playWorkBuzz(int n) {
        return play(midlet.settings.endSound, n, midlet.settings.volume);
    }

    boolean playRestBuzz(int n) {
        return play(midlet.settings.prepSound, n, midlet.settings.volume);
    }

    boolean testTone(int n) {
        return play(midlet.settings.endSound, n, midlet.settings.volume);
    }

    // Standby tone that keeps the phone awake: 0 muted, 1 audible.
    void playTone(int tone) {
        try {
            // The 0-10 settings volume is scaled to the 0-100 range of Manager.playTone, and tone
            // 0 plays at level 0, silently.
            Manager.playTone(72, 100, tone == 0 ? 0 : midlet.settings.volume * 10);
        } catch (Exception e) {
        }
    }

    // The Sounds screen's Play: the named sound, repeatCount times, at volume 0-10.
    void playTone(String name, int volume) {
        play(name, repeatCount, volume);
    }

    synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    // Sample if sound is enabled, else (or if that fails) a tone beep if silentFallback; false if neither.
    private synchronized boolean play(String name, int times, int volume) {
        stop();
        // Counts below 1 are raised to 1, so a cue is always attempted at least once.
        if (times < 1) {
            times = 1;
        }
        if (midlet.settings.soundEnabled) {
            InputStream in = null;
            try {
                in = getClass().getResourceAsStream("/" + name.replace(' ', '_') + ".wav");
                if (in != null) {
                    player = Manager.createPlayer(in, "audio/x-wav");
                    player.realize();
                    player.prefetch();
                    VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                    if (vc != null) {
                        vc.setLevel(volume * 10);
                    }
                    // A count of 1 keeps the default single play, and larger counts loop the whole
                    // sample that many times.
                    if (times > 1) {
                        player.setLoopCount(times);
                    }
                    player.start();
                    return true;
                }
            } catch (Exception e) {
                // If no Player was created, the stream is closed here. stop then releases a Player
                // that failed later in setup.
                if (player == null && in != null) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                    }
                }
                stop();
            }
        }
        if (midlet.settings.silentFallback) {
            try {
                // Tone length scales with the count: 3 repeats give a single 900 ms tone.
                Manager.playTone(76, 300 * times, volume * 10);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
