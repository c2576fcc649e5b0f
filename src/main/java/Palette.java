/*
 * Static colours and fonts shared by every item; the colours hold zero until a scheme is applied.
 * Each font getter asks Font.getFont on every call for a fixed face, style and size.
 */
import javax.microedition.lcdui.Font;

// Colours and fonts the items read; AppContext.applyColorScheme sets the colours.
public class Palette {
    public static int textColor;
    public static int borderColor;
    public static int accentColor;
    public static int fillColor;
    public static int arrowColor;
    public static int sliderStartColor;
    public static int sliderEndColor;
    public static int highlightEdgeColor;
    public static int highlightCenterColor;

    public static Font getSliderFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public static Font getValueFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public static Font defaultFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }
}
