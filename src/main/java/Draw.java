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
        if (n <= 0) {
            return a;
        }
        int r = (a >> 16 & 0xff) + ((b >> 16 & 0xff) - (a >> 16 & 0xff)) * i / n;
        int gr = (a >> 8 & 0xff) + ((b >> 8 & 0xff) - (a >> 8 & 0xff)) * i / n;
        int bl = (a & 0xff) + ((b & 0xff) - (a & 0xff)) * i / n;
        return (r << 16) | (gr << 8) | bl;
    }

    // Splits text into lines no wider than width: breaks at spaces, at '\' inside a word
    // (adding "-"), else between characters. '\n' starts a new line.
    public static Vector wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int n = text.length();
        int i = 0;
        while (i <= n) {
            int e = i;
            while (e < n && text.charAt(e) != ' ' && text.charAt(e) != '\n') {
                e++;
            }
            String w = text.substring(i, e);
            while (strip(w).length() > 0) {
                while (w.charAt(0) == '\\') {
                    w = w.substring(1);
                }
                String sep = line.length() > 0 ? " " : "";
                if (font.stringWidth(line + sep + strip(w)) <= width) {
                    line.append(sep).append(strip(w));
                    break;
                }
                // longest head up to a '\' that still fits
                int b = w.lastIndexOf('\\');
                while (b > 0) {
                    String head = strip(w.substring(0, b));
                    if (!head.endsWith("-")) {
                        head += "-";
                    }
                    if (head.length() > 1 && strip(w.substring(b + 1)).length() > 0
                            && font.stringWidth(line + sep + head) <= width) {
                        line.append(sep).append(head);
                        break;
                    }
                    b = w.lastIndexOf('\\', b - 1);
                }
                if (b <= 0 && line.length() == 0) {
                    // nothing fits on an empty line: split by characters
                    b = 1;
                    while (b < w.length() && font.stringWidth(strip(w.substring(0, b + 1))) <= width) {
                        b++;
                    }
                    line.append(strip(w.substring(0, b)));
                    b--;
                }
                w = w.substring(b + 1);
                if (strip(w).length() > 0) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
            }
            if (e < n && text.charAt(e) == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            i = e + 1;
        }
        lines.addElement(line.toString());
        return lines;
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
        return lines.size() * h;
    }
}
