/*
 * Groups parts into one list entry with an optional label line on top. setY lays the visible parts
 * out downward from the label, and getItemHeight and paint follow the same order and visibility,
 * so setY must run again after visibility changes. setFocused shows or hides the parts that
 * started hidden and, on gaining focus, moves inside to the first part that can take it. Keys and
 * drags go to the focused part, taps to the first visible part that takes them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Several items shown as one entry of the list, one under the other.
// A part that starts hidden is shown while the entry has the focus.
public class StandbyItem extends ScreenItem {
    /**
     * These name parts 0 and 1, so every entry needs at least two parts.
     */
    ScreenItem soundChoice;
    ScreenItem volumeChoice;
    protected ScreenItem[] parts;
    private boolean[] hidden;
    private String label;

    StandbyItem(AppContext context, ListScreen canvas, ScreenItem first, ScreenItem second) {
        this(context, canvas, new ScreenItem[] { first, second });
    }

    StandbyItem(AppContext context, ListScreen canvas, ScreenItem[] parts) {
        super(context, canvas, "", "");
        showLabel = false;
        this.parts = parts;
        // An array of fewer than two parts throws ArrayIndexOutOfBoundsException here.
        soundChoice = parts[0];
        volumeChoice = parts[1];
        hidden = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Records which parts start hidden; only those are shown and hidden with the focus
            // later.
            hidden[i] = !parts[i].visible;
        }
    }

    final void setLabel(String text) {
        label = text;
    }

    private int labelHeight() {
        return label == null || label.length() == 0 ? 0 : Palette.defaultFont().getHeight();
    }

    void setY(int y) {
        super.setY(y);
        // Parts start below the label line; hidden parts get no new y and take no space.
        y += labelHeight();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].visible) {
                parts[i].setY(y);
                y += parts[i].getItemHeight();
            }
        }
    }

    int getItemHeight() {
        int h = labelHeight();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].visible) {
                h += parts[i].getItemHeight();
            }
        }
        return h;
    }

    void paint(Graphics g, int w, int x, int y) {
        if (labelHeight() > 0) {
            Font f = Palette.defaultFont();
            g.setFont(f);
            g.setColor(Palette.textColor);
            g.drawString(label, x + 2, y, 0);
        }
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].visible) {
                // Each part is drawn at the y from the last setY, not at the y passed in, and draw
                // adds the part's own label line.
                parts[i].draw(g, w, x, parts[i].y);
            }
        }
    }

    void setFocused(boolean focused) {
        super.setFocused(focused);
        for (int i = 0; i < parts.length; i++) {
            if (hidden[i]) {
                // Parts that started hidden appear and become selectable with the focus, and
                // vanish without it.
                parts[i].visible = focused;
                parts[i].selectable = focused;
            }
            if (!focused) {
                // Losing the focus clears it on every part, so none is still focused when the
                // entry is entered again.
                parts[i].setFocused(false);
            }
        }
        // Gaining the focus with no part focused moves to the first visible, selectable part.
        if (focused && focusedPart() == -1) {
            moveFocus(1);
        }
    }

    private int focusedPart() {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isFocused()) {
                return i;
            }
        }
        return -1;
    }

    // Moves the focus to the next (1) or previous (-1) part; false past the last or first one.
    final boolean moveFocus(int step) {
        int current = focusedPart();
        // With no part focused the search starts at the end the step points from; e.g. 3 parts and
        // step -1 start at index 2.
        int i = current == -1 ? (step > 0 ? 0 : parts.length - 1) : current + step;
        // Hidden or unselectable parts are skipped; if none is found the focus is left as it was
        // and false is returned.
        for (; i >= 0 && i < parts.length; i += step) {
            if (parts[i].visible && parts[i].selectable) {
                if (current != -1) {
                    parts[current].setFocused(false);
                }
                parts[i].setFocused(true);
                return true;
            }
        }
        return false;
    }

    // Gives the focus to one of this entry's parts; false if it is not one of them.
    final boolean focusPart(ScreenItem part) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == part) {
                for (int j = 0; j < parts.length; j++) {
                    // Sets the flag on every part, so only the matched part ends up focused even
                    // if another had the focus.
                    parts[j].setFocused(j == i);
                }
                return true;
            }
        }
        return false;
    }

    public boolean handleKey(int keyCode) {
        int i = focusedPart();
        return i != -1 && parts[i].handleKey(keyCode);
    }

    public boolean pointerPressed(int x, int y) {
        for (int i = 0; i < parts.length; i++) {
            // The first visible part that takes the tap wins; otherwise the entry handles it as a
            // whole, such as a tap on the label line.
            if (parts[i].visible && parts[i].pointerPressed(x, y)) {
                return true;
            }
        }
        return super.pointerPressed(x, y);
    }

    public boolean pointerDragged(int x, int y) {
        int i = focusedPart();
        // Drags go only to the focused part; with none focused they are not consumed.
        return i != -1 && parts[i].pointerDragged(x, y);
    }
}
