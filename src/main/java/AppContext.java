/*
 * Holds the fonts and the active colour scheme. The constructor picks font sizes from the shorter
 * side of the canvas and applies scheme 0. applyColorScheme copies one row of the scheme table
 * into the static colours inherited from Palette and into this instance's background, title and
 * field colours. Because those Palette colours are static, a scheme change is seen at once by
 * every item that reads them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class AppContext extends Palette {
    // Columns: text, border, accent, fill, arrow, slider start, slider end, highlight edge,
    // highlight centre, background, title top, title bottom, field.
    private static final int[][] SCHEMES = {
        // 0 Blue
        { 0x000000, 0x1f4e99, 0x3a74c9, 0x2a5db0, 0x1f4e99, 0xc4dcf8, 0x5b93e0, 0x8fb4ea,
          0xe8f1ff, 0xdde8f8, 0xbcd4f6, 0x7aa7e6, 0xffffff },
        // 1 Blue2
        { 0xffffff, 0x7fa8e8, 0xa8c8ff, 0xd0e2ff, 0xffffff, 0x163a70, 0x3f74c0, 0x1b3f7a,
          0x3a6cb8, 0x0c2048, 0x3562a8, 0x10285a, 0x183466 },
        // 2 BlackWhite
        { 0x000000, 0x000000, 0x606060, 0x000000, 0x000000, 0xe8e8e8, 0x909090, 0xb8b8b8,
          0xf4f4f4, 0xffffff, 0xffffff, 0xc8c8c8, 0xffffff },
        // 3 BlackWhite2
        { 0xffffff, 0xffffff, 0xa0a0a0, 0xffffff, 0xffffff, 0x202020, 0x686868, 0x585858,
          0x282828, 0x000000, 0x505050, 0x101010, 0x1c1c1c },
        // 4 Old theme
        { 0x000000, 0x5a4a30, 0x9a7a40, 0x003c80, 0x7a3000, 0xfff0b0, 0xe89830, 0xe8c060,
          0xfff8d8, 0xefe8d4, 0xfaf6ea, 0xd0c4a0, 0xfffff4 }
    };

    /**
     * These four colours are per instance, unlike the static ones in Palette, so painters read
     * them through the AppContext they are given.
     */
    public int backgroundColor;
    public int titleColorTop;
    public int titleColorBottom;
    public int fieldColor;
    private Font smallFont;
    private Font largeFont;

    public AppContext(Canvas c) {
        // The shorter side decides: 176x208 gives 176, at least 160, so medium and large fonts;
        // 128x160 gives small and medium.
        int w = Math.min(c.getWidth(), c.getHeight());
        boolean big = w >= 160;
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                 big ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                 big ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
        applyColorScheme(0);
    }

    public Font getSmallFont() {
        return smallFont;
    }

    public Font getLargeFont() {
        return largeFont;
    }

    public String getDefaultName() {
        return "";
    }

    // 0 Blue, 1 Blue2, 2 BlackWhite, 3 BlackWhite2, 4 Old theme.
    public void applyColorScheme(int n) {
        // n must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException before any
        // colour changes.
        int[] c = SCHEMES[n];
        // These assignments write Palette's static fields, so every reader of Palette sees the new
        // scheme.
        textColor = c[0];
        borderColor = c[1];
        accentColor = c[2];
        fillColor = c[3];
        arrowColor = c[4];
        sliderStartColor = c[5];
        sliderEndColor = c[6];
        highlightEdgeColor = c[7];
        highlightCenterColor = c[8];
        backgroundColor = c[9];
        titleColorTop = c[10];
        titleColorBottom = c[11];
        fieldColor = c[12];
    }
}
