import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// A blank canvas that MITT creates at start to ask the device about pointer events and screen size.
public final class TimerCanvas2 extends Canvas {
    protected final void paint(Graphics g) {
    }
}
