// The colour scheme choice: shows each scheme as soon as it is chosen.
public final class ThemeChoiceItem extends ChoiceItem {
    ThemeChoiceItem(AppContext context, ListScreen canvas, String title, String caption) {
        super(context, canvas, title, caption);
    }

    private boolean preview(boolean changed) {
        if (changed) {
            context.applyColorScheme(getSelectedIndex());
            canvas.repaint();
        }
        return changed;
    }

    public final boolean handleKey(int keyCode) {
        return preview(super.handleKey(keyCode));
    }

    public final boolean pointerPressed(int x, int y) {
        return preview(super.pointerPressed(x, y));
    }
}
