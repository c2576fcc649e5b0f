// ListScreen with StandbyItem
public final class SettingsScreen
                 extends ListScreen
                 implements ActionListener {
	private MITT midlet;
	/**
	 * Only the backlight items for the mode chosen in the constructor are created; the others stay
	 * null. readSettings and writeSettings test each one for null and skip the absent ones.
	 */
	private ChoiceItem standbyChoice;
	private IntSlider repeatInterval;
	private IntSlider backlightSlider;
	private YesNoItem backlightCheckBox;
	private ThemeChoiceItem colorChoice;
	private YesNoItem useFlashing;
  private YesNoItem lastRoundRestBox;
  private StandbyItem standbyItem;
  
	/**
	 * Builds the items in display order: flashing, one backlight control picked by the
	 * preferences' backlight mode, last-round rest, then color scheme. rebuildLayout runs once,
	 * after every item is appended.
	 */
	SettingsScreen(AppContext c, Preferences settings, MITT midlet) {
		super(c);
		setTitle("Settings");
    if(!settings.helpEnabled) {
      enabled = false;
    }
		this.midlet = midlet;
		useFlashing = new YesNoItem(c, this, "Use flashing", "Flashing", true);
		append(useFlashing);
		// Mode 0 wraps the standby choice and the repeat slider in one StandbyItem, mode 1 gets a
		// 0 to 10 slider starting at 10, mode 2 gets a yes/no box, and any other mode adds no
		// backlight item.
		switch(settings.getBacklightMode()) {
			case 0:
			{
			    standbyChoice = new ChoiceItem(c, this, "Standby prevetion method",
                                             "Standby prevention");
				standbyChoice.addChoice("Off", "Off");
			    standbyChoice.addChoice("Play muted sound", "Play muted sound");
			    standbyChoice.addChoice("Play sound", "Play sound");
			    standbyChoice.addChoice("Show alert", "Show alert");
			    standbyChoice.addChoice("Ligth0", "Light0");
			    standbyChoice.addChoice("Ligth1", "Light1");
			    standbyChoice.addChoice("Ligth2", "Light2");
			    standbyChoice.nested = true;
			    standbyChoice.showLabel = true;
			    // The repeat slider spans 0 to 60 and starts at 0. Its label is hidden.
			    repeatInterval = new SecondsSlider(c, this, "Repeat every", "Repeat", 0, 60, 0);
			    repeatInterval.showLabel = false;
			    standbyItem = new StandbyItem(c, this, standbyChoice, repeatInterval);
				append(standbyItem);
      }
	    break;
	    case 1:
	    {
	    	backlightSlider = new IntSlider(c, this, "Backlight intensity", "Backlight", 0, 10, 10);
	    	append(backlightSlider);
	    }
	    break;
	    case 2:
	    {
		    backlightCheckBox = new YesNoItem(c, this, "Backlight", "Backlight", true);
		    append(backlightCheckBox);
	    }
	    break;
	    default:
	    break;
		}
	    lastRoundRestBox = new YesNoItem(c, this, "Last round rest", "Last round rest", true);
	    append(lastRoundRestBox);
	    colorChoice = new ThemeChoiceItem(c, this, "Color scheme", "Colors");
	    colorChoice.addChoice("Blue", "Blue");
	    colorChoice.addChoice("Blue2", "Blue2");
	    colorChoice.addChoice("BlackWhite", "BlackWhite");
	    colorChoice.addChoice("BlackWhite2", "BlackWhite2");
	    colorChoice.addChoice("Old theme", "Old theme");
	    append(colorChoice);
	    commandBar.setListener(this);
	    commandBar.setLeftCommand("apply", "Apply", "");
	    commandBar.setRightCommand("cancel", "Cancel", "");
		rebuildLayout();
	}

	/**
	 * p.backlight feeds whichever backlight item exists. In mode 0 it is a choice index, in mode 1
	 * the slider value, and in mode 2 any value above 0 selects Yes.
	 */
	public void readSettings(Preferences p) {
	    if(standbyChoice != null) {
	      standbyChoice.select(p.backlight);
	    }
	    if(repeatInterval != null) {
	      repeatInterval.setValue(p.standbyRepeat);
	    }
	    if(backlightSlider != null) {
	      backlightSlider.setValue(p.backlight);
	    }
	    if(backlightCheckBox != null) {
	      if(p.backlight > 0) {
	        backlightCheckBox.setYesSelected(true);
	      }
	      else {
	        backlightCheckBox.setYesSelected(false);
	      }
	    }
	  	useFlashing.setYesSelected(p.flashing);
	  	lastRoundRestBox.setYesSelected(p.endsWithRest);
	  	// The color scheme comes from the midlet rather than from p.
	  	colorChoice.select(midlet.colorScheme);
	}

  /**
   * Writes the items back into p; the color scheme is not written here. In checkbox mode Yes
   * stores 10 and No stores 0, so a stored backlight of 7 reads back as Yes and is saved as 10.
   */
  public void writeSettings(Preferences p) {
    if(standbyChoice != null) {
      p.backlight = standbyChoice.getSelectedIndex();
    }
    if(repeatInterval != null) {
      p.standbyRepeat = repeatInterval.getValue();
    }
    else {
      // Without a repeat slider (modes other than 0) the repeat interval is stored as 0.
      p.standbyRepeat = 0;
    }
    if(backlightSlider != null) {
      p.backlight = backlightSlider.getValue();
    }
    if(backlightCheckBox != null) {
      if(backlightCheckBox.isYesSelected()) {
        p.backlight = 10;
      }
      else {
        p.backlight = 0;
      }
    }
    p.flashing = useFlashing.isYesSelected();
    p.endsWithRest = lastRoundRestBox.isYesSelected();
  }
	
  public void onCommand(String s) {
    if(s.equals("apply")) {
      writeSettings(midlet.settings);
      // The scheme is stored here because writeSettings leaves it out.
      midlet.colorScheme = colorChoice.getSelectedIndex();
      midlet.show(midlet.getMainScreen());
    }
    if(s.equals("cancel")) {
      // Cancel reapplies the stored scheme and reloads every item from the saved preferences,
      // which drops unsaved edits before returning to the main screen.
      context.applyColorScheme(midlet.colorScheme);
      readSettings(midlet.settings);
      midlet.show(midlet.getMainScreen());
    }
  }
}
