import javax.microedition.lcdui.Graphics;

public final class RepeatSetting extends IntSlider {

    RepeatSetting(AppContext program, ListScreen screen, int repeatCount) {
        super(program, screen, "Repeat", "Repeat", 0, 5, repeatCount);
    }

    public final void setValue(int newValue) {
        value = newValue;
        if (value > max) {
            value = max;
        }
        if (value < min + 1) {
            value = min + 1;
        }
        screen.itemChanged(this);
    }

    final void drawValue(Graphics g, int y) {
        g.setFont(font);
        g.setColor(Palette.textColor);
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
        int textWidth = font.stringWidth(label);
        g.drawString(label, x + (w - textWidth) / 2, y + padding + (itemHeight - fontHeight) / 2, 0);
    }
}
