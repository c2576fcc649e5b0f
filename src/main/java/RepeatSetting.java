/*
 * Adjusts and draws a repeat count, from one up to the slider's maximum, as a spelled-out label.
 * setValue keeps the value in range and asks the canvas to redraw the item.
 */
import javax.microedition.lcdui.Graphics;

public final class RepeatSetting extends IntSlider {

    RepeatSetting(AppContext context, ListScreen screen, int repeatCount) {
        super(context, screen, "Repeat", "Repeat", 0, 5, repeatCount);
    }

    public final void setValue(int newValue) {
        value = newValue;
        if (value > maxValue) {
            value = maxValue;
        }
        // The floor is minValue + 1, so the minimum passed to the superclass can never be chosen.
        if (value < minValue + 1) {
            value = minValue + 1;
        }
        canvas.repaintItem(this);
    }

    final void drawValue(Graphics g, int y) {
        g.setFont(f);
        g.setColor(Palette.textColor);
        // Only values 1 to 5 have a label; any other value draws an empty string.
        String label = "";
        switch (value) {
            case 1:
                label = "Repeat once";
                break;
            case 2:
                label = "Repeat twice";
                break;
            case 3:
                label = "Repeat thrice";
                break;
            case 4:
                label = "Repeat 4 times";
                break;
            case 5:
                label = "Repeat 5 times";
                break;
        }
        int textWidth = f.stringWidth(label);
        // Centres the label horizontally on the track and vertically within the item height below
        // the padding.
        g.drawString(label, trackX + (trackWidth - textWidth) / 2, y + padding + (itemHeight - fontHeight) / 2, 0);
    }
}
