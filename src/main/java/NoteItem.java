/*
 * Shows wrapped text with no label line and cannot take the focus. Its height counts the lines
 * wrapped to the canvas width minus 8.
 */
import javax.microedition.lcdui.Graphics;

public final class NoteItem extends ScreenItem {
    NoteItem(AppContext context, ListScreen canvas, String text) {
        super(context, canvas, text, text);
        showLabel = false;
        selectable = false;
    }

    void paint(Graphics g, int w, int x, int y) {
        Draw.drawText(g, Palette.defaultFont(), Palette.textColor, w - 4, title, x + 2, y);
    }

    int getItemHeight() {
        return Draw.wrapText(title, Palette.defaultFont(), canvas.getWidth() - 8).size() * Palette.defaultFont().getHeight();
    }
}
