/*
 * Shows the selected label of a list of label and choice pairs in one row, with an arrow on each
 * side while focused. LEFT and RIGHT step the selection cyclically; a tap on the row while already
 * focused steps toward the half that was tapped, while the first tap only focuses. paint records
 * the row position, and pointerPressed uses the values from the last paint for its half test.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// One of several choices, changed with LEFT/RIGHT or by tapping the arrows.
public class ChoiceItem extends OptionItem {
    boolean nested; // drawn inside another item: no frame of its own
    /**
     * labels and choices stay parallel: addChoice appends to both, so index i names the same entry
     * in each.
     */
    private Vector labels = new Vector();
    private Vector choices = new Vector();
    private int selected;
    private int padding = 3;
    private int rowY;
    private int rowX;
    private int rowWidth;

    ChoiceItem(AppContext context, ListScreen canvas, String title, String caption) {
        super(context, canvas, title, caption);
    }

    final void addChoice(String label, String choice) {
        labels.addElement(label);
        choices.addElement(choice);
    }

    final int size() {
        return choices.size();
    }

    final void select(int index) {
        // Out-of-range indices are ignored, so selected stays a valid index once any choice
        // exists.
        if (index >= 0 && index < choices.size()) {
            selected = index;
        }
    }

    final int getSelectedIndex() {
        return selected;
    }

    final String getChoice(int index) {
        return (String) choices.elementAt(index);
    }

    void paint(Graphics g, int w, int x, int y) {
        Font f = Palette.defaultFont();
        int h = f.getHeight() + (padding << 1);
        // Each arrow area is as wide as the font is high; e.g. font 16, padding 3 gives row height
        // 22 and arrow 16.
        int arrow = h - (padding << 1);
        rowY = y;
        rowX = x;
        rowWidth = w;
        if (!nested) {
            g.setColor(Palette.borderColor);
            // The frame spans the gap between the two arrow areas; with w 200 it starts at x + 19
            // and is 200 - 38 - 1 = 161 wide.
            g.drawRect(x + arrow + padding, y, w - ((arrow + padding) << 1) - 1, h - 1);
        }
        if (isFocused()) {
            g.setColor(Palette.arrowColor);
            g.fillTriangle(x + arrow, y + padding, x + arrow, y + h - padding, x + padding, y + h / 2);
            g.fillTriangle(x + w - arrow, y + padding, x + w - arrow, y + h - padding, x + w - padding, y + h / 2);
        }
        if (choices.size() > 0) {
            String s = (String) labels.elementAt(selected);
            g.setFont(f);
            g.setColor(Palette.textColor);
            g.drawString(s, x + (w - f.stringWidth(s)) / 2, y + padding, 0);
        }
    }

    int getItemHeight() {
        // The row height plus the label line counted by ScreenItem.
        return Palette.defaultFont().getHeight() + (padding << 1) + super.getItemHeight();
    }

    private void step(int direction) {
        if (choices.size() > 0) {
            // Adding the size before the modulo keeps the result non-negative: selected 0, step
            // -1, 3 choices gives (0 - 1 + 3) % 3 = 2.
            selected = (selected + direction + choices.size()) % choices.size();
        }
        canvas.repaintItem(this);
    }

    public boolean handleKey(int keyCode) {
        int action = canvas.getGameAction(keyCode);
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            step(action == Canvas.LEFT ? -1 : 1);
            return true;
        }
        return false;
    }

    public boolean pointerPressed(int x, int y) {
        // Focus is read before super.pointerPressed, which may give the focus, so the tap that
        // focuses does not also step.
        boolean focused = isFocused();
        if (!super.pointerPressed(x, y)) {
            return false;
        }
        // y at or below rowY skips taps on the label line above the row.
        if (focused && y >= rowY) {
            step(x < rowX + rowWidth / 2 ? -1 : 1);
        }
        return true;
    }
}
