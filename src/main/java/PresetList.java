import java.util.Vector;

import javax.microedition.lcdui.Displayable;

public final class PresetList extends ListScreen implements ActionListener {
    private MITT mitt;

    PresetList(AppContext dc,Vector presets,MITT mitt,String startString,String userString,String title) {
        super(dc);
        this.mitt = mitt;
        if (!this.mitt.preferences.presetListEnabled) enabled = false;

        for (int i=0;i<presets.size();i++) {
            Preferences p = (Preferences)presets.elementAt(i);
            append(new PresetItem(appContext,this,p.name));
        }
        menu.setListener(this);
        menu.setMainCommand(startString,userString,title);
        menu.setBackCommand("cancel","Back","");
        build();
    }

    public final void onCommand(String id) {
        if (id.equals("cancel")) {
            mitt.show(mitt.getMainList());
        }
        if (id.equals("load") && items.size() > 0) {
            int selected = getSelectedIndex();
            mitt.preferences = new Preferences();
            mitt.preferences.copyFrom((Preferences)mitt.presets.elementAt(selected));
            ListScreen d = mitt.getMainList();
            ((Displayable)d).setTitle(mitt.preferences.name);
            mitt.rebuildMainList();
            d.setSelectedIndex(0);
            d.setScrollPosition(0);

            mitt.show(d);
        }
        if (id.equals("delete")) {
            if (items.size() == 0) return;
            PresetItem p = (PresetItem)items.elementAt(getSelectedIndex());
            Alert2 alert = new Alert2("Warining!",appContext,2);
            alert.setMessage("Do you wish to delete preset \"" + p.getName() + "\"?");
            alert.setListener(this);
            alert.setLeftCommand("confirmed_delete","Yes","");
            alert.setRightCommand("nodelete","No","");
            mitt.show(alert);
        }
        if (id.equals("confirmed_delete")) {
            int selected = getSelectedIndex();
            mitt.presets.removeElementAt(selected);
            mitt.savePresets();
            System.gc();
            mitt.show(mitt.getMainList());
        }
        if (id.equals("nodelete")) {
            mitt.show(this);
        }
    }
}
