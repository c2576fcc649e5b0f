/**
 * Common base of ChoiceItem; adds nothing of its own to ScreenItem.
 */
public abstract class OptionItem extends ScreenItem {
    OptionItem(AppContext context, ListScreen canvas, String title, String caption) {
        super(context, canvas, title, caption);
    }
}
