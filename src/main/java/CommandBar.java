/*
 * Keeps three soft-key commands and two menus, turns key presses and taps into command ids passed
 * to the listener, and paints the bar and any open menu. Each menu is two parallel Vectors of ids
 * and labels that must stay the same length, since rows are looked up by index in both. Opening a
 * menu only stores references in openIds and openLabels. While openIds is non-null, every key and
 * tap goes to the menu instead of the commands. paint must run before a tap on an open menu,
 * because paintMenu computes the geometry that handlePointer reads back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The soft-key bar: left, middle and right commands, the Options pop-up menu
// (opened by the command "options") and a second menu on the right command.
public final class CommandBar {
    private Canvas canvas;
    private AppContext style;
    private ActionListener listener;
    /**
     * areaHeight is the screen y where the menu area ends; it starts at the bar's own y, so menus
     * sit directly above the bar.
     */
    private int x, y, width, height, areaHeight;
    /**
     * Slot 0 is left, 1 middle and 2 right; a null or empty id leaves that slot inactive.
     */
    private String[] ids = new String[3];
    private String[] labels = new String[3];
    private Image[] icons = new Image[3];
    private Vector menuIds = new Vector();
    private Vector menuLabels = new Vector();
    private Vector secondIds = new Vector();
    private Vector secondLabels = new Vector();
    private Vector openIds;   // the menu shown, or null
    private Vector openLabels;
    private int menuSelection;
    /**
     * Written by paintMenu and read by handlePointer; firstRow is the first visible row when the
     * menu has more rows than fit.
     */
    private int menuX, menuY, menuWidth, rowHeight, firstRow;

    CommandBar(Canvas canvas, AppContext style, int w, int h, int x, int y) {
        this.canvas = canvas;
        this.style = style;
        this.width = w;
        this.height = h;
        this.x = x;
        this.y = y;
        this.areaHeight = y;
    }

    final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * An empty icon path skips loading, and a failed load is swallowed, so the command shows only
     * its label.
     */
    private void setCommand(int i, String id, String label, String icon) {
        ids[i] = id;
        labels[i] = label;
        icons[i] = null;
        if (icon != null && icon.length() > 0) {
            try {
                icons[i] = Image.createImage(icon);
            } catch (java.io.IOException e) {
            }
        }
        canvas.repaint();
    }

    final void setLeftCommand(String id, String label, String icon) {
        setCommand(0, id, label, icon);
    }

    final void setMiddleCommand(String id, String label, String icon) {
        setCommand(1, id, label, icon);
    }

    final void setRightCommand(String id, String label, String icon) {
        setCommand(2, id, label, icon);
    }

    /**
     * Only the id and label are kept; the icon is ignored and duplicate ids are not checked here.
     */
    final void addMenuCommand(String id, String label, String icon) {
        menuIds.addElement(id);
        menuLabels.addElement(label);
    }

    final void addSecondaryOption(String id, String label, String icon) {
        secondIds.addElement(id);
        secondLabels.addElement(label);
    }

    // Adds a menu entry after another one, unless it is there already or the other one is not.
    final void addOptionAfter(String id, String label, String icon, String after) {
        int i = menuIds.indexOf(after);
        if (i != -1 && menuIds.indexOf(id) == -1) {
            // Inserting at i + 1 in both Vectors keeps ids and labels aligned: menu [a, b] with
            // after = a becomes [a, id, b].
            menuIds.insertElementAt(id, i + 1);
            menuLabels.insertElementAt(label, i + 1);
        }
    }

    /**
     * Removes only the first match, and only from the Options menu, never from the second menu.
     */
    final void removeOption(String id) {
        int i = menuIds.indexOf(id);
        if (i != -1) {
            menuIds.removeElementAt(i);
            menuLabels.removeElementAt(i);
        }
    }

    final void clear() {
        for (int i = 0; i < 3; i++) {
            ids[i] = null;
            labels[i] = null;
            icons[i] = null;
        }
        menuIds.removeAllElements();
        menuLabels.removeAllElements();
        secondIds.removeAllElements();
        secondLabels.removeAllElements();
        // The open menu is closed too, since the Vectors it referred to were just emptied.
        openIds = null;
    }

    // Puts the bar at the bottom of a w x h screen; the menus open in the area above it.
    final void fit(int w, int h) {
        // setPosition runs first so that areaHeight picks up the new y: with h = 320 and height
        // 28, y becomes 292 and menus end there.
        setPosition(0, h - height);
        width = w;
        areaHeight = y;
    }

    final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    final void setWidth(int w) {
        width = w;
    }

    final void setHeight(int h) {
        height = h;
    }

    final void setY(int y) {
        this.y = y;
    }

    final int getHeight() {
        return height;
    }

    final void setAreaHeight(int h) {
        areaHeight = h;
    }

    private void run(String id) {
        if (listener != null) {
            listener.onCommand(id);
        }
    }

    /**
     * "options" opens the Options menu only when that menu has entries, and is otherwise sent like
     * any id; the right slot opens the second menu whenever it has entries, whatever its own id.
     */
    private void activate(int i) {
        String id = ids[i];
        if (id == null || id.length() == 0) {
            return;
        }
        if (id.equals("options") && menuIds.size() > 0) {
            open(menuIds, menuLabels);
        } else if (i == 2 && secondIds.size() > 0) {
            open(secondIds, secondLabels);
        } else {
            run(id);
        }
    }

    private void open(Vector menu, Vector menuText) {
        openIds = menu;
        openLabels = menuText;
        menuSelection = 0;
        firstRow = 0;
        canvas.repaint();
    }

    private void choose(int row) {
        // openIds is cleared before the listener runs, so a menu the listener opens is not closed
        // again afterwards.
        String id = (String) openIds.elementAt(row);
        openIds = null;
        canvas.repaint();
        run(id);
    }

    final boolean handleKey(int keyCode) {
        int action = 0;
        // Soft keys -6 and -7 skip getGameAction, and a code it rejects with
        // IllegalArgumentException keeps action 0.
        if (keyCode != -6 && keyCode != -7) {
            try {
                action = canvas.getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
        }
        if (openIds != null) {
            if (action == Canvas.UP || action == Canvas.DOWN) {
                int n = openIds.size();
                // Adding n - 1 modulo n steps back with wrap-around: with 4 rows, UP from 0 gives
                // (0 + 3) % 4 = 3, and DOWN from 3 gives 0.
                menuSelection = (menuSelection + (action == Canvas.UP ? n - 1 : 1)) % n;
                canvas.repaint();
            } else if (keyCode == -6 || action == Canvas.FIRE) {
                choose(menuSelection);
            } else if (keyCode == -7) {
                openIds = null;
                canvas.repaint();
            }
            return true;
        }
        if (keyCode == -6 || keyCode == -7) {
            activate(keyCode == -6 ? 0 : 2);
            return true;
        }
        // FIRE reaches the middle command only when one is set; otherwise false is returned so the
        // screen can use the key.
        if (action == Canvas.FIRE && ids[1] != null && ids[1].length() > 0) {
            activate(1);
            return true;
        }
        return false;
    }

    final boolean handlePointer(int px, int py) {
        if (openIds != null) {
            // The row is counted from the menu top plus the scroll offset: menuY 200, rowHeight
            // 20, firstRow 2 and py 245 give 45 / 20 + 2 = 4.
            int row = (py - menuY) / rowHeight + firstRow;
            // areaHeight - 2 is the bottom of the last row. A tap outside the box closes the menu
            // and is still consumed.
            if (px >= menuX && px < menuX + menuWidth && py >= menuY && py < areaHeight - 2) {
                choose(row);
            } else {
                openIds = null;
                canvas.repaint();
            }
            return true;
        }
        if (py < y || py >= y + height || px < x || px >= x + width) {
            return false;
        }
        // The bar is split into equal thirds: at width 240, a tap at px 130 gives 130 * 3 / 240 =
        // 1, the middle command.
        activate((px - x) * 3 / width);
        return true;
    }

    final void paint(Graphics g) {
        Font f = style.getSmallFont();
        Draw.fillBox(g, x, y, width, height, Palette.borderColor);
        Draw.verticalGradient(g, x, y + 1, width, height - 1, style.titleColorTop, style.titleColorBottom);
        g.setFont(f);
        g.setColor(Palette.textColor);
        int ty = y + (height - f.getHeight()) / 2;
        for (int i = 0; i < 3; i++) {
            String text = labels[i];
            // While a menu is open, the side slots read Select and Back to match the -6 and -7
            // handling, and the middle label is hidden.
            if (openIds != null) {
                text = i == 0 ? "Select" : i == 2 ? "Back" : null;
            }
            if (text == null) {
                continue;
            }
            int tw = f.stringWidth(text);
            int iw = icons[i] != null && openIds == null ? icons[i].getWidth() + 2 : 0;
            int tx = i == 0 ? x + 2 : i == 1 ? x + (width - tw - iw) / 2 : x + width - tw - iw - 2;
            if (iw > 0) {
                g.drawImage(icons[i], tx, y + (height - icons[i].getHeight()) / 2, 0);
            }
            g.drawString(text, tx + iw, ty, 0);
        }
        if (openIds != null) {
            paintMenu(g, f);
        }
    }

    private void paintMenu(Graphics g, Font f) {
        rowHeight = f.getHeight() + 4;
        int rows = openIds.size();
        // Rows are capped at what fits above areaHeight with 4 px of border: areaHeight 292 and
        // rowHeight 16 allow 288 / 16 = 18 rows.
        int fit = (areaHeight - 4) / rowHeight;
        if (rows > fit) {
            rows = fit;
        }
        if (menuSelection < firstRow) {
            firstRow = menuSelection;
        }
        if (menuSelection >= firstRow + rows) {
            firstRow = menuSelection - rows + 1;
        }
        menuWidth = 0;
        // Width comes from the longest label in the whole menu, not only the visible rows, plus 12
        // px of padding, and is capped at the bar width.
        for (int i = 0; i < openLabels.size(); i++) {
            menuWidth = Math.max(menuWidth, f.stringWidth((String) openLabels.elementAt(i)));
        }
        menuWidth = Math.min(menuWidth + 12, width);
        // The comparison is by reference. The second menu, opened from the right command, is
        // right-aligned; the Options menu is left-aligned.
        menuX = openIds == secondIds ? x + width - menuWidth : x;
        menuY = areaHeight - rows * rowHeight - 2;
        Draw.fillBox(g, menuX, menuY - 2, menuWidth, rows * rowHeight + 4, Palette.borderColor);
        Draw.fillBox(g, menuX + 1, menuY - 1, menuWidth - 2, rows * rowHeight + 2, style.fieldColor);
        for (int r = 0; r < rows; r++) {
            int row = firstRow + r;
            int ry = menuY + r * rowHeight;
            if (row == menuSelection) {
                Draw.verticalGradient(g, menuX + 2, ry, menuWidth - 4, rowHeight, Palette.highlightEdgeColor, Palette.highlightCenterColor);
            }
            g.setColor(Palette.textColor);
            g.drawString((String) openLabels.elementAt(row), menuX + 6, ry + 2, 0);
        }
    }
}
