/*
 * Holds one workout program plus the app settings, and turns the program into a fixed list of byte
 * records. A program is a list of sets kept as six parallel Vectors, which addSet always grows
 * together. The copy constructor clones those Vectors, copies the program and sound fields, and
 * then uses copyFrom for the device and display settings. Calling copyFrom on its own therefore
 * updates settings without touching the program. setBacklight turns a level into calls on the
 * light API chosen by the flags.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Preferences {

    String name = "";
    String startupName;
    int prepSeconds;
    /**
     * The seconds Vectors hold Integer and the name Vectors hold String, null when unnamed; index
     * i of each Vector belongs to set i.
     */
    Vector workSeconds = new Vector();
    Vector workNames = new Vector();
    Vector restSeconds = new Vector();
    Vector restNames = new Vector();
    Vector roundCounts = new Vector();
    Vector roundNames = new Vector();
    boolean endsWithRest;
    int workBuzzAt;
    int restBuzzAt;

    // Older program fields: stored, not edited by any screen
    int rounds;
    int repeats;
    int sets;
    boolean repeatAll;
    boolean countdownEnabled;

    String workSound = "Gong3";
    String restSound = "Gong";
    String finishSound = "Gong17";
    String endSound = "Beep";
    String prepSound = "Beep";
    int workRepeat = 1;
    int restRepeat = 1;
    int finishRepeat = 1;
    int volume = 5;
    boolean vibrate;

    // Held by no record (copyFrom):
    boolean soundEnabled;
    boolean silentFallback;
    boolean sprintFallback;
    boolean nokiaLight;
    boolean samsungLight;
    boolean motorolaFunLight;
    boolean motorolaLighting;
    boolean siemensLight;
    boolean mmppBackLight;
    boolean sprintSystem;
    boolean pointerEvents;
    int backlight;
    int standbyRepeat;
    boolean flashing;
    int timeMode;
    boolean rotated;
    boolean fullSounds = true;
    boolean gongSounds = false;
    boolean basicSounds = false;
    boolean extendedMode = true;
    boolean presetListEnabled = true;
    boolean helpEnabled = true;

    Preferences() {
    }

    /**
     * true builds the default program: 5 s of preparation and one set of 20 s work, 10 s rest and
     * 8 rounds.
     */
    Preferences(boolean appSettings) {
        if (appSettings) {
            name = "Workout";
            prepSeconds = 5;
            repeats = 1;
            sets = 1;
            setTiming(20, 10, 8);
        }
    }

    Preferences(Preferences p) {
        name = p.name;
        startupName = p.startupName;
        prepSeconds = p.prepSeconds;
        // Fresh Vectors mean that changing the copy's sets leaves the source's lists unchanged;
        // the Integer and String elements themselves are shared.
        workSeconds = copy(p.workSeconds);
        workNames = copy(p.workNames);
        restSeconds = copy(p.restSeconds);
        restNames = copy(p.restNames);
        roundCounts = copy(p.roundCounts);
        roundNames = copy(p.roundNames);
        endsWithRest = p.endsWithRest;
        workBuzzAt = p.workBuzzAt;
        restBuzzAt = p.restBuzzAt;
        rounds = p.rounds;
        repeats = p.repeats;
        sets = p.sets;
        repeatAll = p.repeatAll;
        countdownEnabled = p.countdownEnabled;
        workSound = p.workSound;
        restSound = p.restSound;
        finishSound = p.finishSound;
        endSound = p.endSound;
        prepSound = p.prepSound;
        workRepeat = p.workRepeat;
        restRepeat = p.restRepeat;
        finishRepeat = p.finishRepeat;
        volume = p.volume;
        vibrate = p.vibrate;
        copyFrom(p);
    }

    private static Vector copy(Vector v) {
        Vector result = new Vector(v.size());
        for (int i = 0; i < v.size(); i++) {
            result.addElement(v.elementAt(i));
        }
        return result;
    }

    final void copyFrom(Preferences p) {
        soundEnabled = p.soundEnabled;
        silentFallback = p.silentFallback;
        sprintFallback = p.sprintFallback;
        nokiaLight = p.nokiaLight;
        samsungLight = p.samsungLight;
        motorolaFunLight = p.motorolaFunLight;
        motorolaLighting = p.motorolaLighting;
        siemensLight = p.siemensLight;
        mmppBackLight = p.mmppBackLight;
        sprintSystem = p.sprintSystem;
        pointerEvents = p.pointerEvents;
        backlight = p.backlight;
        standbyRepeat = p.standbyRepeat;
        flashing = p.flashing;
        timeMode = p.timeMode;
        rotated = p.rotated;
        fullSounds = p.fullSounds;
        gongSounds = p.gongSounds;
        basicSounds = p.basicSounds;
        extendedMode = p.extendedMode;
        presetListEnabled = p.presetListEnabled;
        helpEnabled = p.helpEnabled;
    }

    final void setTiming(int work, int rest, int roundCount) {
        // All six Vectors are emptied together, so the one set added next stays aligned across
        // them.
        workSeconds.removeAllElements();
        workNames.removeAllElements();
        restSeconds.removeAllElements();
        restNames.removeAllElements();
        roundCounts.removeAllElements();
        roundNames.removeAllElements();
        addSet(work, null, rest, null, roundCount, null);
    }

    final void addSet(int work, String workName, int rest, String restName, int roundCount, String roundsName) {
        workSeconds.addElement(new Integer(work));
        workNames.addElement(workName);
        restSeconds.addElement(new Integer(rest));
        restNames.addElement(restName);
        roundCounts.addElement(new Integer(roundCount));
        roundNames.addElement(roundsName);
    }

    final int getTotalSeconds() {
        // Example: prep 5 and one set of 20 s work, 10 s rest and 8 rounds give 5 + 30 * 8 = 245
        // seconds.
        int total = prepSeconds;
        for (int i = 0; i < workSeconds.size(); i++) {
            total += (((Integer) workSeconds.elementAt(i)).intValue()
                    + ((Integer) restSeconds.elementAt(i)).intValue())
                    * ((Integer) roundCounts.elementAt(i)).intValue();
        }
        return total;
    }

    final int getBacklightMode() {
        // nokiaLight wins when both flags are set; neither flag gives mode 0, which setBacklight
        // leaves untouched.
        if (nokiaLight) {
            return 1;
        }
        if (siemensLight) {
            return 2;
        }
        return 0;
    }

    final void setBacklight(int level) {
        switch (getBacklightMode()) {
            case 1:
                // A 0-10 level is multiplied by 10 to give 0-100, and the first argument is 0.
                com.nokia.mid.ui.DeviceControl.setLights(0, level * 10);
                break;
            case 2:
                // This call is only on or off, so any level above 0 turns the light on.
                if (level > 0) {
                    com.siemens.mp.game.Light.setLightOn();
                } else {
                    com.siemens.mp.game.Light.setLightOff();
                }
                break;
            default:
                break;
        }
    }

    final void reset() {
        timeMode = 0;
        rotated = false;
    }

    // The 20 records MITT.readPreset reads, in its order and formats
    final byte[][] toRecords() {
        // The first record is the rounds count, prefixed by the quoted startup name and '=' when
        // one is set: startupName A with rounds 8 gives "A"=8.
        String first = "" + rounds;
        if (startupName != null) {
            first = "\"" + startupName + "\"=" + rounds;
        }
        // Text records go through writeUTF and carry its two-byte length prefix, while numbers and
        // flags are bare decimal digits with no prefix.
        return new byte[][] {
            utf(first),
            utf(list(workSeconds, workNames)),
            utf(list(restSeconds, restNames)),
            digits(repeats),
            digits(sets),
            utf(list(roundCounts, roundNames)),
            utf(name),
            flag(endsWithRest),
            flag(repeatAll),
            utf(text(workSound) + "," + workRepeat),
            digits(restBuzzAt),
            flag(countdownEnabled),
            flag(vibrate),
            digits(prepSeconds),
            digits(workBuzzAt),
            utf(endSound),
            digits(volume),
            utf(text(restSound) + "," + restRepeat),
            utf(prepSound),
            utf(text(finishSound) + "," + finishRepeat)
        };
    }

    /**
     * Sets are joined with ';', each a number optionally preceded by a quoted label and '=': 20
     * unnamed and 30 named Run give 20;"Run"=30.
     */
    private static String list(Vector values, Vector labels) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(';');
            }
            String label = (String) labels.elementAt(i);
            if (label != null) {
                sb.append('"').append(label).append("\"=");
            }
            sb.append(((Integer) values.elementAt(i)).intValue());
        }
        return sb.toString();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static byte[] utf(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // A null string is written as the empty string.
            out.writeUTF(text(s));
            out.close();
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    private static byte[] digits(int value) {
        return Integer.toString(value).getBytes();
    }

    private static byte[] flag(boolean value) {
        return digits(value ? 1 : 0);
    }
}
