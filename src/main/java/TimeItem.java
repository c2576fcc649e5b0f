/*
 * Edits a duration stored in seconds and shown as MM:SS, with the minutes and the seconds as
 * separately selectable parts. Up and down adjust the selected part within 0–99 minutes and 0–59
 * seconds without carrying into the other part. Two digit presses in the minutes move the
 * selection to the seconds, and two in the seconds move focus to the next item. Left and right
 * move between the two parts before moving to a neighbouring item. Taps select a part by
 * horizontal position, and a zero value reads "Off" unless the item is focused.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TimeItem extends NumericItem {
    private int selectedPart = 0; // 0 - minutes, 1 - seconds
    private Font font;

    TimeItem(AppContext dc,ListScreen parent,String title,String caption,boolean showDisabled) {
        super(dc,parent,title,caption,showDisabled);
        font = Palette.getValueFont();
        // Width starts from the formatted value and is refreshed on every paint.
        width = font.stringWidth(formatTime(value)) + (gap << 2);
    }

    public final void selectFirstPart() {
        selectedPart = 0;
    }

    public final void selectLastPart() {
        selectedPart = 1;
    }

    /**
     * For example, 125 gives "02:05"; the substring offsets elsewhere rely on two-digit minutes,
     * which the 99-minute caps keep.
     */
    private static String formatTime(int t) {
        int min = t / 60;
        int sec = t - min * 60;
        String minStr = Integer.toString(min);
        if (min < 10 && min >= 0) minStr = "0" + minStr;
        String secStr = Integer.toString(sec);
        if (sec < 10) secStr = "0" + secStr;

        String s = minStr + ":" + secStr;
        return s;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        int contentWidth = getContentWidth();
        int rowHeight = getRowHeight();
        int x = getX();
        int y = getY();

        g.setFont(font);
        int fontHeight = font.getHeight();
        String s1 = formatTime(value);
        int s1w = font.stringWidth(s1);
        int paddingX = gap;

        if (isFocused()) {
            // first part
            if (selectedPart == 0) {
                // The minutes box is anchored at the left edge of the full string and is as wide
                // as its first two characters.
                String s1p1 = s1.substring(0, 2);
                int s1p1w = font.stringWidth(s1p1);
                Draw.fillBox(g, x + contentWidth - (paddingX << 1) - s1w - paddingX, y + (rowHeight - fontHeight) / 2 - paddingX, s1p1w + (paddingX << 1), fontHeight + (paddingX << 1), Palette.accentColor);
                Draw.verticalGradient(g, x + contentWidth - (paddingX << 1) - s1w - paddingX / 2, y + (rowHeight - fontHeight) / 2 - paddingX / 2, s1p1w + paddingX, fontHeight / 2 + paddingX / 2, Palette.highlightEdgeColor, Palette.highlightCenterColor);
                Draw.verticalGradient(g, x + contentWidth - (paddingX << 1) - s1w - paddingX / 2, y + (rowHeight - fontHeight) / 2 + fontHeight / 2, s1p1w + paddingX, fontHeight / 2 + paddingX / 2, Palette.highlightCenterColor, Palette.highlightEdgeColor);
            }
            if (selectedPart == 1) {
                // The seconds are the last two characters, so their box is anchored at the right
                // end of the text.
                String s1p2 = s1.substring(3, 5);
                int s1p2w = font.stringWidth(s1p2);
                Draw.fillBox(g, x + contentWidth - (paddingX << 1) - s1p2w - paddingX, y + (rowHeight - fontHeight) / 2 - paddingX, s1p2w + (paddingX << 1), fontHeight + (paddingX << 1), Palette.accentColor);
                Draw.verticalGradient(g, x + contentWidth - (paddingX << 1) - s1p2w - paddingX / 2, y + (rowHeight - fontHeight) / 2 - paddingX / 2, s1p2w + paddingX, fontHeight / 2 + paddingX / 2, Palette.highlightEdgeColor, Palette.highlightCenterColor);
                Draw.verticalGradient(g, x + contentWidth - (paddingX << 1) - s1p2w - paddingX / 2, y + (rowHeight - fontHeight) / 2 + fontHeight / 2, s1p2w + paddingX, fontHeight / 2 + paddingX / 2, Palette.highlightCenterColor, Palette.highlightEdgeColor);
            }
        }

        g.setColor(Palette.textColor);
        if (value != 0 || isFocused()) {
            g.drawString(s1, x + contentWidth - s1w - (paddingX << 1), y + (rowHeight - fontHeight) / 2, 0);
        } else {
            String s2 = "Off";
            s1w = font.stringWidth(s2);
            g.drawString(s2, x + contentWidth - s1w - (paddingX << 1), y + (rowHeight - fontHeight) / 2, 0);
        }
        width = s1w + (paddingX << 2);
    }

    public final void increase() {
        if (selectedPart == 0) {
            // If adding a minute passes 99 minutes, the minute is taken back; 5970 (99:30) becomes
            // 6030 and then returns to 5970.
            value = value + 60;
            int minutes = value / 60;
            if (minutes > 99) {
                value -= 60;
            }
        }
        if (selectedPart == 1) {
            value = value + 1;
            // Reaching a whole minute undoes the step, so 00:59 stays 00:59 instead of carrying
            // over.
            if (value % 60 == 0) {
                value--;
            }
        }
    }

    public final void decrease() {
        if (selectedPart == 1) {
            // The seconds stop at :00 rather than borrowing a minute.
            if (value % 60 == 0) {
                return;
            }
            value = value - 1;
        }
        if (selectedPart == 0) {
            // The minutes do not drop below zero.
            if (value < 60) return;
            value = value - 60;
        }
    }

    public final boolean pointerPressed(int x,int y) {
        pressCount = 0;
        if (!super.pointerPressed(x,y)) return false;

        int rightBorder = getX() + getContentWidth();
        String s1 = formatTime(value);
        String s1p2 = s1.substring(3, 5);
        // A tap within the width of the seconds text from the right edge selects the seconds, and
        // one further left but inside width selects the minutes.
        if (x > rightBorder - font.stringWidth(s1p2)) {
            selectedPart = 1;
            return true;
        }
        if (x > rightBorder - width) {
            selectedPart = 0;
        }
        return true;
    }


    public final boolean handleKey(int keyCode) {
        if (!isFocused()) return false;

        int digit = digitFor(keyCode);
        if (digit != -1) {
            // The value is split into minutes and seconds, the digit goes into the selected one,
            // both are clamped and they are recombined; 3 minutes and 59 seconds give 239.
            int minutes = value / 60;
            int seconds = value - minutes * 60;
            if (selectedPart == 0) {
                minutes = applyDigit(minutes, digit);
            } else {
                seconds = applyDigit(seconds, digit);
            }
            if (minutes > 99) minutes = 99;
            if (seconds > 59) seconds = 59;
            value = minutes * 60 + seconds;
            pressCount++;
            if (pressCount == 2) {
                pressCount = 0;
                if (selectedPart == 0) {
                    selectedPart = 1;
                } else {
                    // Leaving after the seconds skips repainting this item.
                    canvas.focusNext();
                    return true;
                }
            }
            canvas.repaintItem(this);
            return true;
        }

        pressCount = 0;

        if (canvas.getGameAction(keyCode) == canvas.LEFT) {
            // From the minutes, left leaves the item; from the seconds, it moves back to the
            // minutes.
            if (selectedPart == 0) {
                if (previousPart != null) previousPart.selectLastPart();
                canvas.focusPrevious();
            } else {
                selectedPart = 0;
                canvas.repaintItem(this);
            }
            return true;
        }
        if (canvas.getGameAction(keyCode) == canvas.RIGHT) {
            if (selectedPart == 1) {
                if (nextPart != null) nextPart.selectFirstPart();
                canvas.focusNext();
            } else {
                selectedPart = 1;
                canvas.repaintItem(this);
            }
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
