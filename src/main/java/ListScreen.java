/*
 * Holds an ordered Vector of ScreenItems, one selected index and a vertical scroll offset, and
 * draws the visible items in a clipped band between the title bar and the CommandBar. Keys and
 * taps go first to the command bar, then to the selected item, and only then move the selection.
 * layout gives each visible item its screen y from the scroll offset. showItem uses the selected
 * item's unscrolled top to adjust scroll until the item fits. StandbyItem rows can move focus
 * among their own parts before the selection leaves them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// A full-screen list of items under a title, with the command bar at the bottom.
public abstract class ListScreen extends Canvas {
    protected Vector items = new Vector();
    protected AppContext context;
    protected CommandBar commandBar;
    protected boolean enabled = true;
    private int selected;
    private int scroll;

    ListScreen(AppContext context) {
        this.context = context;
        setFullScreenMode(true);
        // The bar starts 28 px tall at the bottom of the current size; paint calls fit on every
        // repaint, so a later size change is picked up.
        commandBar = new CommandBar(this, context, getWidth(), 28, 0, getHeight() - 28);
    }

    private int titleHeight() {
        return context.getSmallFont().getHeight() + 4;
    }

    private int viewHeight() {
        return getHeight() - titleHeight() - commandBar.getHeight();
    }

    final void append(ScreenItem item) {
        items.addElement(item);
    }

    final void clearItems() {
        items.removeAllElements();
    }

    private ScreenItem item(int index) {
        return (ScreenItem) items.elementAt(index);
    }

    // Puts the items in their places and gives the selected one the focus.
    final void rebuildLayout() {
        // Clamps selected into 0..size-1, or to 0 when the list is empty, before any item is
        // touched.
        if (selected >= items.size()) {
            selected = items.size() - 1;
        }
        if (selected < 0) {
            selected = 0;
        }
        for (int i = 0; i < items.size(); i++) {
            // Clears stale focus on every other row, so at most the selected row stays focused.
            if (i != selected && item(i).isFocused()) {
                item(i).setFocused(false);
            }
        }
        if (items.size() > 0) {
            showItem(selected);
        }
        repaint();
    }

    private int layout() {
        // Returns the selected item's top in unscrolled content coordinates by adding scroll back.
        // Hidden items take no space and keep their old y, and if the selected item is hidden the
        // result is 0.
        int y = titleHeight() - scroll;
        int top = 0;
        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = item(i);
            if (item.visible) {
                item.setY(y);
                if (i == selected) {
                    top = y + scroll;
                }
                y += item.getItemHeight();
            }
        }
        return top;
    }

    final int getSelectedIndex() {
        return selected;
    }

    final void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            // The size check guards against an index left over after items were removed.
            if (index != selected && selected < items.size()) {
                item(selected).setFocused(false);
            }
            selected = index;
            if (!item(index).isFocused()) {
                item(index).setFocused(true);
            }
        }
    }

    final void setScrollPosition(int position) {
        scroll = position;
        repaint();
    }

    // Selects the item and scrolls it into view.
    public void showItem(int index) {
        setSelectedIndex(index);
        int top = layout();
        int h = item(selected).getItemHeight();
        // Example: title 16, view 276, scroll 0, item top 280 and height 30 give a bottom of 310 >
        // 292, so scroll becomes 310 - 16 - 276 = 18.
        if (top + h > scroll + titleHeight() + viewHeight()) {
            scroll = top + h - titleHeight() - viewHeight();
        }
        // This check runs second, so an item taller than the view ends up aligned by its top.
        if (top - titleHeight() < scroll) {
            scroll = top - titleHeight();
        }
        repaint();
    }

    final void repaintItem(ScreenItem item) {
        repaint();
    }

    final void focusItem(ScreenItem item) {
        for (int i = 0; i < items.size(); i++) {
            ScreenItem row = item(i);
            // A row matches if it is the item itself, or a StandbyItem whose focusPart returns
            // true for that item.
            if (row == item || (row instanceof StandbyItem && ((StandbyItem) row).focusPart(item))) {
                showItem(i);
                return;
            }
        }
    }

    private void moveFocus(int step) {
        if (items.size() == 0) {
            return;
        }
        ScreenItem row = item(selected);
        // Only when the StandbyItem reports false does the selection leave this row.
        if (row instanceof StandbyItem && ((StandbyItem) row).moveFocus(step)) {
            showItem(selected);
            return;
        }
        // Walks in the step direction, skipping hidden or unselectable rows; past either end
        // nothing changes.
        for (int i = selected + step; i >= 0 && i < items.size(); i += step) {
            ScreenItem next = item(i);
            if (next.visible && next.selectable) {
                if (next instanceof StandbyItem) {
                    ((StandbyItem) next).moveFocus(step);
                }
                showItem(i);
                return;
            }
        }
    }

    final void focusNext() {
        moveFocus(1);
    }

    final void focusPrevious() {
        moveFocus(-1);
    }

    protected void keyPressed(int keyCode) {
        handleKeyPressed(keyCode);
    }

    public void handleKeyPressed(int keyCode) {
        // The command bar sees every key first, even while the screen is disabled, so soft keys
        // and menus keep working.
        if (commandBar.handleKey(keyCode) || !enabled || items.size() == 0) {
            return;
        }
        if (item(selected).handleKey(keyCode)) {
            return;
        }
        int action = getGameAction(keyCode);
        if (action == DOWN) {
            focusNext();
        } else if (action == UP) {
            focusPrevious();
        }
    }

    protected void pointerPressed(int x, int y) {
        // Taps on the title bar are ignored, and each visible item is offered the tap until one
        // claims it.
        if (commandBar.handlePointer(x, y) || !enabled || y < titleHeight()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (item(i).visible && item(i).pointerPressed(x, y)) {
                return;
            }
        }
    }

    protected void pointerDragged(int x, int y) {
        if (enabled && items.size() > 0 && y >= titleHeight()) {
            item(selected).pointerDragged(x, y);
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        commandBar.fit(w, h);
        g.setColor(context.backgroundColor);
        g.fillRect(0, 0, w, h);
        layout();
        // The clip covers only the view band, so a partly scrolled row is cut at the title and bar
        // edges; it is widened again before the title and bar are drawn.
        g.setClip(0, titleHeight(), w, viewHeight());
        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = item(i);
            if (item.visible) {
                if (i == selected) {
                    Draw.fillBox(g, 0, item.y, w, item.getItemHeight(), context.fieldColor);
                }
                item.draw(g, w - 4, 2, item.y);
            }
        }
        g.setClip(0, 0, w, h);
        Painter.drawTitle(g, getTitle(), w, context);
        commandBar.paint(g);
    }
}
