/*
 * Draws a Yes/No choice as two labelled square boxes, with the selected one filled and with left
 * and right arrows while the item has focus. The left and right keys flip the choice. A tap on an
 * arrow also flips it, and a tap on either half picks that side. paint stores the layout in
 * optionsTop, optionWidth and rowY, and pointerPressed hit-tests taps against the last painted
 * layout.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class YesNoItem extends OptionItem {

    private boolean yesSelected;
    private int gap = 3;
    private int boxSize = 16;
    private Font font;
    private int optionsTop = -1;
    private int optionWidth = -1;
	private int rowY = -1;


    public YesNoItem(AppContext context, ListScreen list, String id, String label, boolean yesSelected) {
        super(context, list, id, label);
        this.font = Palette.defaultFont();
        this.yesSelected = yesSelected;
        // Boxes are made at least as tall as one line of text.
        if (font.getHeight() > boxSize) {
            boxSize = font.getHeight();
        }
    }

    final int getItemHeight() {
        // With 16-pixel boxes and a 3-pixel gap, the row needs 22 pixels on top of the base
        // height.
        return boxSize + gap *2 + super.getItemHeight();
    }

    private void drawOption(Graphics g, String caption, boolean selected, int width, int x, int y) {
        // When box plus caption is narrower than the slot, it is centred: a 60-pixel slot and a
        // 20-pixel caption give 16+6+20 = 42, so x moves right by 9.
        int optionWidth = boxSize + gap *2 + font.stringWidth(caption);
        if (optionWidth < width) {
            x += (width - optionWidth) / 2;
            width = optionWidth;
        }
        Draw.drawText(g, font, Palette.textColor, width, caption, x + boxSize + gap, y + gap);
        //Rectangle
        g.setColor(Palette.borderColor);
        g.drawRect(x, y + gap, boxSize - 1, boxSize - 1);
        //Fill
        if (selected) {
            Draw.fillBox(g, x + 1, y + gap + 1, boxSize - 2, boxSize - 2, Palette.fillColor);
        }
    }

    final void paint(Graphics g, int width, int x, int y) {
        // Each arrow area takes boxSize plus two gaps. With width 200, box 16 and gap 3, the
        // options start 22 pixels in and span 156 pixels, so each option gets 78.
        optionsTop = x + boxSize + gap * 2;
        optionWidth = width - boxSize * 2 - gap * 4;
		rowY = y;
        drawOption(g, "Yes", yesSelected, optionWidth / 2, optionsTop, y);
        drawOption(g, "No", !yesSelected, optionWidth / 2, optionsTop + optionWidth / 2, y);
        //Draw Arrows
        if (this.isFocused()) {
            g.setColor(Palette.arrowColor);
            //arrow pointing left
            g.fillTriangle(optionsTop - gap * 2, y + gap,
                           optionsTop - gap * 2, y + gap + (boxSize -2),
                           optionsTop - gap * 2 - (int)(boxSize * .866), y + gap + (boxSize -2)/2);
            //arrow pointing right
            g.fillTriangle(optionsTop + gap * 2 + optionWidth, y + gap,
                           optionsTop + gap * 2 + optionWidth, y + gap + (boxSize -2),
                           optionsTop + gap * 2 + optionWidth + (int)(boxSize * .866), y + gap + (boxSize -2)/2);
        }
    }

    public final void setYesSelected(boolean selected) {
        yesSelected = selected;
    }

    public final boolean isYesSelected() {
        return yesSelected;
    }

    private void toggle() {
        yesSelected = !yesSelected;
        canvas.repaintItem(this);
    }
    public final boolean handleKey(int keyCode) {
        //shared key processing
        if (super.handleKey(keyCode)) {
            return true;
        } else if (canvas.getGameAction(keyCode) == Canvas.LEFT || canvas.getGameAction(keyCode) == Canvas.RIGHT) {
            yesSelected = !yesSelected;
            canvas.repaintItem(this);
            return true;
        }
        return false;
    }

    public final boolean pointerPressed(int x, int y) {
        boolean focused = isFocused();
	    if (!super.pointerPressed(x, y)) {
	    	return false;
	    }
	    
		// The first tap on an unfocused item only gives it focus.
		if (!focused) {
			return true;
		}
		
		// Taps above the painted row are not handled.
		if (y < rowY) {
			return false;
		}
		
		// Taps left or right of the options land on the arrows and flip the choice.
		if (x < optionsTop) {
			toggle();
			return true;
		}
		
		if (x > optionsTop + optionWidth) {
			toggle();
			return true;
		}
		
		// The left half selects Yes and the right half No; a tap exactly on the midpoint changes
		// nothing.
		if (x < optionsTop + optionWidth / 2) {
			yesSelected = true;
			canvas.repaintItem(this);
		}
		
		if (x > optionsTop + optionWidth / 2) {
			yesSelected = false;
			canvas.repaintItem(this);
		}
		
		return true;
    }
}
