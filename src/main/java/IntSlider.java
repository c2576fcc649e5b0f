/*
 * Lets the user pick an integer between a minimum and a maximum on a horizontal track. The fill
 * length and end colour scale with the value, arrows appear beside the track while focused, and
 * the text reads "value/max" or the label when the value is at the minimum. Each paint first runs
 * layout, which stores the track geometry that the pointer handlers then hit-test against. Every
 * value change goes through setValue, which clamps the value and repaints the item. Keys only step
 * the value after the parent's handleKey has declined the key.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class IntSlider extends OptionItem {
    /**
     * The minimum bar height; the constructor grows it so the font fits with 4 pixels to spare.
     */
    protected int itemHeight = 16;
    protected int padding = 3;

    protected int minValue = 0;
    protected int maxValue = 10;
    protected int value = 0;
    /**
     * Stays -1 until the first paint runs layout, and pointerPressed ignores track hits until
     * then.
     */
    protected int trackX = -1;
    protected int trackWidth = -1;
    protected int trackY = -1;

    protected Font f;
    /**
     * Drawn in place of the number when the value equals the minimum.
     */
    private String label="Off";
    private int labelWidth = 0;

    int fontHeight;

    IntSlider(AppContext dc,ListScreen menu,String title,String caption,int min,int max,int value) {
        super(dc,menu,title,caption);
        this.minValue = min;
        this.maxValue = max;
        this.value = value;
        f = Palette.getSliderFont();

        // For example, a 15-pixel font gives 11 < 15, so itemHeight becomes 19.
        if (itemHeight - 4 < f.getHeight()) itemHeight = f.getHeight() + 4;

        labelWidth = f.stringWidth(label);
        fontHeight = f.getHeight();
    }

    final void setLabel(String text) {
        label = text;
        labelWidth = f.stringWidth(label);
    }

    final void setY(int y) {
        super.setY(y);
    }

    /**
     * Leaves room for an arrow on each side; with w=200, itemHeight=16 and padding=3, trackX is
     * x+20 and trackWidth is 160.
     */
    protected final void layout(int w,int x,int y) {
        trackY = y;
        trackX = x + itemHeight + 1 + padding;
        trackWidth = w - (itemHeight << 1) - 2 - (padding << 1);
    }

    void drawValue(Graphics g,int y) {
        // An empty label suppresses the numeric text as well.
        if (label.length() > 0) {
            g.setFont(f);
            g.setColor(Palette.textColor);
            if (value == minValue) {
                if (label.length() > 0) {
                    g.drawString(label, trackX + (trackWidth - labelWidth) / 2, y + padding + (itemHeight - fontHeight) / 2, 0);
                }
            } else {
                String fs = Integer.toString(value) + "/" + Integer.toString(maxValue);
                int fw = f.stringWidth(fs);
                g.drawString(fs, trackX + (trackWidth - fw) / 2, y + padding - 2 + (itemHeight + 2 - fontHeight) / 2, 0);

            }
        }
    }

    final void drawArrows(Graphics g,int y) {
        if (isFocused()) {
            g.setColor(Palette.textColor);
            // Each arrow has a vertical edge two paddings outside the track and a tip
            // itemHeight*0.866 further out, which is the height of an equilateral triangle.
            g.fillTriangle(trackX - (padding << 1) , y + padding,
                    trackX - (padding << 1), y + padding + itemHeight - 2,
                    (trackX - (padding << 1) - (int)(itemHeight * 0.866)), y + padding + (itemHeight - 2) / 2
            );
            g.fillTriangle(trackX + (padding << 1) + trackWidth, y + padding,
                    trackX + (padding << 1) + trackWidth, y + padding + itemHeight - 2,
                    trackX + (padding << 1) + trackWidth + (int)(itemHeight * 0.866), y + padding + (itemHeight - 2) / 2
            );
        }
    }

    void paint(Graphics g,int w,int x,int y) {
        layout(w,x,y);
        g.setColor(Palette.sliderStartColor);
        // The palette colours are set and read back to split them into red, green and blue parts.
        int r1 = g.getRedComponent();
        int g1 = g.getGreenComponent();
        int b1 = g.getBlueComponent();

        g.setColor(Palette.sliderEndColor);
        int r2 = g.getRedComponent();
        int g2 = g.getGreenComponent();
        int b2 = g.getBlueComponent();

        int c = maxValue - minValue;

        // bar color is interpolated between the start and end colors by the current value
        g.setColor(
                r1 + (int)(1f * (value - minValue) * (1f * (r2 - r1) / c)),
                g1 + (int)(1f * (value - minValue) * (1f * (g2 - g1) / c)),
                b1 + (int)(1f * (value - minValue) * (1f * (b2 - b1) / c))
        );
        // The interpolated colour is read back as a packed int to serve as the gradient's end
        // colour.
        int barColor = g.getColor();

        // Fill length in pixels; a value of 5 in the range 0 to 10 on a 160-pixel track gives 80.
        int pos = (value - minValue) * trackWidth / (maxValue - minValue);

        g.setColor(Palette.accentColor);

        // Two nested frames are drawn: the accent one a pixel outside the bar and the border one
        // two pixels outside it.
        g.drawRect(trackX - 1, y + padding - 1, trackWidth + 1, itemHeight + 1);
        g.setColor(Palette.borderColor);
        g.drawRect(trackX - 2, y + padding - 2, trackWidth + 2, itemHeight + 2);

        Draw.horizontalGradient(g, trackX, y + padding, pos, itemHeight,Palette.sliderStartColor, barColor);
        drawArrows(g,y);
        drawValue(g,y);
    }

    int getItemHeight() {
        // Adds the padding above and below the bar to the parent's height.
        return itemHeight + (padding << 1) + super.getItemHeight();
    }

    public final int getValue() {
        return value;
    }

    public void setValue(int v) {
        value = v;
        if (value > maxValue) value = maxValue;
        if (value < minValue) value = minValue;

        canvas.repaintItem(this);
    }

    protected final void increment() { setValue(value + 1); }

    protected final void decrement() { setValue(value - 1); }


    public final boolean handleKey(int keyCode) {
        // Left and right are handled here only when the parent did not consume the key.
        if (!super.handleKey(keyCode)) {
            if (canvas.getGameAction(keyCode) == canvas.RIGHT) {
                increment();
                return true;
            }
            if (canvas.getGameAction(keyCode) == canvas.LEFT) {
                decrement();
                return true;
            }
        }
        return false;
    }

    public boolean pointerPressed(int x,int y) {
        // Focus is read before the parent handles the tap, so a tap that only focuses the item
        // does not also change the value.
        boolean focused = isFocused();
        if (!super.pointerPressed(x,y)) return false;

        if (!focused) return true;

        if (trackX == -1) return true;

        if (x >= trackX && x <= trackX + trackWidth && y >= trackY + padding && y <= trackY + padding + itemHeight) {
            // The tap's fraction along the track is scaled to the range plus one and truncated; in
            // a range of 10, u=0.25 gives 3.5, which sets min+3. At the right end c reaches 11,
            // and setValue clamps that to the maximum.
            float u = 1f * (x - trackX) / trackWidth;
            float c = 1f * (maxValue - minValue) * u + 1f;
            // taps close to the left end snap to the minimum
            if (c < 1.4) c = 0f;
            setValue((int)c + minValue);
        }
        // Taps left or right of the track, within the bar's height, step the value by one.
        if (x <= trackX - padding && y >= trackY + padding && y <= trackY + padding + itemHeight) {
            decrement();
        }
        if (x >= trackX + trackWidth + padding && y >= trackY + padding && y <= trackY + padding + itemHeight) {
            increment();
        }
        return true;
    }

    public final boolean pointerDragged(int x,int y) {
        boolean focused = isFocused();
        if (!super.pointerDragged(x,y)) return false;
        if (!focused) return true;

        if (x >= trackX && x <= trackX + trackWidth && y >= trackY + padding && y <= trackY + padding + itemHeight) {
            float u = 1f * (x - trackX) / trackWidth;
            float c = 1f * (maxValue - minValue) * u + 1f;
            if (c < 1.4) c = 0f;
            int v = (int)c + minValue;
            // The drag result is clamped to the maximum here, and setValue clamps it again.
            if (v > maxValue) v = maxValue;
            setValue(v);
        }
        return true;
    }
}
