/*
 * Slider that draws its value as seconds centred on the track, showing the minimum as Off.
 */
import javax.microedition.lcdui.Graphics;

public final class SecondsSlider extends IntSlider {
    SecondsSlider(AppContext dc,ListScreen menu,String title,String caption,int min,int max,int value) {
        // Range and start are fixed at 0 to 60 and 0, ignoring min, max and value.
        super(dc,menu,title,caption,0,60,0);
    }

    final void drawValue(Graphics g,int y) {
        g.setFont(f);
        g.setColor(Palette.textColor);
        String fs = Integer.toString(value) + " sec";
        if (value == minValue) {
            fs = "Off";
        }
        int fw = f.stringWidth(fs);
        // Centres the text horizontally in the track and vertically within the item, below the
        // padding.
        g.drawString(fs, trackX + (trackWidth - fw) / 2, y + padding + (itemHeight - fontHeight) / 2, 0);
    }
}
