/*
 * Base row for a number editor: it draws the label on the left and leaves drawing the value, and
 * moving focus to a first or last part, to subclasses. previousPart and nextPart link items of one
 * group. digitFor turns keypad codes into digits, and applyDigit uses pressCount to decide whether
 * a digit starts a new number or is appended. The four-argument paint records position and width
 * for subclasses to read through getX, getY and getContentWidth.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A row with a name on the left and a number the subclass draws on the right.
public abstract class NumericItem extends ScreenItem {
    protected int value;
    protected int width;
    protected int gap = 2;
    protected int pressCount;
    NumericItem previousPart; // in the same group
    NumericItem nextPart;     // in the same group
    boolean showDisabled;
    private String name;
    private int itemX;
    private int contentWidth;

    NumericItem(AppContext context, ListScreen parent, String title, String caption, boolean showDisabled) {
        super(context, parent, title, caption);
        showLabel = false;
        this.showDisabled = showDisabled;
    }

    abstract void selectFirstPart();

    abstract void selectLastPart();

    final int digitFor(int keyCode) {
        // Returns 0-9 for the keypad number keys and -1 for any other key, so KEY_NUM7 gives 7.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        return -1;
    }

    // The first digit typed starts a new number, the second one is appended.
    final int applyDigit(int current, int digit) {
        // With pressCount 1, current 4 and digit 5 the result is 45; with pressCount 0 it is just
        // 5.
        return pressCount == 0 ? digit : current * 10 + digit;
    }

    final int getX() {
        return itemX;
    }

    final int getY() {
        return y;
    }

    final int getContentWidth() {
        return contentWidth;
    }

    final int getRowHeight() {
        // Value font height plus four times gap, which is 8 px of padding at the default gap of 2.
        return Palette.getValueFont().getHeight() + (gap << 2);
    }

    int getItemHeight() {
        return getRowHeight() + super.getItemHeight();
    }

    void paint(Graphics g, int w, int x, int y) {
        itemX = x;
        contentWidth = w;
        this.y = y;
        paint(g);
    }

    public void paint(Graphics g) {
        Font f = Palette.defaultFont();
        g.setFont(f);
        // With showDisabled set, an unfocused zero value draws its label in the border colour.
        g.setColor(showDisabled && value == 0 && !isFocused() ? Palette.borderColor : Palette.textColor);
        g.drawString(getLabel(), itemX + (gap << 1), y + (getRowHeight() - f.getHeight()) / 2, 0);
    }

    final String getLabel() {
        // Falls back to caption when no name is set or the name is empty.
        return name != null && name.length() > 0 ? name : caption;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    final void setName(String name) {
        this.name = name;
    }

    final String getName() {
        return name;
    }
}
