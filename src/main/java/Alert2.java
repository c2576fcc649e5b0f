/*
 * Shows a full-screen dialog on a canvas: lines added with addLine are word-wrapped at each paint
 * and drawn under a title bar, with a CommandBar on the bottom row. Keys go to the CommandBar
 * first, and only the ones it does not take scroll the text with UP and DOWN; taps go only to the
 * CommandBar. The listener and the two commands are handed straight to that bar.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A full-screen dialog: a title, wrapped lines and one or two buttons on the soft keys.
public final class Alert2 extends Canvas {
    private AppContext style;
    private String title;
    private Vector lines = new Vector();
    private CommandBar buttons;
    private int scroll;

    Alert2(String title, AppContext style, int kind) {
        this.title = title;
        this.style = style;
        setFullScreenMode(true);
        // The bar is 28 pixels high and sits on the bottom edge of the screen as sized at
        // construction; paint calls fit with the current size each time.
        buttons = new CommandBar(this, style, getWidth(), 28, 0, getHeight() - 28);
    }

    final void addLine(String text) {
        lines.addElement(text);
    }

    final void setLeftCommand(String id, String label, String icon) {
        buttons.setLeftCommand(id, label, icon);
    }

    final void setRightCommand(String id, String label, String icon) {
        buttons.setRightCommand(id, label, icon);
    }

    final void setListener(ActionListener listener) {
        buttons.setListener(listener);
    }

    protected final void keyPressed(int keyCode) {
        if (buttons.handleKey(keyCode)) {
            return;
        }
        int action = getGameAction(keyCode);
        if (action == UP && scroll > 0) {
            scroll--;
        } else if (action == DOWN) {
            // DOWN has no upper bound here; paint clamps scroll once it knows how many wrapped
            // lines there are.
            scroll++;
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        buttons.handlePointer(x, y);
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        buttons.fit(w, h);
        g.setColor(style.backgroundColor);
        g.fillRect(0, 0, w, h);
        Font f = style.getSmallFont();
        int titleHeight = f.getHeight() + 4;
        Vector wrapped = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            Vector part = Draw.wrapText((String) lines.elementAt(i), f, w - 8);
            for (int j = 0; j < part.size(); j++) {
                wrapped.addElement(part.elementAt(j));
            }
        }
        // Rows of text that fit between the title and the bar; e.g. height 320, title 20, bar 28,
        // font 16 gives (320 - 20 - 28 - 4) / 16 = 16 rows.
        int fit = (h - titleHeight - buttons.getHeight() - 4) / f.getHeight();
        // Keeps the last page full: 20 wrapped lines with 16 rows allow scroll up to 4, and fewer
        // lines than rows force scroll to 0.
        if (scroll > wrapped.size() - fit) {
            scroll = Math.max(0, wrapped.size() - fit);
        }
        g.setFont(f);
        g.setColor(Palette.textColor);
        for (int i = scroll; i < wrapped.size() && i < scroll + fit; i++) {
            // Row i is drawn at its offset from the first visible row, 2 pixels below the title
            // bar.
            g.drawString((String) wrapped.elementAt(i), 4, titleHeight + 2 + (i - scroll) * f.getHeight(), 0);
        }
        Painter.drawTitle(g, title, w, style);
        buttons.paint(g);
    }
}
