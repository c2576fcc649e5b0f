/*
 * Holds a count from 0 to 99 and draws it right-aligned in its row, with a highlight box behind it
 * while focused and "Inf" in place of zero while unfocused. Up and down step the count by one and
 * clamp it, digit keys feed the count through applyDigit, and every second digit press moves focus
 * on. Left and right leave the item, first telling the neighbouring part to select its last or
 * first part.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CountItem extends NumericItem {
    private Font font;

    CountItem(AppContext dc,ListScreen parent,String title,String caption,boolean showDisabled) {
        super(dc,parent,title,caption,showDisabled);
        font = Palette.getValueFont();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        int contentWidth = getContentWidth();
        int rowHeight = getRowHeight();
        int x = getX();
        int y = getY();
        g.setFont(font);
        int fontHeight = font.getHeight();
        String s1 = Integer.toString(value);
        int s1w = font.stringWidth(s1);
        int paddingX = gap;

        if (isFocused()) {
            // The accent box starts one gap left of where the text is drawn and is two gaps wider
            // than it. The two gradients shade its top half from edge to centre and its bottom
            // half back to the edge.
            Draw.fillBox(g, x + contentWidth - (paddingX << 1) - s1w - paddingX, y + (rowHeight - fontHeight) / 2 - paddingX, s1w + (paddingX << 1), fontHeight + (paddingX << 1), Palette.accentColor);
            Draw.verticalGradient(g, x + contentWidth - (paddingX << 1) - s1w - paddingX / 2, y + (rowHeight - fontHeight) / 2 - paddingX / 2, s1w + paddingX, fontHeight / 2 + paddingX / 2, Palette.highlightEdgeColor, Palette.highlightCenterColor);
            Draw.verticalGradient(g, x + contentWidth - (paddingX << 1) - s1w - paddingX / 2, y + (rowHeight - fontHeight) / 2 + fontHeight / 2, s1w + paddingX, fontHeight / 2 + paddingX / 2, Palette.highlightCenterColor, Palette.highlightEdgeColor);
        }
        g.setColor(Palette.textColor);
        // While focused, zero is drawn as a digit so the user sees the number being edited.
        if (value != 0 || isFocused()) {
            g.drawString(s1, x + contentWidth - s1w - (paddingX << 1), y + (rowHeight - fontHeight) / 2, 0);
        } else {
            String s2 = "Inf";
            s1w = font.stringWidth(s2);
            g.drawString(s2, x + contentWidth - s1w - (paddingX << 1), y + (rowHeight - fontHeight) / 2, 0);
        }
        // Width follows the string actually drawn; for example a 20-pixel "Inf" with a gap of 2
        // gives 28.
        width = s1w + (paddingX << 2);
    }

    /**
     * The count has no sub-parts, so neighbouring items asking it to select one have no effect.
     */
    public final void selectFirstPart() {}
    public final void selectLastPart() {}

    public final void increase() {
        value = value + 1;
        if (value > 99) {
            value = 99;
        }
    }

    public final void decrease() {
        value = value - 1;
        if (value < 0) {
            value = 0;
        }
    }

    public final boolean pointerPressed(int x,int y) {
        // A tap restarts digit entry, so the next two digits count from zero.
        pressCount = 0;
        if (!super.pointerPressed(x,y)) return false;
        return true;
    }

    public final boolean handleKey(int keyCode) {
        if (!isFocused()) return false;

        int digit = digitFor(keyCode);
        if (digit != -1) {
            value = applyDigit(value, digit);
            pressCount++;
            // After the second digit, focus moves to the next item; after the first, only this
            // item is repainted.
            if (pressCount == 2) {
                pressCount = 0;
                canvas.focusNext();
            } else {
                canvas.repaintItem(this);
            }
            return true;
        }

        // Any non-digit key breaks a digit sequence.
        pressCount = 0;

        if (canvas.getGameAction(keyCode) == canvas.LEFT) {
            // The neighbour picks its part before focus reaches it.
            if (previousPart != null) previousPart.selectLastPart();
            canvas.focusPrevious();
            return true;
        }
        if (canvas.getGameAction(keyCode) == canvas.RIGHT) {
            if (nextPart != null) nextPart.selectFirstPart();
            canvas.focusNext();
            return true;
        }
        if (canvas.getGameAction(keyCode) == canvas.UP) {
            increase();
            canvas.repaintItem(this);
            return true;
        }
        if (canvas.getGameAction(keyCode) == canvas.DOWN) {
            decrease();
            canvas.repaintItem(this);
            return true;
        }
        return false;
    }
}
