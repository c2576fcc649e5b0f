import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// The first screen after start: passes on to firstScreen if one is set, else to the main screen.
public final class NavigatorScreen extends Canvas implements Runnable {
    Displayable firstScreen;
    private Display display;
    private MainScreen mainScreen;

    NavigatorScreen(Display display, MainScreen mainScreen) {
        this.display = display;
        this.mainScreen = mainScreen;
    }

    protected final void showNotify() {
        display.callSerially(this);
    }

    public final void run() {
        display.setCurrent(firstScreen != null ? firstScreen : mainScreen);
    }

    protected final void paint(Graphics g) {
    }
}
