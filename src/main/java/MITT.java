/*
 * An interval workout timer app: at start it probes sound support and vendor backlight classes,
 * loads the active settings and the saved presets from record stores, counts launches, and opens
 * the main screen through a navigator, possibly behind a greeting or a demo notice. One
 * Preferences object, settings, carries the live values. pushAllScreens copies edits from the
 * screens into it, and loadAllScreens copies it back out to them. The "SportTimer" store holds
 * serial, launch count and color scheme followed by the active preset's fields. The
 * "SportTimerPresets" store holds every preset's fields back to back, in list order. destroyApp
 * pushes the screens and rewrites the settings store before exiting.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Acts as the MIDlet and as the command listener for the rename box's Apply and Cancel commands.
 */
public class MITT	extends MIDlet	implements
								CommandListener
{
    /**
     * Built lazily by getMainScreen, so other methods null-check it before use.
     */
    MainScreen mainScreen;

    /**
     * When saveCommand fires, the text in this box is taken as the name of the new preset.
     */
    TextBox saveBox;

    Alert2 helpDialog;
    Alert2 registrationDialog;

    private Alert2 helloDialog;
    SettingsScreen settingsScreen;
    SoundSettingsScreen soundScreen;
     /**
      * Replaced on each createPresetList call.
      */
     private PresetList presetList;
    private TimerCanvas timerCanvas;

    Command	saveCommand;
    Command	backCommand;

    /**
     * Both commands are created, together with cancelCommand, on the first getMainScreen call and
     * attached to renameBox.
     */
    private Command	applyCommand;
    Command	cancelCommand;

    /**
     * The live preferences. Screens write into it through pushAllScreens and read from it through
     * loadAllScreens, and saveSettings persists it behind the three header records.
     */
    Preferences	settings = new Preferences(true);
    /**
     * Holds the existing preset that has the same name while the overwrite question is on screen.
     */
    Preferences	pendingPrefs = null;
    /**
     * Preferences objects kept in ascending name order by addPreset, and handed to each PresetList
     * that is built.
     */
    Vector	presets = new Vector();

    /**
     * Up to 20 characters with no input constraint; on Apply its text becomes the main screen's
     * selected name.
     */
    TextBox	renameBox = new TextBox("Give new name", "", 20, 0);

    /**
     * Read from the settings store; zero counts as no serial, and both serial checks return false
     * for it.
     */
    int serial;
    /**
     * Raised by one in startApp unless the serial is a multiple of 2048, and persisted only when
     * saveSettings runs.
     */
    int launchCount;

    /**
     * destroyApp cancels timer and finishes workoutTimer, and resetTimer drops workoutTimer only
     * while timer is null.
     */
    Timer timer;
    WorkoutTimer workoutTimer;

    Notifier	notifier;
    AppContext	appContext;

    /**
     * Stored as the third record of the settings store and applied through appContext when it is
     * read back.
     */
    int colorScheme = 0;

    /**
     * Adds up the decimal digits of serial, so 1234 gives 1+2+3+4 = 10 and the result is false.
     */
    final boolean hasDigitSum25()
            {
            if (serial == 0)
                return (false);

            String digits = "" + serial;
            int sum = 0;
            for (int x=0; x<digits.length(); x++)
                sum += ((int)(digits.charAt(x))) - ((int)('0'));
            if (sum == 25)
                return (true);
            return (false);
            }

    final boolean isMultipleOf2048()
            {
            // Zero is excluded here because 0 % 2048 is 0 and would otherwise pass.
            if (serial == 0)
                return (false);

            if ((serial % 2048) == 0)
                return (true);

            return (false);
            }

    /**
     * Both serial tests must hold.
     */
    final boolean isRegistered()
            {
            return (hasDigitSum25() && isMultipleOf2048());
            }

    /**
     * Reports true whenever sound is enabled in the live settings.
     */
    final boolean isToneNoteHidden()
            {
            return (settings.soundEnabled);
            }

    final void stopAll()
            {
            // Screen values are copied into settings before the notifier stops, so current edits
            // are kept.
            pushAllScreens();
            notifier.stop();
            }

    /**
     * Forgets the workout only when no Timer exists; if a Timer is present, nothing changes.
     */
    final void resetTimer()
            {
            if (timer == null)
                workoutTimer = null;
            }

    /**
     * Pushes settings into each screen that already exists. Screens not yet built are skipped; the
     * main screen gets the values later through getMainScreen.
     */
    final void loadAllScreens()
            {
            loadMainScreen();

            if (settingsScreen != null)
                settingsScreen.readSettings(settings);

            if (soundScreen != null)
                soundScreen.loadSettings(settings);
            }

    private void loadMainScreen()
            {
            if (mainScreen != null)
                mainScreen.loadSettings(settings);
            }

    /**
     * Parses ';'-separated entries, each either plain seconds or "label"=seconds. For example
     * "\"Sprint\"=30;15" gives timings [30, 15] and labels ["Sprint", null].
     */
    private static void parseSetList(String list, Vector timings, Vector labels)
            {
            // Both vectors are cleared together so that timing i and label i always describe the
            // same entry.
            timings.removeAllElements();
            labels.removeAllElements();

            int semicolon;
            while ((semicolon = list.indexOf(";")) != -1)
                {
                String time = list.substring(0, semicolon);
                String label = null;
                int quote = time.indexOf("\"=");
                if (quote != -1)
                    {
                    // Index 1 skips the opening quote, so the label is the text between the
                    // quotes.
                    label = time.substring(1, quote);
                    time = time.substring(quote+2);
                    }

                int secondsCount;
                try	{
                    secondsCount = Integer.parseInt(time);
                    } catch (NumberFormatException e)
                        {
                        // The first non-numeric entry ends the loop. The rest of the string still
                        // holds a ';', so the last-entry parse fails too, and everything from that
                        // entry onward is dropped.
                        break;
                        }

                timings.addElement(new Integer(secondsCount));
                // A null label is added when there is no label, so that the two vectors stay the
                // same length.
                labels.addElement(label);
                list = list.substring(semicolon + 1);
                }

            // Last entry (no trailing semicolon):
            String label = null;
            int quote = list.indexOf("\"=");
            if (quote != -1)
                {
                label = list.substring(1, quote);
                list = list.substring(quote+2);
                }

            // The text after the final ';' is parsed here. An empty remainder, as with "30;" or an
            // empty list, makes parseInt throw, and nothing is added.
            int secondsCount;
            try	{
                secondsCount = Integer.parseInt(list);
                timings.addElement(new Integer(secondsCount));
                labels.addElement(label);
                } catch (NumberFormatException e)
                    {
                    }
            }

    /**
     * Returns the count after a comma in a sound spec: "Gong,3" gives 3. With no comma, with
     * "Gong," or with "Gong,x", the result is 1.
     */
    private static int parseAfterComma(String sound)
            {
            int comma;
            if ((comma=sound.indexOf(',')) == -1)
                return (1);

            String afterComma = sound.substring(comma + 1, sound.length());

            int result = 0;
            try	{ // Try to convert after-comma value to number:
                result = Integer.parseInt(afterComma);
                } catch (NumberFormatException e)
                    {
                    result = 1; // Default
                    }

            return (result);
            }

    /**
     * Returns the sound name before any comma, so "Gong,3" gives "Gong"; text with no comma comes
     * back whole.
     */
    private static String firstPart(String sound)
            {
            int comma;
            if ((comma=sound.indexOf(',')) == -1)
                return (sound);

            return (sound.substring(0, comma));
            }

    /**
     * Returns the record's text, or null when the store is not open, the ID is invalid, or any
     * other store error occurs. An empty record also gives null, because data is never assigned.
     */
    private static String readText(RecordStore store, int recordNumber)
            {
            byte[] rawData = null;
            try	{
                rawData = store.getRecord(recordNumber);
                } catch	(RecordStoreNotOpenException e)
                    {
                    return (null);
                    } catch	(InvalidRecordIDException e)
                        {
                        return (null);
                        } catch (RecordStoreException e)
                            {
                            return (null);
                            }

            String data = null;
            if (rawData != null)
                {
                ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
                DataInputStream dais = new DataInputStream(bais);

                try	{
                    // readUTF expects a two-byte length prefix. When that fails with an
                    // IOException, the raw bytes are decoded with the platform's default encoding
                    // instead.
                    data = dais.readUTF(); // First try to read UTF text
                    } catch (IOException e)
                        {
                        // Try to read plain text (old data type)
                        data = new String(rawData);
                        }

                if (data == null)
                    return (null);	// FAILED!
                }

            return (data); // Successfully read
            }

    /**
     * Reads a record holding decimal text, such as "1" for a true flag. Any store error, an empty
     * record or non-numeric text gives 0.
     */
    private static int readInt(RecordStore store, int recordNumber)
            {
            byte[] rawData = null;
            try	{
                rawData = store.getRecord(recordNumber);
                } catch	(RecordStoreNotOpenException e)
                    {
                    return (0);
                    } catch	(InvalidRecordIDException e)
                        {
                        return (0);
                        } catch (RecordStoreException e)
                            {
                            return (0);
                            }

            int data = 0;
            if (rawData != null)
                {
                String info = new String(rawData);
                try	{		// Try to convert to number:
                    data = Integer.parseInt(info);
                    } catch (NumberFormatException e)
                        {
                        data = 0;
                        }
                }

            return (data);
            }

    /**
     * Reads one preset laid out as up to 20 consecutive records, with field k at record ID
     * k+number+1 because record IDs start at 1. With number 3, field 0 is at ID 4. It first copies
     * settings into preset, so fields that are never read keep those values. It returns how many
     * fields were read: it stops once totalRecords fields are done, or when a text record is
     * missing. settings.reset() runs after a store exception and after all 20 fields, but not on
     * the early returns inside the try.
     */
    private int readPreset(RecordStore store, int number, int totalRecords, Preferences preset)
            {
            preset.copyFrom(settings); // Defaults

            int recordsRead = 0;

            try	{
                // Read number of rounds:      1
                byte[] rawData = store.getRecord(0 + number + 1);
                if (rawData != null)
                    {
                    String info = null;
                    ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
                    DataInputStream dais = new DataInputStream(bais);

                    try	{
                        info = dais.readUTF(); // First try to read UTF text
                        } catch (IOException e)
                            {
                            // Try to read plain text (old data type)
                            info = new String(rawData);
                            }

                    // readUTF and new String never yield null, so this path is not taken.
                    if (info == null)
                        return (0); // FAILED!!!

                    try	{
                        int prefix = info.indexOf("\"=");
                        if (prefix != -1)
                            {
                            preset.startupName = info.substring(1, prefix);
                            info = info.substring(prefix + 2);
                            }

                        // A non-numeric value leaves rounds at the copied default, and the field
                        // still counts as read.
                        preset.rounds = Integer.parseInt(info);
                        } catch (NumberFormatException e)
                            {
                            }
                    }
                // This pattern repeats for every field: count it, then stop if the caller asked
                // for only that many. A 12-field layout stops after countdownEnabled.
                recordsRead++; if (1 == totalRecords) return (1);

                // Read workout times list:     2
                String info = readText(store, 1 + number + 1);
                // A missing text record ends the read with the count so far. loadPresets treats
                // any short count as corrupt.
                if (info == null)
                    return (1);
                parseSetList(info, preset.workSeconds, preset.workNames);
                recordsRead++; if (2 == totalRecords) return (2);

                info = readText(store, 2 + number + 1);
                if (info == null)
                    return (2);
                parseSetList(info, preset.restSeconds, preset.restNames);
                recordsRead++; if (3 == totalRecords) return (3);

                // Numeric fields cannot stop the read early, because readInt turns every failure
                // into 0.
                preset.repeats = readInt(store, 3 + number + 1);
                recordsRead++; if (4 == totalRecords) return (4);

                preset.sets = readInt(store, 4 + number + 1);
                recordsRead++; if (5 == totalRecords) return (5);

                info = readText(store, 5 + number + 1);
                if (info == null)
                    return (5);
                parseSetList(info, preset.roundCounts, preset.roundNames);
                recordsRead++; if (6 == totalRecords) return (6);

                info = readText(store, 6 + number + 1);
                if (info == null)
                    return (6);
                preset.name = new String(info);
                recordsRead++; if (7 == totalRecords) return (7);

                int reading = readInt(store, 7 + number + 1);
                // Flags are stored as integers. Only 1 is true, so a missing or unreadable record
                // reads as false.
                preset.endsWithRest = (reading == 1) ? true : false;
                recordsRead++; if (8 == totalRecords) return (8);

                reading = readInt(store, 8 + number + 1);
                preset.repeatAll = (reading == 1) ? true : false;
                recordsRead++; if (9 == totalRecords) return (9);

                info = readText(store, 9 + number + 1);
                if (info == null)
                    return (9);
                preset.workSound = new String(info);
                // The repeat count must be parsed before firstPart strips the ",n" suffix from the
                // same string.
                preset.workRepeat = parseAfterComma(preset.workSound);
                preset.workSound  = firstPart(preset.workSound);
                recordsRead++; if (10 == totalRecords) return (10);

                preset.restBuzzAt = readInt(store, 10 + number + 1);
                recordsRead++; if (11 == totalRecords) return (11);

                reading = readInt(store, 11 + number + 1);
                preset.countdownEnabled = (reading == 1) ? true : false;
                recordsRead++; if (12 == totalRecords) return (12);

                reading = readInt(store, 12 + number + 1);
                preset.vibrate = (reading == 1) ? true : false;
                recordsRead++; if (13 == totalRecords) return (13);

                preset.prepSeconds = readInt(store, 13 + number + 1);
                recordsRead++; if (14 == totalRecords) return (14);

                preset.workBuzzAt = readInt(store, 14 + number + 1);
                recordsRead++; if (15 == totalRecords) return (15);

                // Field 16 is the end sound. It is stored without a repeat suffix, so it is kept
                // as read.
                info = readText(store, 15 + number + 1);
                if (info == null)
                    return (15);
                preset.endSound = new String(info);
                recordsRead++; if (16 == totalRecords) return (16);

                preset.volume = readInt(store, 16 + number + 1);
                recordsRead++; if (17 == totalRecords) return (17);

                info = readText(store, 17 + number + 1);
                if (info == null)
                    return (17);
                preset.restSound = new String(info);
                preset.restRepeat = parseAfterComma(preset.restSound);
                preset.restSound  = firstPart(preset.restSound);
                recordsRead++; if (18 == totalRecords) return (18);

                info = readText(store, 18 + number + 1);
                if (info == null)
                    return (18);
                preset.prepSound = new String(info);
                recordsRead++; if (19 == totalRecords) return (19);

                info = readText(store, 19 + number + 1);
                if (info == null)
                    return (19);
                preset.finishSound = new String(info);
                preset.finishRepeat = parseAfterComma(preset.finishSound);
                preset.finishSound  = firstPart(preset.finishSound);
                }

            catch	(RecordStoreNotOpenException e)
                    {
                    settings.reset();
                    return (recordsRead);
                    }
                catch	(InvalidRecordIDException e)
                        {
                        settings.reset();
                        return (recordsRead);
                        }
                    catch	(RecordStoreException e)
                            {
                            settings.reset();
                            return (recordsRead);
                            }

            settings.reset();
            // All 20 fields were read, and 20 equals the full preset size used by loadPresets.
            return (20); // = total count of records
            }

    /**
     * Reads the settings store, which has one of two layouts. Exactly 14 records: preset fields at
     * IDs 1–12, serial at 13, launch count at 14, and no color scheme. Otherwise: serial, launch
     * count and color scheme at IDs 1–3, followed by preset fields. It returns false only when
     * open gives null; store errors are swallowed and true is returned.
     */
    private boolean loadSettings()
            {
            try	{
                RecordStore store = RecordStore.openRecordStore("SportTimer", true);
                if (store == null)
                    return (false);
                int totalRecords = store.getNumRecords();
                if (totalRecords == 14)
                    {
                    // Reads the first 12 fields into settings, using no header offset.
                    readPreset(store, 0, 12, settings);
                    byte[] data = store.getRecord(13);
                    if (data != null)
                        serial = Integer.parseInt(new String(data));
                    data = store.getRecord(14);
                    if (data != null)
                        launchCount = Integer.parseInt(new String(data));
                    } else
                        {
                        // Stores with 1 or 2 records keep the current serial, launch count and
                        // color scheme.
                        if (totalRecords >= 3) // minimum for those 3 values
                            {
                            byte[] data = store.getRecord(1);
                            if (data != null)
                                serial = Integer.parseInt(new String(data));
                            data = store.getRecord(2);
                            if (data != null)
                                launchCount = Integer.parseInt(new String(data));
                            data = store.getRecord(3);
                            if (data != null)
                                {
                                String value = new String(data);
                                try	{
                                    colorScheme = Integer.parseInt(value);
                                    appContext.applyColorScheme(colorScheme);
                                    } catch (NumberFormatException e)
                                        {
                                        }
                                }
                            }

                        // Preset fields start after the three header records. For example, 23
                        // records give readPreset(store, 3, 20, settings), which reads IDs 4 to
                        // 23. Stores with 4 to 13 records only provide the header.
                        if (totalRecords > 14)
                            readPreset(store, 3, totalRecords - 3, settings);
                        }

                store.closeRecordStore();

                // Runs only when the store opened and read without an exception, so the screens
                // then show the loaded values.
                loadAllScreens();
                } catch	(RecordStoreFullException e)
                        {
                        } catch	(RecordStoreNotFoundException e)
                            {
                            } catch	(RecordStoreException e)
                                {
                                }

            return (true);
            }

    /**
     * Inserts before the first preset whose name sorts after the new one, using case-sensitive
     * compareTo; equal names go after the existing ones. Adding "Rope" to ["Boxing", "Yoga"] puts
     * it at index 1. Every preset must have a non-null name.
     */
    private void addPreset(Preferences preset)
            {
            for (int p=0; p<presets.size(); p++)
                {
                Preferences current = (Preferences) presets.elementAt(p);
                if (preset.name.compareTo(current.name)<0)
                    {
                    presets.insertElementAt(preset, p);
                    return;
                    }
                }

            presets.addElement(preset);
            }

    /**
     * Rewrites the presets store. It deletes the store, ignoring a failure to delete, then appends
     * each preset's records in list order. The record IDs therefore follow the list, which is the
     * fixed-stride layout loadPresets reads. Returns false on any store error while writing.
     */
    final boolean savePresets()
            {
            try	{
                RecordStore.deleteRecordStore("SportTimerPresets");
                } catch (RecordStoreNotFoundException e)
                    {
                    } catch (RecordStoreException e)
                        {
                        }

            // Rewrite the whole store from scratch:
            try	{
                RecordStore store = RecordStore.openRecordStore("SportTimerPresets", true);

                for (int p=0; p<presets.size(); p++)
                    {
                    Preferences preset = (Preferences) presets.elementAt(p);
                    byte[][] records = preset.toRecords();

                    for (int r=0; r<records.length; r++)
                        {
                        byte[] data = records[r];
                        store.addRecord(data, 0, data.length);
                        }
                    }

                store.closeRecordStore();
                } catch (RecordStoreFullException e)
                    {
                    return (false);
                    } catch (RecordStoreNotFoundException e)
                        {
                        return (false);
                        } catch (RecordStoreException e)
                            {
                            return (false);
                            }

            return (true);
            }

    /**
     * Rebuilds presets from the presets store. If the store does not exist, six built-in presets
     * are created in memory instead; they are not written here. Returns false on store errors or
     * when a preset reads short.
     */
    private boolean loadPresets()
            {
            // Cleared first, so a failed load leaves only the presets read before the failure.
            presets.removeAllElements();

            RecordStore store = null;
            try	{
                store = RecordStore.openRecordStore("SportTimerPresets", false);
                } catch (RecordStoreFullException e)
                    {
                    return (false);
                    }

                catch (RecordStoreNotFoundException e)
                    {
                    // Default presets:

                    Preferences tabata = new Preferences();
                    tabata.name = "Tabata intervals";
                    tabata.rounds = 5;
                    tabata.prepSeconds = 5;
                    tabata.repeats = 10;
                    tabata.workSound = "Gong3";
                    tabata.restSound = "Gong";
                    tabata.finishSound = "Gong17";
                    tabata.endSound = "Buzz";
                    tabata.setTiming(20, 10, 8);
                    tabata.copyFrom(settings);
                    addPreset(tabata);

                    Preferences boxing = new Preferences();
                    boxing.name = "Boxing";
                    boxing.rounds = 20;
                    boxing.prepSeconds = 30;
                    boxing.workSound = "Gong3";
                    boxing.restSound = "Gong";
                    boxing.finishSound = "Gong17";
                    boxing.endSound  = "Click";
                    boxing.prepSound = "Click";
                    boxing.setTiming(180, 60, 3);
                    boxing.copyFrom(settings);
                    addPreset(boxing);

                    Preferences rope = new Preferences();
                    rope.name = "Rope Skipping";
                    rope.rounds = 10;
                    rope.prepSeconds = 10;
                    rope.workSound = "Beep4";
                    rope.restSound = "Beep2";
                    rope.finishSound = "Gong17";
                    rope.endSound  = "Buzz";
                    rope.prepSound = "Buzz";
                    rope.addSet(180,
                            "Normal intensity", 15,
                            "High intensity",   4,
                            null);
                    rope.addSet(60,
                            "Normal intensity", 12,
                            "High intensity",   6,
                            null);
                    rope.copyFrom(settings);
                    addPreset(rope);

                    Preferences stretching = new Preferences();
                    stretching.name = "Stretching";
                    stretching.rounds = 5;
                    stretching.prepSeconds = 0;
                    stretching.workSound = "Beep3";
                    stretching.endSound  = "Beep";
                    stretching.restSound = "Beep2";
                    stretching.prepSound = "Beep";
                    stretching.finishSound = "Beep4";
                    stretching.setTiming(60, 0, 0);
                    stretching.copyFrom(settings);
                    addPreset(stretching);

                    Preferences pyramid = new Preferences();
                    pyramid.name = "HIIT Pyramid";
                    pyramid.rounds = 10;
                    pyramid.prepSeconds = 0;
                    pyramid.addSet(30, "Sprint", 30, null, 1, null);
                    pyramid.addSet(45, "Sprint", 30, null, 1, null);
                    pyramid.addSet(60, "Sprint", 30, null, 1, null);
                    pyramid.addSet(90, "Sprint", 30, null, 1, null);
                    pyramid.addSet(60, "Sprint", 30, null, 1, null);
                    pyramid.addSet(45, "Sprint", 30, null, 1, null);
                    pyramid.addSet(30, "Sprint", 30, null, 1, null);
                    pyramid.workSound = "Beep3";
                    pyramid.endSound = "Beep";
                    pyramid.restSound = "Beep2";
                    pyramid.prepSound = "Beep";
                    pyramid.finishSound = "Beep4";
                    pyramid.countdownEnabled = true;
                    pyramid.endsWithRest = true;
                    pyramid.repeats = 8;
                    pyramid.sets = 8;
                    pyramid.repeatAll = false;
                    pyramid.copyFrom(settings);
                    addPreset(pyramid);

                    Preferences yoga = new Preferences();
                    yoga.name = "Yoga";
                    yoga.rounds = 10;	// 10 rounds
                    yoga.prepSeconds = 10;
                    yoga.endSound  = "Ding";
                    yoga.prepSound = "Ding";
                    yoga.workSound = "Chinese gong";
                    yoga.restSound = "Chinese gong";
                    yoga.finishSound = "Tingsha";
                    yoga.setTiming(120, 60, 3);	// 2 minutes of workout and one minute of rest (3 times)
                    yoga.countdownEnabled = false;
                    yoga.endsWithRest = false;
					yoga.repeats = 4;
					yoga.sets = 1;
					// Every default is inserted through addPreset, so the list comes out in name
					// order no matter the order of creation.
					yoga.repeatAll = true;
                    yoga.copyFrom(settings);
                    addPreset(yoga);

                    return (true);

                    } catch	(RecordStoreException e)
                            {
                            return (false);
                            }

            if (store == null)
                return (false);

            int recordCount;
            try	{
                recordCount = store.getNumRecords();
                } catch	(RecordStoreNotOpenException e)
                    {
                    return (false);
                    }

            // Picks the number of records per preset. It uses 20 if that divides the count;
            // otherwise the smallest divisor of 12 or more; and 12 below that. 36 records give 12,
            // so three presets; 26 give 13; 0 gives 20 and no presets.
            int recordsPerPreset;

            // Find the preset record size that divides the record count:
            if ((recordCount % 20) == 0)
                recordsPerPreset = 20;
            else if (recordCount >= 12)
                {
                int rec;
                // This always ends, because at worst rec reaches recordCount, which divides
                // itself. A prime count such as 23 gives one 23-record preset, but readPreset
                // returns at most 20, so it counts as corrupt.
                for (rec = 12; ((recordCount % rec) != 0); rec++)
                    { }

                recordsPerPreset = rec;
                }
            else
                recordsPerPreset = 12;

            // A count under 12 gives a quotient of 0, so nothing is read and the store is simply
            // closed.
            for (int r=0; r<recordCount/recordsPerPreset; r++)
                {
                Preferences preset = new Preferences();
                // Preset r starts at field offset r times the stride. With 20 records per preset,
                // preset 2 occupies IDs 41–60.
                if (readPreset(store, r*recordsPerPreset, recordsPerPreset, preset) != recordsPerPreset)
                    return (false); // Corrupted data!

                addPreset(preset);
                }

            try	{
                store.closeRecordStore();
                } catch	(RecordStoreNotOpenException e)
                    {
                    return (false);
                    } catch	(RecordStoreException e)
                        {
                        return (false);
                        }

            return (true);
            }

    /**
     * Copies each existing screen's values into settings, and titles the main screen with the
     * resulting name.
     */
    final void pushAllScreens()
            {
            if (mainScreen != null)
                {
                mainScreen.saveSettings(settings);
                mainScreen.setTitle(settings.name);
                }

            if (settingsScreen != null)
                settingsScreen.writeSettings(settings);

            if (soundScreen != null)
                soundScreen.saveSettings(settings);
            }

    /**
     * Rewrites the settings store: serial, launch count and color scheme as decimal text, then
     * settings' own records. That is the header layout loadSettings reads when there are not
     * exactly 14 records. Every store error is ignored.
     */
    void saveSettings()
            {
            try	{
                // The old store is deleted so that new records start again at ID 1, as
                // loadSettings expects.
                RecordStore.deleteRecordStore("SportTimer");
                } catch (RecordStoreNotFoundException e)
                    {
                    } catch (RecordStoreException e)
                        {
                        }

            // The records are built before the store is opened.
            byte[][] records = settings.toRecords();
            try	{
                RecordStore store = RecordStore.openRecordStore("SportTimer", true);
                if (store != null)
                    {
                    String serialString = "" + serial;
                    byte[] serialData = serialString.getBytes();
                    store.addRecord(serialData, 0, serialData.length);

                    String launchString = "" + launchCount;
                    byte[] launchData = launchString.getBytes();
                    store.addRecord(launchData, 0, launchData.length);

                    String schemeString = "" + colorScheme;
                    byte[] schemeData = schemeString.getBytes();
                    store.addRecord(schemeData, 0, schemeData.length);

                    for (int r=0; r<records.length; r++)
                        {
                        byte[] data = records[r];
                        store.addRecord(data, 0, data.length);
                        }

                    store.closeRecordStore();
                    }

                } catch	(RecordStoreNotOpenException e)
                        {
                        }
                    catch (InvalidRecordIDException e)
                        {
                        }
                    catch (RecordStoreFullException e)
                        {
                        }
                    catch (RecordStoreException e)
                        {
                        }

            // Hints to the VM to collect garbage after building the record arrays.
            System.gc();
            }

    /**
     * The checks are separate ifs rather than else-ifs, but each one compares against a different
     * command object, so at most one branch runs.
     */
    public void commandAction(Command command, Displayable display)
            {
             if (command == backCommand)
                 show(getMainScreen());

            if (command == saveCommand)
                {
                // Pulls the current screen values into settings before the named copy is taken
                // from it.
                pushAllScreens();

                // See if this name is not in use:
                String newName = saveBox.getString();

                Preferences theSame = null;

                for (int p=0; p<presets.size(); p++)
                    {
                    Preferences current = (Preferences) presets.elementAt(p);
                    // Names must match exactly, case included, to count as the same preset.
                    if (newName.compareTo(current.name) == 0)
                        {
                        theSame = current;
                        break;
                        }
                    }

                if (theSame == null)
                    {
                    // A fresh copy is made so that the previous settings object keeps its old
                    // name. The new object becomes both the live settings and the list entry.
                    settings = new Preferences(settings);
                    settings.name = newName;
                    getMainScreen().setTitle(newName);
                    addPreset(settings);

                    pushAllScreens();
                    // Writes the whole list, including the new preset, back to the presets store.
                    savePresets();
                    show(getMainScreen());
                    return;
                    } else
                        {
                        // Remembers the clashing preset, then asks whether to overwrite it; the
                        // main screen is the dialog's listener and receives the answer.
                        pendingPrefs = theSame;
                        Alert2 overwriteDialog = new Alert2("Warning!", appContext, 2);
                        overwriteDialog.addLine("Preset already exists! Overwrite?");
                        overwriteDialog.setLeftCommand("save_overwrite", "Yes", "");
                        overwriteDialog.setRightCommand("saveno", "No", "");
                        overwriteDialog.setListener(getMainScreen());
                        show(overwriteDialog);
                        return;
                        }
                }

            if (command == cancelCommand)
                {
                // Returns to the main screen without applying the rename text.
                show(mainScreen);
                }

            if (command == applyCommand)
                {
                String newName = renameBox.getString();
                // Renames the main screen's selected entry, then copies the screen's values into
                // settings.
                mainScreen.setSelectedName(newName);
                mainScreen.saveSettings(settings);
                show(mainScreen);
                }
            }

    /**
     * Builds a new list on each call, over the same presets Vector, with the given title, command
     * id, label and icon.
     */
    final PresetList createPresetList(String title, String commandId, String commandLabel, String icon)
            {
            if (presetList != null)
                presetList = null;

            presetList = new PresetList(appContext, presets, this, commandId, commandLabel, icon);
            presetList.setTitle(title);

            return (presetList);
            }

    /**
     * On first use it builds the main screen and gives renameBox its Apply and Cancel commands. On
     * every call it reloads settings into the main screen, so screen edits not yet pushed into
     * settings are replaced.
     */
    public final MainScreen getMainScreen()
            {
            if (mainScreen == null)
                {
                mainScreen = new MainScreen(appContext, settings, this);

                applyCommand = new Command("Apply", Command.OK, 20);
                renameBox.addCommand(applyCommand);

                cancelCommand = new Command("Cancel", Command.CANCEL, 20);
                renameBox.addCommand(cancelCommand);

                renameBox.setCommandListener(this);
                }

            loadMainScreen();

            return (mainScreen);
            }

    public final TimerCanvas getTimerCanvas()
            {
	    // Created once on first request and reused afterwards.
	    if (timerCanvas == null)
		timerCanvas = new TimerCanvas(this);
	    return (timerCanvas);
	    }

    /**
     * Startup: probe sound and backlight support, load settings and presets, count the launch,
     * then show the first screen.
     */
    protected void startApp()
            {
            Display display = Display.getDisplay(this);
            Displayable firstScreen = display.getCurrent();
            // A current displayable means the app is resuming from pause, so setup is skipped and
            // the existing screen stays.
            if (firstScreen != null)
                return;	// App paused/resumed

            Canvas startCanvas = new TimerCanvas2();
            appContext = new AppContext(startCanvas);

            // Test whether the device can play sounds:
            notifier = new Notifier(this);
            boolean soundOk = true;
            boolean silentModeOn = false;

            // The test plays a single "Ding" as the end sound; repeats is saved here and restored
            // afterwards.
            int temporaryRepeats = settings.repeats;
            settings.endSound = "Ding";
            settings.repeats = 1;
            settings.silentFallback = false;
            settings.soundEnabled = true;
            // If normal sound fails, the silent fallback is tried. If sound works, silentModeOn is
            // set true without a test.
            soundOk = notifier.testTone(1);
            if (!soundOk)
                {
                settings.silentFallback = true;
                settings.soundEnabled = false;
                silentModeOn = notifier.testTone(1);
                } else
                    {
                    silentModeOn = true;
                    }

            // Probe for vendor-specific device APIs:

            boolean nokiaLightAvailable = false;
            // Each vendor API counts as present when its class loads. Any exception, including a
            // missing class, marks it absent.
            try
                {
                Class.forName("com.nokia.mid.ui.DeviceControl");
                nokiaLightAvailable = true;
                } catch (Exception e) { nokiaLightAvailable = false; }

            settings.nokiaLight = nokiaLightAvailable;

            boolean samsungLightAvailable = false;
            try
                {
                Class.forName("com.samsung.util.LCDLight");
                samsungLightAvailable = true;
                } catch (Exception e)
                    {
                    samsungLightAvailable = false;
                    }

            settings.samsungLight = samsungLightAvailable;

            boolean motorolaFunLightAvailable = true;
            try
                {
                Class.forName("com.motorola.multimedia.FunLight");
                Class.forName("com.motorola.multimedia.FunLightException");
                } catch (Exception e)
                    {
                    motorolaFunLightAvailable = false;
                    }

            settings.motorolaFunLight = motorolaFunLightAvailable;

            boolean motorolaLightingAvailable = true;
            try
                {
                Class.forName("com.motorola.multimedia.Lighting");
                } catch (Exception e)
                    {
                    motorolaLightingAvailable = false;
                    }

            settings.motorolaLighting = motorolaLightingAvailable;

            boolean siemensLightAvailable = true;
            try
                {
                Class.forName("com.siemens.mp.game.Light");
                } catch (Exception e)
                    {
                    siemensLightAvailable = false;
                    }

            settings.siemensLight = siemensLightAvailable;

            boolean mmppBackLightAvailable = true;
            try
                {
                Class.forName("mmpp.media.BackLight");
                } catch (Exception e)
                    {
                    mmppBackLightAvailable = false;
                    }

            settings.mmppBackLight = mmppBackLightAvailable;

            boolean sprintSystemAvailable = true;
            try
                {
                Class.forName("com.sprintpcs.util.System");
                } catch (Exception e)
                    {
                    sprintSystemAvailable = false;
                    }

            settings.sprintSystem = sprintSystemAvailable;

            // When the Sprint system class is present, the mmpp and Samsung backlight flags are
            // turned off.
            if (sprintSystemAvailable)
                {
                settings.mmppBackLight = false;
                settings.samsungLight  = false;
                }

            boolean pointerEventsAvailable = startCanvas.hasPointerEvents();
            settings.pointerEvents = pointerEventsAvailable;

            // A zero total duration forces sets to 1.
            if (settings.getTotalSeconds() == 0)
                settings.sets = 1;

            // If there is no sound, retry with the Sprint fallback:
            if ((!settings.soundEnabled) && (settings.sprintSystem))
                {
                settings.sprintFallback = true;
                settings.soundEnabled = true;
                soundOk = notifier.testTone(1);
                if (soundOk)
                    silentModeOn = true;
                }

            settings.repeats = temporaryRepeats;

            // The flags touched during testing are replaced by the final results.
            settings.silentFallback = silentModeOn;
            settings.soundEnabled = soundOk;

            // The warning appears only when neither normal sound nor any fallback worked. It
            // includes the platform name, and a settings hint when that name contains "Nokia".
            if ((!settings.soundEnabled) && (!settings.silentFallback))
                {
                Alert2 soundAlert = new Alert2("Sound problems!", appContext, 3);
                soundAlert.setLeftCommand("helpok", "OK", "");
                soundAlert.setListener(getMainScreen());
                String platform = System.getProperty("microedition.platform");
                if (platform == null)
                    platform = "";
                soundAlert.addLine(platform);
                soundAlert.addLine("Sounds not allowed!");
                soundAlert.addLine("");
                soundAlert.addLine("Please check that silent mode is switched off and sounds are available in applications");
                int nokia = platform.indexOf("Nokia");
                if (nokia != -1)
                    {
                    soundAlert.addLine("(Settings -> Tones -> Application tones)");
                    }
                show(soundAlert);
                }

            // Loading comes after the probes, so values read from the store are applied on top of
            // the probed flags.
            loadSettings();
            loadPresets();

            // The count goes up once per cold start, and saveSettings writes it when the app is
            // destroyed.
            if (!isMultipleOf2048())
                launchCount++;

            // Copies screen values into settings before the main screen is fetched and reloaded
            // from it.
            pushAllScreens();

            MainScreen launchPoint = getMainScreen();

            NavigatorScreen navigator = new NavigatorScreen(Display.getDisplay(this), launchPoint);

            // The first launch shows the greeting as the navigator's first screen. Later launches
            // show a registration notice, or nothing extra.
            if (launchCount == 1)
                {
                if (helloDialog == null)
                    {
                    getMainScreen();

                    helloDialog = new Alert2("Hello!", appContext, 3);
                    helloDialog.setLeftCommand("helpok", "OK", "");

                    helloDialog.addLine("Thank you for try\\ing MITT!");
                    helloDialog.addLine("");
                    helloDialog.addLine("Few words abo\\ut how to use this app\\li\\ca\\ti\\on.");
                    helloDialog.addLine("");
                    helloDialog.addLine("Use your four\\-\\ways na\\vi\\ga\\ti\\on but\\tons to chan\\ge ti\\me va\\lu\\es and mov\\ing bet\\ween them.");
                    helloDialog.addLine("");
                    helloDialog.addLine("Press LEFT and RIGHT soft\\-\\keys to acc\\ess \"Op\\ti\\ons\" and \"Pre\\sets\" me\\nus.");
                    helloDialog.addLine("");
                    helloDialog.addLine("Press CENTRAL but\\ton to start/stop timer.");
                    helloDialog.setListener(mainScreen);
                    }

                helloDialog.setListener(mainScreen);
                navigator.firstScreen = helloDialog;
                show(navigator);
                return;
                } else
                    {
                    // From the 11th launch on, an "expired" alert is shown, and the navigator
                    // appears after it.
                    if (launchCount >= 11)
                        {
                        String regMessage = "Demo period expired. Please register!";
                        Alert regAlert = new Alert("Registration", regMessage, null, AlertType.INFO);
                        Display.getDisplay(this).setCurrent(regAlert, navigator);
                        return;
                        } else
                            if (launchCount > 1 && launchCount < 11)
                                {
                                String regMessage = "Demo version, " +
                                        (11-launchCount) +
                                        " executions left.";
                                Alert regAlert = new Alert("Registration", regMessage, null, AlertType.INFO);
                                Display.getDisplay(this).setCurrent(regAlert, navigator);
                                return;
                                }

                    show(navigator);
                    }
            }

    /**
     * A conditional destroy request is refused by throwing. Otherwise the method saves screen
     * values and settings, stops the workout and timer, then exits.
     */
    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException
            {
            if (unconditional == false)
                throw new MIDletStateChangeException(""); // Means "do not destroy".

            pushAllScreens();

            saveSettings();

            if (workoutTimer != null)
                workoutTimer.finish(false);

            if (timer != null)
                timer.cancel();

            notifyDestroyed();
            }

    /**
     * Nothing is released on pause; startApp detects the resume by the screen that is still
     * current.
     */
    protected void pauseApp()
            {
            }

   /**
    * Makes the given displayable current on this MIDlet's display.
    */
   public final void show(Displayable displayable)
            {
            Display.getDisplay(this).setCurrent(displayable);
            }
    }
