/*
 * Edits the interval timer setup held in app.settings and handles every menu, soft-key and dialog
 * command of the main screen. The item list is laid out with the startup item first, one
 * RoundGroupItem per interval set in the middle, and the warnings group last. The index arithmetic
 * in showItem, saveSettings, setSelectedName and the delset command relies on that order.
 * loadSettings rebuilds the list from a Preferences object and saveSettings writes it back, so
 * commands that change the set vectors call saveSettings first to keep unsaved edits. The go
 * command starts a WorkoutTimer that ticks once per second on a java.util.Timer.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MainScreen extends ListScreen implements ActionListener {

    /**
     * Owning application: it holds the shared settings, dialogs, screens and timer that onCommand
     * reads and replaces.
     */
    private MITT app;
    private TimeItem startupTime;
    private TimeItem workEndTime;
    private TimeItem restEndTime;
    /**
     * Groups the work-end and rest-end warning items; this group is appended as the last list
     * item, and those two items are never appended on their own.
     */
    private StandbyItem warningsGroup;
    /**
     * Copied from prefs.extendedMode and passed to every TimeItem and CountItem created here,
     * including the ones that loadSettings rebuilds.
     */
    private boolean warningsEnabled;

    /**
     * Builds the fixed items and the command bar; only the startup item is appended here, and the
     * sets and warnings group are added by loadSettings.
     */
    MainScreen(AppContext context, Preferences prefs, MITT app) {
         super(context);

        this.app = app;
        warningsEnabled = prefs.extendedMode;
        if (!prefs.extendedMode) {
            warningsEnabled = false;
        }
        this.startupTime = new TimeItem(this.context, this, "Startup time", "Startup", warningsEnabled);
        startupTime.showDisabled = false;
        this.append(startupTime);
        this.workEndTime = new TimeItem(this.context, this, "Workout end", "Work end", warningsEnabled);
        this.workEndTime.setName(this.context.getDefaultName());
        this.restEndTime = new TimeItem(this.context, this, "Rest end", "Rest end", warningsEnabled);
        this.restEndTime.setName(this.context.getDefaultName());
        // workEndTime and restEndTime are reachable only through this group.
        this.warningsGroup = new StandbyItem(this.context, this, workEndTime, restEndTime);
        warningsGroup.setLabel("Warnings:");

        commandBar.setListener(this);
        commandBar.setLeftCommand("options", "Options", "/options.png");
        commandBar.addMenuCommand("sounds", "Sounds", "");
        commandBar.addMenuCommand("config", "Settings", "");
        commandBar.addMenuCommand("addset", "Add Interval", "");
        commandBar.addMenuCommand("rename", "Rename Item", "");
        // The Register menu entry is decided once, at construction, from the app's registration
        // state.
        if (!app.isRegistered()) {
            commandBar.addMenuCommand("register", "Register", "");
        }
        commandBar.addMenuCommand("help", "Help", "");
        commandBar.addMenuCommand("exit", "Exit", "");
        commandBar.setMiddleCommand("go", "Go!", "");
        commandBar.setRightCommand("presets", "Presets", "/presets.png");
        commandBar.addSecondaryOption("presetload", "Load", "");
        commandBar.addSecondaryOption("presetsave", "Save", "");
        commandBar.addSecondaryOption("presetdelete", "Delete", "");
        rebuildLayout();
    }

    /**
     * Single dispatcher for menu, soft-key and dialog commands. The help, registration and exit
     * dialogs send their buttons back here, which is why helpok, noexit and exitapp are handled in
     * this method.
     */
    public final void onCommand(String command) {
        if (command.equals("go")) {
            // With no interval sets there is nothing to time, so Go does nothing.
            if (app.settings.workSeconds.size() == 0) {
                return;
            }
            boolean allow = true;
            // Trace: if launchCount is -1 and serial is 0 or not a multiple of 121, launchCount
            // becomes 11 and the registration dialog below is shown. If serial is a nonzero
            // multiple of 121, launchCount stays -1 and the workout starts.
            if (app.launchCount == -1) {
                allow = (app.serial != 0 && (app.serial % 121 == 0));
                if (!allow) {
                    app.launchCount = 11;
                }
            }
            app.stopAll();
            if (app.launchCount >= 11) {
                // The registration dialog is built once and cached on app; its OK button sends
                // helpok to the main screen, which shows this screen again.
                if (app.registrationDialog == null) {
                    app.getMainScreen();
                    app.registrationDialog = new Alert2("Registration.", app.appContext, 3);
                    app.registrationDialog.setLeftCommand("helpok", "OK", "");
                    app.registrationDialog.addLine("De\\mo pe\\riod ex\\pi\\red. Ple\\ase re\\gis\\ter! Vi\\sit http://\\work\\out\\-clock\\.example and get your re\\gis\\tra\\ti\\on code!");
                    app.registrationDialog.setListener(app.mainScreen);
                }
                app.show(app.registrationDialog);
                return;
            }
            TimerCanvas canvas = app.getTimerCanvas();
            // A Timer is created only when the canvas is not already showing and app.timer is
            // null, so pressing Go again does not schedule a second ticking task.
            if (Display.getDisplay(app).getCurrent() != canvas) {
                if (app.timer == null) {
                    canvas.setTitle(app.settings.name);
                    app.show(canvas);
                    canvas.repaint();
                    MainScreen mainScr = app.getMainScreen();
                    mainScr.rebuildLayout();
                    app.timer = new Timer();
                    app.workoutTimer = new WorkoutTimer(app.getTimerCanvas(), mainScr,
                                                    Display.getDisplay(app), app, app.settings, app.notifier);
                    // The first tick runs at once (delay 0), then every 1000 ms at a fixed rate.
                    app.timer.scheduleAtFixedRate(app.workoutTimer, 0L, 1000L);
                }
            }
        } else if (command.equals("sounds")) {
            app.stopAll();
            if (app.soundScreen == null) {
                app.soundScreen = new SoundSettingsScreen(app.appContext, app.settings, app);
            }
            // The screen is cached on app, so it is reloaded from app.settings on every visit to
            // drop values left over from an earlier one.
            app.soundScreen.loadSettings(app.settings);
            app.show(app.soundScreen);
        } else if (command.equals("config")) {
            app.stopAll();
            if (app.settingsScreen == null) {
                app.settingsScreen = new SettingsScreen(app.appContext, app.settings, app);
            }
            app.settingsScreen.readSettings(app.settings);
            app.show(app.settingsScreen);
        } else if (command.equals("addset")) {
            app.stopAll();
            // Current item values are written into settings first, because loadSettings below
            // rebuilds every item from settings and would otherwise lose unsaved edits.
            this.saveSettings(app.settings);
            if (app.settings.workSeconds.size() == 0) {
                // With no sets yet, setTiming with fixed values supplies the first one.
                app.settings.setTiming(20, 10, 8);
            } else {
                // Otherwise the new set copies the last set's six values; non-null names are
                // duplicated with new String, so the new entry holds its own String objects.
                int ws = ((Integer) app.settings.workSeconds.lastElement()).intValue();
                String wn = (String) app.settings.workNames.lastElement();
                if (wn != null) {
                    wn = new String(wn);
                }
                int rs = ((Integer) app.settings.restSeconds.lastElement()).intValue();
                String rn = (String) app.settings.restNames.lastElement();
                if (rn != null) {
                    rn = new String(rn);
                }
                int rc = ((Integer) app.settings.roundCounts.lastElement()).intValue();
                String rd = (String) app.settings.roundNames.lastElement();
                if (rd != null) {
                    rd = new String(rd);
                }
                app.settings.addSet(ws, wn, rs, rn, rc, rd);
            }
            this.loadSettings(app.settings);
            // After an add at least one set exists, so Delete Interval is offered after Add
            // Interval.
            this.commandBar.addOptionAfter("delset", "Delete Interval", "", "addset");
            repaint();
        } else if (command.equals("delset")) {
            app.stopAll();
            // Item 0 is the startup item, so list index 1 maps to set 0; a selected index of 3
            // removes the third set. The bounds test rejects the startup item and the warnings
            // group.
            int i = this.getSelectedIndex() - 1;
            if (i >= 0 && i < app.settings.workSeconds.size()) {
                //preserve settings entered so far
                this.saveSettings(app.settings);
                //remove set
                app.settings.workSeconds.removeElementAt(i);
                // The six vectors are parallel, with one entry per set, so the same index is
                // removed from each to keep them aligned.
                app.settings.workNames.removeElementAt(i);
                app.settings.restSeconds.removeElementAt(i);
                app.settings.restNames.removeElementAt(i);
                app.settings.roundCounts.removeElementAt(i);
                app.settings.roundNames.removeElementAt(i);
                //restore settings
                this.loadSettings(app.settings);
                //update commandBar if needed
                if (app.settings.workSeconds.size() == 0) {
                    // Once the last set is gone, delete is withdrawn and focus returns to the
                    // startup item, since the old selection no longer exists.
                    this.commandBar.removeOption("delset");
                    this.startupTime.setFocused(true);
                    this.showItem(0);
                }
                repaint();
            }
            repaint();
        } else if (command.equals("rename")) {
            app.stopAll();
            app.show(app.renameBox);
            repaint();
        } else if (command.equals("help")) {
            // The help dialog is built once and cached on app; its listener is set on every show
            // so that its OK comes back to this screen.
            if (app.helpDialog == null) {
                app.helpDialog = new Alert2("MITT Help.", app.appContext, 3);
                app.helpDialog.setLeftCommand("helpok", "OK", "");
                app.helpDialog.addLine("Press LEFT and RIGHT buttons for navigation, UP and DOWN for adjusting time and max round values, * for sounds config screen, # for other settings screen.");
                app.helpDialog.addLine("");
                app.helpDialog.addLine("Press Left soft button to access \"Options\" menu. Using this menu you can add, delete or rename intervals, change sounds and application settings.");
                app.helpDialog.addLine("");
                app.helpDialog.addLine("Press Right soft button to access \"Presets\" menu. Using this menu you can save, load and delete timer settings within your phone memory.");
                app.helpDialog.addLine("");
                app.helpDialog.addLine("See de\\ta\\il\\ed ins\\truc\\ti\\ons at http://\\work\\out\\-clock\\.example/\\de\\tails\\.html");
            }
            app.helpDialog.setListener(this);
            app.show(app.helpDialog);
        } else if (command.equals("helpok")) {
            app.show(this);
        } else if (command.equals("presetload")) {
            app.stopAll();
            app.show(app.createPresetList("Load preset", "load", "Load", ""));
        } else if (command.equals("presetdelete")) {
            app.stopAll();
            app.show(app.createPresetList("Delete preset", "delete", "Delete", ""));
        } else if (command.equals("presetsave")) {
            app.stopAll();
            TextBox box;
            // The save box is cached on app; when it is reused, only its text is refreshed to the
            // current preset name.
            if (app.saveBox != null) {
                app.saveBox.setString(app.settings.name);
                box = app.saveBox;
            } else {
                // Maximum length is the larger of 20 and the current name length, so the existing
                // name always fits; constraint 0 is TextField.ANY. Save and cancel go to app's
                // command listener, not to this screen.
                app.saveBox = new TextBox("Save preset as", app.settings.name,
                        20 > app.settings.name.length() ? 20 : app.settings.name.length(), 0);
                app.saveCommand = new Command("Save", Command.SCREEN, 10);
                app.saveBox.addCommand(app.saveCommand);
                app.saveBox.addCommand(app.cancelCommand);
                app.saveBox.setCommandListener(app);
                box = app.saveBox;
            }
            app.show(box);
        } else if (command.equals("save_overwrite")) {
            // pendingPrefs is the preset chosen for overwriting; when it is null, this command
            // only returns to the main screen.
            if (app.pendingPrefs != null) {
                app.stopAll();
                // A new Preferences is built from the current settings and given the stored
                // preset's name. It replaces that preset's slot in app.presets; then pendingPrefs
                // is cleared, the timer is reset and the presets are persisted.
                app.settings = new Preferences(app.settings);
                app.settings.name = app.pendingPrefs.name;
                app.presets.setElementAt(app.settings, app.presets.indexOf(app.pendingPrefs));
                app.pendingPrefs = null;
                app.resetTimer();
                app.savePresets();
            }
            app.show(app.getMainScreen());
        } else if (command.equals("saveno")) {
            app.pendingPrefs = null;
            app.show(this);
        } else if (command.equals("register")) {
            app.stopAll();
            app.show(new RegistrationScreen(app.appContext, app));
        } else if (command.equals("exit")) {
            // Confirmation dialog: Yes sends exitapp and No sends noexit, both back to this
            // screen.
            Alert2 appExit = new Alert2("Close appliation", context, 2);
            appExit.addLine("Exit MITT?");
            appExit.setLeftCommand("exitapp", "Yes", "");
            appExit.setRightCommand("noexit", "No", "");
            appExit.setListener(this);
            app.show(appExit);
        } else if (command.equals("exitapp")) {
            app.stopAll();
            try {
                // destroyApp(true) is called unconditionally; a MIDletStateChangeException is only
                // printed.
                app.destroyApp(true);
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
        } else if (command.equals("noexit")) {
            app.show(this);
        }
    }

    /**
     * Rebuilds the whole item list from prefs. The startup item and warnings group are reused, but
     * every set's items are created anew, so focus inside the old groups is lost.
     */
    final void loadSettings(Preferences prefs) {
        warningsEnabled = prefs.extendedMode;
        this.clearItems();
        setTitle(prefs.name);
        workEndTime.setValue(prefs.workBuzzAt);
        restEndTime.setValue(prefs.restBuzzAt);
        startupTime.setValue(prefs.prepSeconds);
        // A null startup name falls back to "Startup"; a null set name keeps the caption passed to
        // the new item.
        if (prefs.startupName != null) {
            startupTime.setName(prefs.startupName);
        } else {
            startupTime.setName("Startup");
        }
        this.append(startupTime);
        // Each index is read from all six set vectors, so they must each hold at least
        // workSeconds.size() entries.
        for (int i = 0; i < prefs.workSeconds.size(); i++) {
            TimeItem workTime = null;
            TimeItem restTime = null;
            CountItem rounds = null;
            workTime = new TimeItem(this.context, this, "Workout time", "Workout", warningsEnabled);
            workTime.setValue(((Integer) prefs.workSeconds.elementAt(i)).intValue());
            String name = (String) prefs.workNames.elementAt(i);
            if (name != null) {
                workTime.setName(name);
            }
            restTime = new TimeItem(this.context, this, "Rest time", "Rest", warningsEnabled);
            restTime.setValue(((Integer) prefs.restSeconds.elementAt(i)).intValue());
            name = (String) prefs.restNames.elementAt(i);
            if (name != null) {
                restTime.setName(name);
            }
            rounds = new CountItem(this.context, this, "Rounds", "Rounds", warningsEnabled);
            rounds.setValue(((Integer) prefs.roundCounts.elementAt(i)).intValue());
            name = (String) prefs.roundNames.elementAt(i);
            if (name != null) {
                rounds.setName(name);
            }
            this.append(new RoundGroupItem(this.context, this, workTime, restTime, rounds));
        }
        //Add round labels such as 1/5
        if (items.size() > 2) {
            String rl = Integer.toString(items.size() - 1);
            for (int i = 1; i < items.size(); i++) {
                RoundGroupItem group = (RoundGroupItem) items.elementAt(i);
                group.setRoundLabel(Integer.toString(i) + "/" + rl);
            }
        }
        //single set - hide round label
        if (items.size() == 2) {
            RoundGroupItem group = (RoundGroupItem) items.lastElement();
            group.setRoundLabel("");
        }
        // The warnings group is appended only after the labels are set, so the label loop casts
        // nothing but RoundGroupItems.
        this.append(warningsGroup);

        if (items.size() == 1) {
            this.commandBar.removeOption("delset");
        } else {
            this.commandBar.addOptionAfter("delset", "Delete Interval", "", "addset");
        }
        this.rebuildLayout();
        repaint();
    }

    /**
     * Adjusts the Options menu to the shown item. The last item (warnings group) cannot be
     * renamed, and neither it nor the startup item at index 0 can be deleted.
     */
    public final void showItem(int index) {
        super.showItem(index);
        if (index == items.size() - 1) {
            commandBar.removeOption("rename");
        } else {
            commandBar.addOptionAfter("rename", "Rename Item", "", "delset");
            commandBar.addOptionAfter("rename", "Rename Item", "", "addset");
        }
        if (index == 0 || index == items.size() - 1) {
            commandBar.removeOption("delset");
        } else {
            commandBar.addOptionAfter("delset", "Delete Interval", "", "addset");
        }
    }

    /**
     * Base key handling runs first; then * opens sound settings and # opens general settings.
     */
    public final void handleKeyPressed(int keyCode) {
        super.handleKeyPressed(keyCode);
        if (keyCode == Canvas.KEY_STAR) {
            onCommand("sounds");
        } else if (keyCode == Canvas.KEY_POUND) {
            onCommand("config");
        }
    }

    /**
     * Writes the list back into prefs. The six set vectors are cleared and refilled in step, so
     * they stay parallel, with one entry per RoundGroupItem.
     */
    public final void saveSettings(Preferences prefs) {
        prefs.name = getTitle();
        prefs.startupName = startupTime.getName();
        prefs.prepSeconds = startupTime.getValue();
        prefs.workBuzzAt = workEndTime.getValue();
        prefs.restBuzzAt = restEndTime.getValue();
        prefs.workSeconds.removeAllElements();
        prefs.workNames.removeAllElements();
        prefs.restSeconds.removeAllElements();
        prefs.restNames.removeAllElements();
        prefs.roundCounts.removeAllElements();
        prefs.roundNames.removeAllElements();
        // Index 0 (startup) and the last index (warnings group) are skipped. With startup, 2 sets
        // and warnings, size is 4 and i takes the values 1 and 2.
        for (int i = 1; i < items.size() - 1; i++) {
            RoundGroupItem group = (RoundGroupItem) items.elementAt(i);
            NumericItem workTime = group.workTime;
            prefs.workNames.addElement(workTime.getName());
            prefs.workSeconds.addElement(new Integer(workTime.getValue()));
            NumericItem restTime = group.restTime;
            prefs.restNames.addElement(restTime.getName());
            prefs.restSeconds.addElement(new Integer(restTime.getValue()));
            NumericItem rounds = group.rounds;
            prefs.roundNames.addElement(rounds.getName());
            prefs.roundCounts.addElement(new Integer(rounds.getValue()));
        }
    }

    /**
     * Applies a new name to the selected item. At index 0 that is the startup item; inside a set
     * group it is whichever of work, rest or rounds has focus. The last item, the warnings group,
     * is left unchanged.
     */
    final void setSelectedName(String name) {
        if (this.getSelectedIndex() == 0) {
            NumericItem startup = (NumericItem) items.elementAt(getSelectedIndex());
            startup.setName(name);
        } else if (this.getSelectedIndex() < items.size() - 1) {
            RoundGroupItem group = (RoundGroupItem) items.elementAt(getSelectedIndex());
            NumericItem item = null;
            if (group.workTime.isFocused()) {
                item = group.workTime;
            } else if (group.restTime.isFocused()) {
                item = group.restTime;
            } else if (group.rounds.isFocused()) {
                item = group.rounds;
            }
            item.setName(name);
        }
    }

}
