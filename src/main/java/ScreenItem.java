/*
 * Base of list items: holds the title, caption, focus and the top y set by the list, and draw puts
 * an optional label line above the item's own paint. Pointer hits are tested against the band from
 * y to y plus getItemHeight, so the list must call setY before hits mean anything. Subclasses
 * supply paint and usually their own height and key handling.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ScreenItem {
    protected ListScreen canvas;
    protected AppContext context;
    protected String title;
    protected String caption;
    boolean visible = true;
    boolean selectable = true;
    boolean showLabel = true;
    protected int y;
    private boolean focused;

    ScreenItem(AppContext context, ListScreen canvas, String title, String caption) {
        this.context = context;
        this.canvas = canvas;
        this.title = title;
        this.caption = caption;
    }

    abstract void paint(Graphics g, int w, int x, int y);

    // Draws the label line (if shown), then the item under it.
    void draw(Graphics g, int w, int x, int y) {
        if (showLabel) {
            Font f = Palette.defaultFont();
            g.setFont(f);
            g.setColor(Palette.textColor);
            g.drawString(title, x + 2, y, 0);
            y += f.getHeight();
        }
        paint(g, w, x, y);
    }

    int getItemHeight() {
        // The label line counts one default font height; subclasses add their own part on top.
        return showLabel ? Palette.defaultFont().getHeight() : 0;
    }

    void setY(int y) {
        this.y = y;
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    public boolean pointerPressed(int x, int y) {
        // Hidden items and taps outside the band are not consumed; a tap inside is consumed even
        // if the item is not selectable.
        if (!visible || y < this.y || y >= this.y + getItemHeight()) {
            return false;
        }
        // Focus is requested through the list rather than set here.
        if (!isFocused() && selectable) {
            canvas.focusItem(this);
        }
        return true;
    }

    public boolean pointerDragged(int x, int y) {
        return visible && y >= this.y && y < this.y + getItemHeight();
    }

    boolean isFocused() {
        return focused;
    }

    void setFocused(boolean focused) {
        this.focused = focused;
    }
}
