/*
 * Shows one row per saved preset and reacts to commands from the command bar and from its
 * confirmation alert. Loading swaps the selected preset into the app settings, reloads every
 * screen and returns to the top of the main screen. Deleting first asks for confirmation, then
 * removes the preset, saves the list and returns to the main screen; "No" or "Back" just switch
 * screens.
 */
import java.util.Vector;

public final class PresetList extends ListScreen implements ActionListener {
    private MITT mitt;

    PresetList(AppContext dc,Vector presets,MITT mitt,String commandId,String commandLabel,String icon) {
        super(dc);
        this.mitt = mitt;
        // The list is disabled when the current settings turn preset lists off.
        if (!this.mitt.settings.presetListEnabled) enabled = false;

        for (int i=0;i<presets.size();i++) {
            Preferences p = (Preferences)presets.elementAt(i);
            // Rows are appended in vector order, so the selected index is also the preset's index.
            append(new PresetItem(context,this,p.name));
        }
        commandBar.setListener(this);
        commandBar.setMiddleCommand(commandId,commandLabel,icon);
        commandBar.setRightCommand("cancel","Back","");
        rebuildLayout();
    }

    public final void onCommand(String id) {
        if (id.equals("cancel")) {
            mitt.show(mitt.getMainScreen());
        }
        if (id.equals("load") && items.size() > 0) {
            int selected = getSelectedIndex();
            // The old settings object is kept so that copyFrom can still read it after the swap.
            Preferences appWide = mitt.settings;
            mitt.settings = new Preferences((Preferences)mitt.presets.elementAt(selected));
            mitt.settings.copyFrom(appWide);
            ListScreen d = mitt.getMainScreen();
            d.setTitle(mitt.settings.name);
            // The title is set first, then the screens are reloaded, then the main screen is reset
            // to its first row before it is shown.
            mitt.loadAllScreens();
            d.setSelectedIndex(0);
            d.setScrollPosition(0);

            mitt.show(d);
        }
        if (id.equals("delete")) {
            if (items.size() == 0) return;
            PresetItem p = (PresetItem)items.elementAt(getSelectedIndex());
            Alert2 alert = new Alert2("Warining!",context,2);
            alert.addLine("Do you wish to delete preset \"" + p.getName() + "\"?");
            alert.setListener(this);
            // The alert routes Yes and No back to this listener as confirmed_delete and nodelete.
            alert.setLeftCommand("confirmed_delete","Yes","");
            alert.setRightCommand("nodelete","No","");
            mitt.show(alert);
        }
        if (id.equals("confirmed_delete")) {
            int selected = getSelectedIndex();
            // Deletes by the selection that was current when the user confirmed, then saves.
            mitt.presets.removeElementAt(selected);
            mitt.savePresets();
            System.gc();
            mitt.show(mitt.getMainScreen());
        }
        if (id.equals("nodelete")) {
            mitt.show(this);
        }
    }
}
