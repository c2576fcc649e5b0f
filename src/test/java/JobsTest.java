/*
 * Drives MITT as a user would, through the Phone helper: each test starts a headless phone with
 * empty record stores, presses keys, taps or picks soft-key menu entries, then checks the shown
 * screen, the app's settings or private fields read by reflection. Tests that reach the workout
 * cancel the app's java.util.Timer and call WorkoutTimer.run() by hand, so each call is one tick
 * and nothing runs in the background. Settings are read after p.app.stopAll(), and
 * exit().restart() keeps the record stores so saved values and launch counts can be checked on the
 * next start.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// One test a job, each through MITT as a user runs it.
public class JobsTest {

    /**
     * From MITT's first screen, the left soft key leads to the main screen; the assertion stops a
     * test early if that screen is not reached.
     */
    private static Phone atMain() throws Exception {
        Phone p = Phone.start();
        p.keys(Phone.LEFT_SOFT);
        assertTrue(p.current() instanceof MainScreen);
        return p;
    }

    @Test
    public void startChecksSoundCountsTrialRunsAndExpiryBlocksGo() throws Exception {
        // The first launch shows the titled "Hello!" screen rather than a trial alert; each later
        // restart is another launch, so launch 2 reports 9 runs left and launch 11, after nine
        // more restarts, reports the period as expired.
        Phone p = Phone.start();
        assertTrue(p.app.settings.soundEnabled);
        assertEquals("Hello!", Phone.field(p.current(), "title"));
        p = p.exit().restart();
        assertEquals("Demo version, 9 executions left.", ((Alert) p.current()).getString());
        for (int i = 0; i < 9; i++) {
            p = p.exit().restart();
        }
        assertEquals("Demo period expired. Please register!", ((Alert) p.current()).getString());
        // Go on the main screen after expiry opens the registration dialog instead of starting a
        // workout, so no java.util.Timer is created.
        p.app.show(p.app.getMainScreen());
        p.keys(Phone.FIRE);
        assertSame(p.app.registrationDialog, p.current());
        assertNull(p.app.timer);
    }

    @Test
    public void editProgramByKeysAndPointer() throws Exception {
        // The default program has 20 s of work and 10 s of rest, so raising the work minutes from
        // 0 to 1 gives 60 + 20 = 80 s, and "0130" gives 1 * 60 + 30 = 90 s of startup.
        Phone p = atMain();
        p.digits("0130");                 // startup 01:30, then on to the work time
        p.keys(Phone.UP);                 // work minutes 0 -> 1
        p.keys(Phone.RIGHT, Phone.RIGHT); // past work seconds to rest minutes
        p.keys(Phone.RIGHT, Phone.DOWN);  // rest seconds 10 -> 9
        p.keys(Phone.RIGHT).digits("12"); // rounds 12, then on to the work warning
        p.keys(Phone.RIGHT, Phone.UP);    // work warning 00:01
        MainScreen main = (MainScreen) p.current();
        // The rest warning is reached through the last row's volumeChoice field, and its y is read
        // to aim the taps.
        TimeItem restEnd = (TimeItem) ((StandbyItem) main.items.lastElement()).volumeChoice;
        // The first tap moves the focus to the row and the second selects its seconds part; after
        // that, two UPs raise the rest warning from 0 to 2.
        p.tap(170, restEnd.getY() + 2);   // focus the rest warning
        p.tap(170, restEnd.getY() + 2);   // its seconds
        assertFalse(((ScreenItem) main.items.elementAt(1)).isFocused()); // only the tapped row has the focus
        p.keys(Phone.UP, Phone.UP);
        p.app.stopAll();
        Preferences s = p.app.settings;
        assertEquals(90, s.prepSeconds);
        assertEquals(new Integer(80), s.workSeconds.elementAt(0));
        assertEquals(new Integer(9), s.restSeconds.elementAt(0));
        assertEquals(new Integer(12), s.roundCounts.elementAt(0));
        assertEquals(1, s.workBuzzAt);
        assertEquals(2, s.restBuzzAt);
    }

    @Test
    public void addAndDeleteInterval() throws Exception {
        // The new interval is a second entry in workSeconds; the settings are read after
        // stopAll().
        Phone p = atMain();
        p.menu(Phone.LEFT_SOFT, "Add Interval");
        p.app.stopAll();
        assertEquals(2, p.app.settings.workSeconds.size());
        // From the startup minutes, seven steps pass startup seconds and interval 1's work
        // minutes, work seconds, rest minutes, rest seconds and rounds, then land on interval 2's
        // work minutes, which is row 2 after the startup row and interval 1.
        p.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT); // to interval 2
        assertEquals(2, ((MainScreen) p.current()).getSelectedIndex());
        p.keys(Phone.UP);                 // interval 2 work 1:20
        p.keys(Phone.LEFT);               // back to interval 1
        // Delete removes the selected interval 1, not the last one, so the one entry left is the
        // former interval 2 with its 80 s of work.
        p.menu(Phone.LEFT_SOFT, "Delete Interval");
        p.app.stopAll();
        assertEquals(1, p.app.settings.workSeconds.size());
        assertEquals(new Integer(80), p.app.settings.workSeconds.elementAt(0));
    }

    @Test
    public void renameItem() throws Exception {
        // Four steps from the startup minutes reach interval 1's rest minutes, so a rename goes to
        // the rest name.
        Phone p = atMain();
        p.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT); // interval 1, rest time
        // The reference is kept now because opening the Save box changes p.app.cancelCommand to
        // that box's Cancel, and the rename box's Cancel is needed again later.
        Command renameCancel = p.app.cancelCommand; // on the rename box since the main screen was made
        p.menu(Phone.RIGHT_SOFT, "Save");
        p.command(p.app.cancelCommand);   // the Save box's Cancel
        assertTrue(p.current() instanceof MainScreen);
        p.menu(Phone.LEFT_SOFT, "Rename Item");
        // Cancelling the rename box leaves restNames[0] null.
        p.command(renameCancel);
        assertTrue(p.current() instanceof MainScreen);
        assertNull(p.app.settings.restNames.elementAt(0));
        p.menu(Phone.LEFT_SOFT, "Rename Item");
        TextBox box = (TextBox) p.current();
        box.setString("Walk");
        // applyCommand is private to MITT, so it is read by reflection to confirm the text; only
        // the rest name changes, and the work name stays null.
        p.command((Command) Phone.field(p.app, "applyCommand"));
        assertTrue(p.current() instanceof MainScreen);
        assertEquals("Walk", p.app.settings.restNames.elementAt(0));
        assertNull(p.app.settings.workNames.elementAt(0));
    }

    @Test
    public void goRunsTheWorkoutToTheEnd() throws Exception {
        // Go with the default program: 5 s of get ready, then 8 rounds of 20 s work and 10 s rest.
        Phone p = atMain();
        p.keys(Phone.FIRE);
        assertTrue(p.current() instanceof TimerCanvas);
        WorkoutTimer timer = p.app.workoutTimer;
        // The scheduled timer is cancelled and the sleep gives a tick already under way time to
        // finish, so from here on only the run() calls below advance the workout.
        p.app.timer.cancel();
        Thread.sleep(100);
        int ticks = 0;
        // The loop stops when the app clears its timer at the end of the workout, or after 400
        // ticks so a workout that never ends cannot hang the test.
        while (p.app.timer == null ? false : ticks < 400) {
            timer.run();
            ticks++;
            // After five ticks of get ready, tick 8 falls inside the first work phase, and the
            // notifier already holds a player for the phase-change sound.
            if (ticks == 8) {
                assertEquals(1, Phone.intField(timer, "phase"));
                assertNotNull(Phone.field(p.app.notifier, "player"));
            }
            // the elapsed slice 13, 17 and 19 s into the 20 s work: its edge meets the sides at 88 * tan, the top at 96 * tan
            if (ticks == 18) {
                assertEquals(0xff7777, p.pixel(2, 160));
            } else if (ticks == 22) {
                assertEquals(0xffffff, p.pixel(2, 29));
            } else if (ticks == 24) {
                assertEquals(0xffffff, p.pixel(67, 20));
            }
        }
        // Lets the queued screen change run before the shown screen is checked.
        p.settle();
        // 8 * 20 + 7 * 10 = 230 s counts eight work phases and seven rests; the tick count adds
        // the 5 get-ready ticks to these 230.
        assertEquals(8 * 20 + 7 * 10, Phone.intField(timer, "elapsedSeconds")); // no rest after the last round
        assertEquals(5 + 230, Phone.intField(timer, "tickCount"));
        assertNull(p.app.timer);
        assertTrue(p.current() instanceof MainScreen);
    }

    @Test
    public void timerScreenKeysAndMenu() throws Exception {
        Phone p = atMain();
        p.keys(Phone.FIRE);
        p.app.timer.cancel();
        Thread.sleep(100);
        WorkoutTimer timer = p.app.workoutTimer;
        // While paused, a tick leaves phaseTimeLeft as it was; after Resume, one tick lowers it by
        // exactly 1.
        p.keys(Phone.RIGHT_SOFT);         // Pause
        int left = Phone.intField(timer, "phaseTimeLeft");
        timer.run();
        assertEquals(left, Phone.intField(timer, "phaseTimeLeft"));
        p.keys(Phone.RIGHT_SOFT);         // Resume
        timer.run();
        assertEquals(left - 1, Phone.intField(timer, "phaseTimeLeft"));
        p.keys(Phone.RIGHT);              // step forward: get ready -> work
        assertEquals(1, Phone.intField(timer, "phase"));
        p.keys(Phone.LEFT);               // step back: work -> get ready
        assertEquals(0, Phone.intField(timer, "phase"));
        p.keys(Phone.STAR, Phone.RIGHT);  // locked: RIGHT does nothing
        assertEquals(0, Phone.intField(timer, "phase"));
        // POUND unlocks the keys, after which RIGHT steps forward to work again.
        p.keys(Phone.POUND, Phone.RIGHT_SOFT, Phone.RIGHT);
        assertEquals(1, Phone.intField(timer, "phase"));
        p.keys(Phone.DOWN);
        assertTrue(p.app.settings.rotated);
        // Paints the timer screen before its menu is opened, as the phone would.
        p.paint();
        p.menu(Phone.FIRE, "Rotate");
        assertFalse(p.app.settings.rotated);
        // Two UPs set timeMode to 2, and the menu entries then set 1 and 0, so each mode is chosen
        // once.
        p.keys(Phone.UP, Phone.UP);
        assertEquals(2, p.app.settings.timeMode);
        p.menu(Phone.FIRE, "Elapsed mode");
        assertEquals(1, p.app.settings.timeMode);
        p.paint();
        p.menu(Phone.FIRE, "Countdown mode");
        assertEquals(0, p.app.settings.timeMode);
        // Stop returns to the main screen and clears the app's timer.
        p.keys(Phone.LEFT_SOFT);          // Stop
        assertTrue(p.current() instanceof MainScreen);
        assertNull(p.app.timer);
    }

    @Test
    public void soundsChooseRepeatPlayApplyAndCancel() throws Exception {
        Phone p = atMain();
        // STAR opens the sound settings; one step right raises the volume from 5 to 6.
        p.keys(Phone.STAR);
        assertTrue(p.current() instanceof SoundSettingsScreen);
        p.keys(Phone.RIGHT);              // volume 6
        p.keys(Phone.DOWN, Phone.RIGHT);  // vibra on
        // The work sound row is read by reflection so the tap can hit its y.
        ScreenItem workSound = (ScreenItem) Phone.field(p.current(), "workSound");
        p.tap(20, workSound.y + 2);       // focus the work sound row
        p.keys(Phone.RIGHT);              // work sound Gong3 -> Gong17
        p.keys(Phone.DOWN, Phone.RIGHT);  // its repeat 1 -> 2
        // Play uses the edited values before they are applied: the notifier repeats twice and
        // holds a player.
        p.keys(Phone.LEFT_SOFT);          // Play
        assertEquals(2, p.app.notifier.repeatCount);
        assertNotNull(Phone.field(p.app.notifier, "player"));
        p.keys(Phone.FIRE);               // Apply
        assertTrue(p.current() instanceof MainScreen);
        Preferences s = p.app.settings;
        assertEquals(6, s.volume);
        assertTrue(s.vibrate);
        assertEquals("Gong17", s.workSound);
        assertEquals(2, s.workRepeat);
        // Raising the volume to 7 and then cancelling keeps the applied 6.
        p.keys(Phone.STAR, Phone.RIGHT, Phone.RIGHT_SOFT); // volume 7, Cancel
        p.app.stopAll();
        assertEquals(6, p.app.settings.volume);

        p = atMain();                     // a phone that names no platform, where the sound check failed
        p.app.settings.soundEnabled = false;
        // With sound marked unavailable and no platform name, STAR must still open the sound
        // settings; the finally block puts the property back so later tests see the platform
        // again.
        String platform = System.clearProperty("microedition.platform");
        try {
            p.keys(Phone.STAR);
        } finally {
            System.setProperty("microedition.platform", platform);
        }
        assertTrue(p.current() instanceof SoundSettingsScreen);
    }

    @Test
    public void settingsPreviewCancelAndApply() throws Exception {
        Phone p = atMain();
        // POUND opens the settings; the colour scheme is the fifth row, and choosing Blue2 changes
        // Palette.textColor at once, before Apply.
        p.keys(Phone.POUND, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT); // colour scheme Blue2
        assertEquals(0xffffff, Palette.textColor);
        // Cancel brings the text colour back to the scheme in use.
        p.keys(Phone.RIGHT_SOFT);         // Cancel
        assertEquals(0x000000, Palette.textColor);
        assertTrue(p.current() instanceof MainScreen);
        // Four UPs return to the flashing row, and one step right turns flashing on.
        p.keys(Phone.POUND, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.RIGHT); // back up to flashing
        p.keys(Phone.DOWN, Phone.RIGHT, Phone.RIGHT);    // standby: play sound
        p.keys(Phone.DOWN, Phone.RIGHT, Phone.RIGHT);    // every 2 s
        p.keys(Phone.DOWN, Phone.LEFT);                  // last round rest
        p.keys(Phone.DOWN, Phone.RIGHT, Phone.RIGHT);    // BlackWhite
        // Apply stores all the choices at once; BlackWhite is colour scheme 2.
        p.keys(Phone.LEFT_SOFT);                         // Apply
        Preferences s = p.app.settings;
        assertTrue(s.flashing);
        assertEquals(2, s.backlight);
        assertEquals(2, s.standbyRepeat);
        assertTrue(s.endsWithRest);
        assertEquals(2, p.app.colorScheme);
    }

    @Test
    public void presetsLoadSaveOverwriteDelete() throws Exception {
        Phone p = atMain();
        // The first entry of the Load list is Boxing, whose work time is 180 s.
        p.menu(Phone.RIGHT_SOFT, "Load");
        p.keys(Phone.FIRE);               // Boxing
        assertEquals("Boxing", p.app.getMainScreen().getTitle());
        assertEquals(new Integer(180), p.app.settings.workSeconds.elementAt(0));
        assertTrue(p.app.settings.soundEnabled);

        // Saving under a new name adds a preset, so there are seven, one more than the six present
        // before.
        p.menu(Phone.RIGHT_SOFT, "Save");
        ((TextBox) p.current()).setString("Mine");
        p.command(p.app.saveCommand);
        assertEquals(7, p.app.presets.size());

        p.keys(Phone.UP);                 // startup 00:30 -> 01:30
        // "Yoga" is already a preset, so Save asks before overwriting; after Yes, the last preset
        // holds the edited program, 90 s of startup and Boxing's 180 s of work.
        p.menu(Phone.RIGHT_SOFT, "Save");
        ((TextBox) p.current()).setString("Yoga");
        p.command(p.app.saveCommand);
        assertEquals("Preset already exists! Overwrite?", ((java.util.Vector) Phone.field(p.current(), "lines")).elementAt(0));
        p.keys(Phone.LEFT_SOFT);          // Yes
        Preferences yoga = (Preferences) p.app.presets.lastElement();
        assertEquals("Yoga", yoga.name);
        assertEquals(90, yoga.prepSeconds);
        assertEquals(new Integer(180), yoga.workSeconds.elementAt(0));

        // After a restart the count and the overwritten values come back from the record store,
        // and "Mine" sits at index 2.
        p = p.exit().restart();           // what was saved is in the record store
        assertEquals(7, p.app.presets.size());
        assertEquals(90, ((Preferences) p.app.presets.lastElement()).prepSeconds);
        assertEquals("Mine", ((Preferences) p.app.presets.elementAt(2)).name);

        p.app.show(p.app.getMainScreen());
        p.menu(Phone.RIGHT_SOFT, "Delete");
        // Two DOWNs and FIRE pick index 2, "Mine"; after deleting it and restarting, "Rope
        // Skipping" moves up to index 2.
        p.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE); // Mine
        p.keys(Phone.LEFT_SOFT);          // Yes
        p = p.exit().restart();
        assertEquals(6, p.app.presets.size());
        assertEquals("Rope Skipping", ((Preferences) p.app.presets.elementAt(2)).name);

        // The store is rebuilt from only the first five records of one preset, and the next start
        // must finish in under 3000 ms.
        RecordStore.deleteRecordStore("SportTimerPresets"); // a save cut short after five records
        RecordStore store = RecordStore.openRecordStore("SportTimerPresets", true);
        byte[][] records = ((Preferences) p.app.presets.elementAt(0)).toRecords();
        for (int r = 0; r < 5; r++) {
            store.addRecord(records[r], 0, records[r].length);
        }
        store.closeRecordStore();
        long start = System.currentTimeMillis();
        p = p.exit().restart();
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    @Test
    public void help() throws Exception {
        Phone p = atMain();
        p.menu(Phone.LEFT_SOFT, "Help");
        assertSame(p.app.helpDialog, p.current());
        // DOWN moves within the help text before the left soft key closes it.
        p.keys(Phone.DOWN, Phone.LEFT_SOFT);
        assertTrue(p.current() instanceof MainScreen);
    }

    @Test
    public void registerRefusesAnInvalidCode() throws Exception {
        Phone p = atMain();
        p.menu(Phone.LEFT_SOFT, "Register");
        RegistrationScreen reg = (RegistrationScreen) p.current();
        // Four digits come from keys; the paint sets keypadX, cellSize and the row positions that
        // the taps are aimed at.
        p.digits("1234");
        p.paint();
        int x = Phone.intField(reg, "keypadX") + Phone.intField(reg, "cellSize") / 2;
        // x is the centre of the keypad's first column; the tap in row 1 enters 0 and the tap two
        // cells right in row 2 enters 7.
        p.tap(x, Phone.intField(reg, "row1Y") + 4);            // 0
        p.tap(x + 2 * Phone.intField(reg, "cellSize"), Phone.intField(reg, "row2Y") + 4); // 7
        assertEquals("123407", Phone.field(reg, "enteredCode"));
        p.digits("999");
        // Apply rejects the code: the app stays unregistered and launchCount stays 1 on this first
        // launch.
        p.keys(Phone.LEFT_SOFT);          // Apply
        assertEquals("Registration code is invalid!", ((java.util.Vector) Phone.field(p.current(), "lines")).elementAt(0));
        assertFalse(p.app.isRegistered());
        assertEquals(1, p.app.launchCount);
        p.keys(Phone.LEFT_SOFT);
        assertTrue(p.current() instanceof MainScreen);
    }

    @Test
    public void exitAsksAndSettingsSurviveRestart() throws Exception {
        Phone p = atMain();
        // UP raises the startup minutes, giving 1 * 60 + 5 = 65 s.
        p.keys(Phone.UP);                 // startup 01:05
        p.menu(Phone.LEFT_SOFT, "Exit");
        p.keys(Phone.RIGHT_SOFT);         // No
        assertTrue(p.current() instanceof MainScreen);
        p.menu(Phone.LEFT_SOFT, "Exit");
        p.keys(Phone.LEFT_SOFT);          // Yes
        // Yes has already ended MITT, so restart() is called without exit(); the second start
        // counts launch 2.
        p = p.restart();
        assertEquals(65, p.app.settings.prepSeconds);
        assertEquals(2, p.app.launchCount);
    }

    @Test
    public void standbyAlertsDuringWorkout() throws Exception {
        Phone p = atMain();
        // A backlight setting of 3 shows an alert, and standbyRepeat is also set to 3 before Go.
        p.app.settings.backlight = 3;     // show an alert
        p.app.settings.standbyRepeat = 3;
        p.keys(Phone.FIRE);
        p.app.timer.cancel();
        Thread.sleep(100);
        for (int i = 0; i < 4; i++) {
            p.app.workoutTimer.run();
        }
        // Lets the alert that was raised during the four hand-run ticks become the shown screen.
        p.settle();
        assertEquals("Wake up!", ((Alert) p.current()).getString());
    }
}
