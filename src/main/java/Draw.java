/*
 * Static drawing helpers: filled boxes, gradients drawn one pixel line at a time with each colour
 * channel blended separately, and word wrapping with optional break marks. drawText wraps through
 * wrapText and draws the lines one font height apart; other screens call wrapText directly to
 * count or place lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Draw {

    public static void fillBox(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void verticalGradient(Graphics g, int x, int y, int w, int h, int colorTop, int colorBottom) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Row i gets the colour i/(h - 1) of the way, so the first row is exactly colorTop and the
        // last exactly colorBottom.
        for (int i = 0; i < h; i++) {
            g.setColor(mix(colorTop, colorBottom, i, h - 1));
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    public static void horizontalGradient(Graphics g, int x, int y, int w, int h, int colorLeft, int colorRight) {
        if (w <= 0 || h <= 0) {
            return;
        }
        for (int i = 0; i < w; i++) {
            g.setColor(mix(colorLeft, colorRight, i, w - 1));
            g.drawLine(x + i, y, x + i, y + h - 1);
        }
    }

    // Colour i/n of the way from a to b.
    private static int mix(int a, int b, int i, int n) {
        // n is 0 for a one-pixel band; returning a avoids dividing by zero.
        if (n <= 0) {
            return a;
        }
        // Multiplying before dividing keeps precision; e.g. red 0x00 to 0xff at i 1 of n 2 gives 0
        // + 255 * 1 / 2 = 127.
        int r = (a >> 16 & 0xff) + ((b >> 16 & 0xff) - (a >> 16 & 0xff)) * i / n;
        int gr = (a >> 8 & 0xff) + ((b >> 8 & 0xff) - (a >> 8 & 0xff)) * i / n;
        int bl = (a & 0xff) + ((b & 0xff) - (a & 0xff)) * i / n;
        return (r << 16) | (gr << 8) | bl;
    }

    // Splits text into lines no wider than width: breaks at spaces, else at a '\' inside a
    // word (adding "-"), else between characters. The '\' marks are never shown.
    public static Vector wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // Using <= lets the segment after the last space be handled; empty text runs once and
        // yields a single empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // Each pass either appends the whole word and stops, or emits a line and then shortens
            // the word or starts a fresh line, so the loop always advances.
            while (word.length() > 0) {
                String sep = line.length() > 0 ? " " : "";
                // Fit is tested on the word with its break marks removed.
                String whole = strip(word);
                if (font.stringWidth(line + sep + whole) <= width) {
                    line += sep + whole;
                    break;
                }
                int cut = word.lastIndexOf('\\');
                // Searches the marks from the right for the longest prefix that fits together with
                // its hyphen.
                while (cut > 0 && font.stringWidth(line + sep + hyphen(word.substring(0, cut))) > width) {
                    cut = word.lastIndexOf('\\', cut - 1);
                }
                if (cut > 0) {
                    lines.addElement(line + sep + hyphen(word.substring(0, cut)));
                    word = word.substring(cut + 1);
                } else if (line.length() == 0) {
                    int n = 1;
                    // n grows while one more character fits; e.g. if only "abcd" of "abcdef" fits,
                    // the line is "abcd" and "ef" carries on.
                    while (n < whole.length() && font.stringWidth(whole.substring(0, n + 1)) <= width) {
                        n++;
                    }
                    lines.addElement(whole.substring(0, n));
                    // The rest is taken from the stripped word, so any remaining marks in it are
                    // dropped.
                    word = whole.substring(n);
                } else {
                    // The line already has text: emit it and retry the same word on an empty line.
                    lines.addElement(line);
                }
                line = "";
            }
            start = end + 1;
        }
        // The last line is always added, even when empty.
        lines.addElement(line);
        return lines;
    }

    private static String hyphen(String part) {
        part = strip(part);
        // Avoids a doubled hyphen when the prefix already ends in "-".
        return part.endsWith("-") ? part : part + "-";
    }

    private static String strip(String s) {
        if (s.indexOf('\\') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '\\') {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    // Draws the wrapped text from (x, y); returns the height used.
    public static int drawText(Graphics g, Font font, int color, int width, String text, int x, int y) {
        Vector lines = wrapText(text, font, width);
        int h = font.getHeight();
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * h, Graphics.TOP | Graphics.LEFT);
        }
        // Height used is lines times font height; e.g. 3 lines of a 16-pixel font gives 48.
        return lines.size() * h;
    }
}
