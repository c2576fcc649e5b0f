import javax.microedition.lcdui.Graphics;

public class Painter extends Draw {
    // Segments a..g as bits 0..6 for the digits 0..9.
    private static final int[] SEGMENTS = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };

    // One key of the on-screen keypad.
    public static void drawKey(Graphics g, int x, int y, int w, int h, AppContext style) {
        fillBox(g, x, y, w, h, Palette.borderColor);
        verticalGradient(g, x + 1, y + 1, w - 2, h - 2, style.titleColorTop, style.titleColorBottom);
    }

    // The title bar at the top of a screen.
    public static void drawTitle(Graphics g, String title, int w, AppContext style) {
        int h = style.getSmallFont().getHeight() + 4;
        fillBox(g, 0, 0, w, h, Palette.borderColor);
        verticalGradient(g, 0, 0, w, h - 1, style.titleColorTop, style.titleColorBottom);
        g.setFont(style.getSmallFont());
        g.setColor(Palette.textColor);
        if (title != null) {
            g.drawString(title, 4, 2, 0);
        }
    }

    // mm:ss upright, digits left to right from (x + dx, y + dy).
    public static void drawTime(Graphics g, int x, int y, int t, int s, int dx, int dy,
                                int minsMSD, int minsLSD, int secsMSD, int secsLSD, boolean unused) {
        time(g, false, x + dx, y + dy, t, s, minsMSD, minsLSD, secsMSD, secsLSD);
    }

    // mm:ss turned a quarter clockwise: right edge at right + dx, digits top to bottom from top + dy.
    public static void drawTimeRotated(Graphics g, int right, int top, int t, int s, int dx, int dy,
                                       int minsMSD, int minsLSD, int secsMSD, int secsLSD, boolean unused) {
        time(g, true, right + dx, top + dy, t, s, minsMSD, minsLSD, secsMSD, secsLSD);
    }

    // Cells: digit s + 4t wide, colon 5t; leading zero minutes dropped as TimerCanvas counts them.
    private static void time(Graphics g, boolean rot, int ox, int oy, int t, int s,
                             int minsMSD, int minsLSD, int secsMSD, int secsLSD) {
        int cell = s + 4 * t;
        int lx = 0;
        if (minsMSD != 0) {
            digit(g, rot, ox, oy, lx, t, s, minsMSD);
            lx += cell;
        }
        if (minsMSD != 0 || minsLSD != 0) {
            digit(g, rot, ox, oy, lx, t, s, minsLSD);
            lx += cell;
        }
        int q = (3 * t + 1) / 2;
        int cx = lx + (5 * t - q) / 2;
        int by = t / 2;
        rect(g, rot, ox, oy, cx, by + t + s / 2 - q / 2, q, q);
        rect(g, rot, ox, oy, cx, by + 2 * t + s + s / 2 - q / 2, q, q);
        lx += 5 * t;
        digit(g, rot, ox, oy, lx, t, s, secsMSD);
        digit(g, rot, ox, oy, lx + cell, t, s, secsLSD);
    }

    // One digit in the cell starting at local x lx; outside 0..9 shows a dash.
    private static void digit(Graphics g, boolean rot, int ox, int oy, int lx, int t, int s, int d) {
        int m = d >= 0 && d <= 9 ? SEGMENTS[d] : 0x40;
        int gap = (t + 3) / 4;
        int bx = lx + t;
        int by = t / 2;
        int right = bx + s + t;
        if ((m & 0x01) != 0) segment(g, rot, ox, oy, bx + t, by, s, t, gap, true);
        if ((m & 0x02) != 0) segment(g, rot, ox, oy, right, by + t, s, t, gap, false);
        if ((m & 0x04) != 0) segment(g, rot, ox, oy, right, by + s + 2 * t, s, t, gap, false);
        if ((m & 0x08) != 0) segment(g, rot, ox, oy, bx + t, by + 2 * s + 2 * t, s, t, gap, true);
        if ((m & 0x10) != 0) segment(g, rot, ox, oy, bx, by + s + 2 * t, s, t, gap, false);
        if ((m & 0x20) != 0) segment(g, rot, ox, oy, bx, by + t, s, t, gap, false);
        if ((m & 0x40) != 0) segment(g, rot, ox, oy, bx + t, by + s + t, s, t, gap, true);
    }

    // A segment of length s and thickness t with pointed ends; (x, y) is the top-left of its
    // full-thickness part (horizontal: s wide, t high; vertical: t wide, s high).
    private static void segment(Graphics g, boolean rot, int ox, int oy, int x, int y, int s, int t,
                                int gap, boolean horizontal) {
        int e = t / 2;
        if (horizontal) {
            int l = x + gap;
            int r = x + s - gap;
            rect(g, rot, ox, oy, l, y, r - l, t);
            triangle(g, rot, ox, oy, l, y, l, y + t, l - e, y + e);
            triangle(g, rot, ox, oy, r, y, r, y + t, r + e, y + e);
        } else {
            int u = y + gap;
            int b = y + s - gap;
            rect(g, rot, ox, oy, x, u, t, b - u);
            triangle(g, rot, ox, oy, x, u, x + t, u, x + e, u - e);
            triangle(g, rot, ox, oy, x, b, x + t, b, x + e, b + e);
        }
    }

    // Local (lx, ly) goes to (ox + lx, oy + ly) upright, (ox - ly, oy + lx) rotated.
    private static void rect(Graphics g, boolean rot, int ox, int oy, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (rot) {
            g.fillRect(ox - y - h, oy + x, h, w);
        } else {
            g.fillRect(ox + x, oy + y, w, h);
        }
    }

    private static void triangle(Graphics g, boolean rot, int ox, int oy, int x1, int y1, int x2, int y2,
                                 int x3, int y3) {
        if (rot) {
            g.fillTriangle(ox - y1, oy + x1, ox - y2, oy + x2, ox - y3, oy + x3);
        } else {
            g.fillTriangle(ox + x1, oy + y1, ox + x2, oy + y2, ox + x3, oy + y3);
        }
    }
}
