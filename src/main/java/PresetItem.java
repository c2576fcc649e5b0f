/*
 * A single-row list entry that shows a name with no label line and fills the row with a gradient
 * while focused. getName returns the name given at construction.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PresetItem extends ScreenItem {
    PresetItem(AppContext context, ListScreen canvas, String name) {
        super(context, canvas, name, name);
        showLabel = false;
    }

    final String getName() {
        return title;
    }

    void paint(Graphics g, int w, int x, int y) {
        Font f = Palette.defaultFont();
        if (isFocused()) {
            Draw.verticalGradient(g, x, y, w, getItemHeight(), Palette.highlightEdgeColor, Palette.highlightCenterColor);
        }
        g.setFont(f);
        g.setColor(Palette.textColor);
        g.drawString(title, x + 4, y + 2, 0);
    }

    int getItemHeight() {
        // Two pixels of room above and below the text, matching the y + 2 offset in paint.
        return Palette.defaultFont().getHeight() + 4;
    }
}
