import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Test helper: runs MITT headless in MicroEmulator and presses its keys.
final class Phone {
    /**
     * The negative codes are the soft, fire and arrow keys this device reports; STAR and POUND are
     * the character codes of '*' and '#'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int STAR = 42, POUND = 35;

    MITT app;

    private Phone() {
        app = (MITT) MIDletBridge.getCurrentMIDlet();
        settle();
    }

    // A new phone with empty record stores, on MITT's first screen; device options such as
    // "--resizableDevice", "176", "120" go before the rest.
    static Phone start(String... device) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true); // the last test's phone saves to its own stores
        }
        java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(device));
        // "memory" record stores start empty on every start() and live on through restart(). The
        // system class loader makes the MIDlet the same MITT class the constructor casts to.
        args.addAll(java.util.Arrays.asList("--rms", "memory", "--appclassloader", "system", "MITT"));
        Headless.main(args.toArray(new String[0]));
        return new Phone();
    }

    // Ends MITT as the phone does when it is closed.
    Phone exit() throws Exception {
        MIDletBridge.getMIDletAccess(app).destroyApp(true);
        return this;
    }

    // Starts MITT again on the same record stores.
    Phone restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone();
    }

    // Waits until the events queued so far have been handled.
    void settle() {
        // Several rounds, because a handled event may queue more. Stops early once MITT has no
        // context, e.g. after it was destroyed.
        for (int i = 0; i < 3 && MIDletBridge.getMIDletContext(app) != null; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display().callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            try {
                // The await result is ignored, so a stuck queue costs at most 5 s per round
                // instead of hanging the test.
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    Display display() {
        return Display.getDisplay(app);
    }

    Displayable current() {
        return display().getCurrent();
    }

    private DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    Phone keys(int... codes) {
        for (int code : codes) {
            access().keyPressed(code);
            settle();
        }
        return this;
    }

    Phone digits(String text) {
        for (int i = 0; i < text.length(); i++) {
            // The char widens to its character code, so '7' is sent as 55, the same number as the
            // digit key's code.
            keys(text.charAt(i));
        }
        return this;
    }

    // Paints the shown screen (as the phone does before a tap can hit anything), then taps.
    Phone tap(int x, int y) {
        paint();
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
        return this;
    }

    Image paint() {
        // Always a fixed 176 x 220 image, whatever device size start() was given.
        Image image = Image.createImage(176, 220);
        access().paint(image.getGraphics());
        return image;
    }

    // The colour (0xRRGGBB) at x, y of the shown screen.
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        paint().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte that getRGB returns in the top 8 bits.
        return rgb[0] & 0xffffff;
    }

    // Answers a TextBox command, as the phone's soft key does.
    Phone command(Command command) {
        access().commandAction(command, current());
        settle();
        return this;
    }

    // Opens a soft-key menu and picks the entry with that label.
    Phone menu(int softKey, String label) {
        keys(softKey);
        // The label must be in the open menu. Its index is the number of DOWN presses counted from
        // the first entry.
        int steps = menuIndex(label);
        for (int i = 0; i < steps; i++) {
            keys(DOWN);
        }
        return keys(FIRE);
    }

    private int menuIndex(String label) {
        Object bar = field(current(), "commandBar");
        java.util.Vector labels = (java.util.Vector) field(bar, "openLabels");
        return labels.indexOf(label);
    }

    static Object field(Object o, String name) {
        // getDeclaredField sees only one class's own fields, so the search climbs through the
        // superclasses.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new IllegalArgumentException(name);
    }

    static int intField(Object o, String name) {
        return ((Integer) field(o, name)).intValue();
    }
}
