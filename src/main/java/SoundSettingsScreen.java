/**
 * Builds the sound configuration screen from Preferences and copies values between its widgets and
 * a Preferences object. The tone choices offered depend on the fullSounds, gongSounds and
 * basicSounds flags, and a choice field is shown only when it has more than one option. The work,
 * rest and finish fields are wrapped, together with a hidden RepeatSetting, in a StandbyItem.
 * Apply saves into app.settings and Cancel reloads from it, both returning to the main screen,
 * while the left soft key previews the focused tone.
 */
public final class SoundSettingsScreen extends ListScreen implements ActionListener {

    private MITT app;

    private IntSlider volumeSlider;
    private YesNoItem vibraToggle;
    private ChoiceItem workSound;
    private RepeatSetting workVolume;
    private ChoiceItem restSound;
    private RepeatSetting restVolume;
    private ChoiceItem finishSound;
    private RepeatSetting finishVolume;
    private ChoiceItem workWarnSound;
    private ChoiceItem restWarnSound;
    private NoteItem warningNote;

    /**
     * Fills a choice field by the sound flags. fullSounds gives all 12 tones, gongSounds gives the
     * 5 gong tones plus the 4 basic ones (9), basicSounds gives only the 4 basic ones, and no flag
     * leaves the field empty. Both arguments are the same string, so getChoice yields a stored
     * tone name either way.
     */
    private static void addSoundChoices(ChoiceItem field, Preferences prefs) {
        if (prefs.fullSounds || prefs.gongSounds) {
            field.addChoice("Gong", "Gong");
            field.addChoice("Gong3", "Gong3");
            field.addChoice("Gong17", "Gong17");
            field.addChoice("Chinese gong", "Chinese gong");
            field.addChoice("Tingsha", "Tingsha");
        }
        if (prefs.fullSounds) {
            field.addChoice("Tingsha2", "Tingsha2");
            field.addChoice("Bowl struck", "Bowl struck");
            field.addChoice("Tibetian bell", "Tibetian bell");
        }
        if (prefs.fullSounds || prefs.gongSounds || prefs.basicSounds) {
            field.addChoice("Beep", "Beep");
            field.addChoice("Buzz", "Buzz");
            field.addChoice("Click", "Click");
            field.addChoice("Ding", "Ding");
        }
    }

    SoundSettingsScreen(AppContext context, Preferences prefs, MITT app) {
        super(context);
        setTitle("Sounds config");
        if (!prefs.extendedMode) {
            enabled = false;
        }
        this.app = app;
        this.volumeSlider = new IntSlider(this.context, this, "Sound volume", "Volume", 0, 10, 5);
        volumeSlider.setLabel("Mute");
        this.append(volumeSlider);
        this.vibraToggle = new YesNoItem(this.context, this, "Use vibra", "Vibra", true);
        this.append(vibraToggle);

        workSound = new ChoiceItem(this.context, this, "Work sound", "Work");
        SoundSettingsScreen.addSoundChoices(workSound, prefs);
        // Each repeat setting starts from its stored value and is hidden and unselectable. It is
        // reached only through its StandbyItem, which the playset preview reads.
        workVolume = new RepeatSetting(this.context, this, prefs.workRepeat);
        // Fields with one choice or none are not appended, but they are still created, so
        // loadSettings and saveSettings can use them.
        if (workSound.size() > 1) {
            workVolume.visible = false;
            workVolume.selectable = false;
            this.append(new StandbyItem(this.context, this, workSound, workVolume));
        }

        restSound = new ChoiceItem(this.context, this, "Rest sound", "Rest");
        SoundSettingsScreen.addSoundChoices(restSound, prefs);
        restVolume = new RepeatSetting(this.context, this, prefs.restRepeat);
        if (restSound.size() > 1) {
            restVolume.visible = false;
            restVolume.selectable = false;
            this.append(new StandbyItem(this.context, this, restSound, restVolume));
        }

        workWarnSound = new ChoiceItem(this.context, this, "Work warn sound", "Work warn");
        SoundSettingsScreen.addSoundChoices(workWarnSound, prefs);
        if (workWarnSound.size() > 1) {
            this.append(workWarnSound);
        }

        restWarnSound = new ChoiceItem(this.context, this, "Rest warn sound", "Rest warn");
        SoundSettingsScreen.addSoundChoices(restWarnSound, prefs);
        if (restWarnSound.size() > 1) {
            this.append(restWarnSound);
        }

        finishSound = new ChoiceItem(this.context, this, "Finish sound", "Finish");
        SoundSettingsScreen.addSoundChoices(finishSound, prefs);
        finishVolume = new RepeatSetting(this.context, this, prefs.finishRepeat);
        if (finishSound.size() > 1) {
            finishVolume.visible = false;
            finishVolume.selectable = false;
            this.append(new StandbyItem(this.context, this, finishSound, finishVolume));
        }
        // The note is added only when the tone note is not hidden and the platform property
        // contains either of the two prefixes; a missing property becomes "" so that indexOf can
        // run.
        if (!app.isToneNoteHidden()) {
            String platform = System.getProperty("microedition.platform");
            if (platform == null) {
                platform = "";
            }
            String nseries = "NokiaN";
            String eseries = "NokiaE";
            int nn = platform.indexOf(nseries);
            int en = platform.indexOf(eseries);
            if (nn != -1 || en != -1) {
                warningNote = new NoteItem(this.context, this,
                                           "Please check that si\\lent mode is swit\\ched off and war\\ning tones are swit\\ched on (Set\\tings -> Ge\\ne\\ral -> Per\\so\\na\\li\\sa\\ti\\on -> To\\nes -> War\\ning tones");
                this.append(warningNote);
            }
        }

        commandBar.setListener(this);
        commandBar.setMiddleCommand("apply", "Apply", "");
        commandBar.setRightCommand("cancel", "Cancel", "");

        rebuildLayout();
    }

    /**
     * For each tone field, index 0 is selected first as the default, and the first choice whose
     * text equals the stored name replaces it; an unknown name leaves index 0. The work warn field
     * reads prefs.endSound and the rest warn field reads prefs.prepSound.
     */
    public final void loadSettings(Preferences prefs) {
        volumeSlider.setValue(prefs.volume);
        vibraToggle.setYesSelected(prefs.vibrate);
        if (workSound != null) {
            workSound.select(0);
            for (int i = 0; i < workSound.size(); ++i) {
                if (workSound.getChoice(i).compareTo(prefs.workSound) == 0) {
                    workSound.select(i);
                    break;
                }
            }
        }
        if (workVolume != null) {
            workVolume.setValue(prefs.workRepeat);
        }
        if (restSound != null) {
            restSound.select(0);
            for (int i = 0; i < restSound.size(); ++i) {
                if (restSound.getChoice(i).compareTo(prefs.restSound) == 0) {
                    restSound.select(i);
                    break;
                }
            }
        }
        if (restVolume != null) {
            restVolume.setValue(prefs.restRepeat);
        }

        if (finishSound != null) {
            finishSound.select(0);
            for (int i = 0; i < finishSound.size(); ++i) {
                if (finishSound.getChoice(i).compareTo(prefs.finishSound) == 0) {
                    finishSound.select(i);
                    break;
                }
            }
        }
        if (finishVolume != null) {
            finishVolume.setValue(prefs.finishRepeat);
        }
        if (workWarnSound != null) {
            workWarnSound.select(0);
            for (int i = 0; i < workWarnSound.size(); ++i) {
                if (workWarnSound.getChoice(i).compareTo(prefs.endSound) == 0) {
                    workWarnSound.select(i);
                    break;
                }
            }
        }
        if (restWarnSound != null) {
            restWarnSound.select(0);
            for (int i = 0; i < restWarnSound.size(); ++i) {
                if (restWarnSound.getChoice(i).compareTo(prefs.prepSound) == 0) {
                    restWarnSound.select(i);
                    break;
                }
            }
        }
    }

    /**
     * A tone name is written only when its field has at least one choice, so an empty field keeps
     * the stored name. Repeat counts, volume and vibra are always written, and a hidden
     * single-choice field still saves that one choice.
     */
    public final void saveSettings(Preferences prefs) {
        prefs.volume = volumeSlider.getValue();
        prefs.vibrate = vibraToggle.isYesSelected();
        if (workSound.size() > 0) {
            prefs.workSound = workSound.getChoice(workSound.getSelectedIndex());
        }
        prefs.workRepeat = workVolume.getValue();
        if (restSound.size() > 0) {
            prefs.restSound = restSound.getChoice(restSound.getSelectedIndex());
        }
        prefs.restRepeat = restVolume.getValue();
        if (finishSound.size() > 0) {
            prefs.finishSound = finishSound.getChoice(finishSound.getSelectedIndex());
        }
        prefs.finishRepeat = finishVolume.getValue();
        if (workWarnSound.size() > 0) {
            prefs.endSound = workWarnSound.getChoice(workWarnSound.getSelectedIndex());
        }
        if (restWarnSound.size() > 0) {
            prefs.prepSound = restWarnSound.getChoice(restWarnSound.getSelectedIndex());
        }
    }

    /**
     * Clears the left command, then offers Play for a ChoiceItem or a StandbyItem. For any other
     * item type the cast throws ClassCastException, which is caught, so the command stays blank.
     */
    public final void showItem(int index) {
        super.showItem(index);
        ScreenItem item = (ScreenItem) items.elementAt(this.getSelectedIndex());
        commandBar.setLeftCommand("", "", "");
        try {
            ChoiceItem play = (ChoiceItem) item;
            if (play != null) {
                commandBar.setLeftCommand("play", "Play", "");
            }
        } catch (Exception ex) {
        }
        try {
            StandbyItem playset = (StandbyItem) item;
            if (playset != null) {
                commandBar.setLeftCommand("playset", "Play", "");
            }
        } catch (Exception ex1) {
        }
    }


    public final void onCommand(String cmd) {
        if (cmd.equals("apply")) {
            saveSettings(app.settings);
            app.show(app.getMainScreen());
        }
        if (cmd.equals("cancel")) {
            // Cancel re-applies app.colorScheme and reloads the widgets from app.settings,
            // discarding the edits made on this screen.
            this.context.applyColorScheme(app.colorScheme);
            loadSettings(app.settings);
            app.show(app.getMainScreen());
        }
        if (cmd.equals("play")) {
            ChoiceItem play = (ChoiceItem) items.elementAt(getSelectedIndex());
            app.notifier.playTone(play.getChoice(play.getSelectedIndex()), volumeSlider.getValue());
        }
        if (cmd.equals("playset")) {
            StandbyItem playset = (StandbyItem) items.elementAt(getSelectedIndex());
            ChoiceItem tone = (ChoiceItem) playset.soundChoice;
            RepeatSetting repeat = (RepeatSetting) playset.volumeChoice;
            // The notifier's repeat count is set from the group's RepeatSetting before playing, so
            // the preview repeats as the setting says; the plain play command leaves repeatCount
            // as it was.
            app.notifier.repeatCount = repeat.getValue();
            app.notifier.playTone(tone.getChoice(tone.getSelectedIndex()), volumeSlider.getValue());
        }
    }

}
