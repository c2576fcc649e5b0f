/*
 * Draws the running workout timer on a full-screen canvas. It shows a slice sweeping clockwise
 * from twelve o'clock in proportion to elapsed over total, a round label and a title, and large
 * digits drawn by Painter, above a command bar. The timer pushes state in through the setters.
 * Rotation and time mode are read from the midlet's shared settings, which keys and menu commands
 * also change. Stop, pause, resume and step actions go to the midlet's workoutTimer whenever it
 * exists. Locking is a cycle: lock, then Unlock or #, then Confirm.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TimerCanvas extends Canvas
                               implements ActionListener {
  private MITT midlet;
  /**
   * Seconds shown in countdown mode, set by setLabel and setRoundLength.
   */
  private int roundSeconds;
  
  private int roundNumber;
  /**
   * total and elapsed drive the slice, and total must stay nonzero because paint divides by it.
   * countdownSeconds holds the round length, and elapsedSeconds the total-elapsed reading.
   */
  private int total, elapsed, countdownSeconds, elapsedSeconds;
  private int sliceColor;
  private AppContext style;
  private Font font;
  private String title, roundText;
  private int fontHeight;
  private int titleWidth, roundTextWidth;
  private CommandBar commandBar;
  /**
   * Set to 4 whenever the Up key cycles the time mode.
   */
  int labelMode = 0;
  /**
   * While true, keyPressed ignores every key except #, after the command bar has had a chance to
   * take it.
   */
  private boolean locked = false;

  TimerCanvas(MITT midlet) {
    this.midlet = midlet;
    style = this.midlet.appContext;
    setFullScreenMode(true);
    commandBar = new CommandBar(this, style, getWidth(), 32, 0, 0);
    buildMenu();
    commandBar.setListener(this);
    font = style.getLargeFont();
    fontHeight = font.getHeight();
    title = new String("");
    roundText = new String("");
    // total starts at 1 so paint never divides by zero before setTotal runs.
    total = 1;
    elapsed = 0;
    locked = false;
  }

  protected final void showNotify() {
    // Full-screen mode is requested again each time the canvas is shown.
    setFullScreenMode(true);
  }

  /**
   * Builds the normal menu. unlock2 also calls it to restore the menu after lockKeys and
   * unlockKeys replaced it.
   */
  private final void buildMenu() {
    commandBar.clear();
    commandBar.setLeftCommand("stop", "Stop", "");
    commandBar.setRightCommand("pause", "Pause", "");
    commandBar.setMiddleCommand("options", "Options", "");
    commandBar.addMenuCommand("lock", "Lock", "");
    commandBar.addMenuCommand("rotate", "Rotate", "");
    commandBar.addMenuCommand("countdown", "Countdown mode", "");
    commandBar.addMenuCommand("elapsed", "Elapsed mode", "");
    commandBar.addMenuCommand("totalelapsed", "Total elapsed mode", "");
  }

  /**
   * Sets the label text, the seconds shown and the slice color.
   * @param s String for label text
   * @param seconds Seconds shown
   * @param color Slice color
   */
  public final void setLabel(String s, int seconds, int color) {
    // This overrides the value from setRoundLength; elapsed mode then shows countdownSeconds minus
    // this value. The title width is measured with the current font so paint can center the title.
    roundSeconds = seconds;
    title = s;
    titleWidth = font.stringWidth(title);
    sliceColor = color;
  }
  
  public final int getTotal() {
    return total;
  }
  
  public final void setTotal(int t) {
    total = t;
  }
  
  public final void setElapsed(int el) {
    elapsed = el;
  }
  
  public final void setRoundLength(int len) {
    // Both values start equal, so elapsed mode reads 0:00 at the start of a round. With len 180
    // and a later setLabel of 150, it shows 0:30.
    countdownSeconds = len;
    roundSeconds = len;
  }
  
  public final void setElapsedSeconds(int seconds) {
    elapsedSeconds = seconds;
  }
  
  public final void setRoundNumber(int num) {
    roundNumber = num;
    // The width is cached for centering. Pressing Up replaces this text with a mode name until the
    // next call.
    roundText = "Round " + roundNumber;
    roundTextWidth = font.stringWidth(roundText);
  }

  protected final void paint(Graphics g) {
    int sw = getWidth();
    int sh;
    // Set command bar size;
    int commandHeight;
    // The bar takes a ninth of the height left after one font line, but at least 28 pixels. On a
    // 320-pixel screen with a 20-pixel font, sh is 300, the bar is 33 high at y 287, and the
    // drawing area sh becomes 267.
    sh = getHeight() - fontHeight;
    commandHeight = sh / 9;
    if(commandHeight < 28) {
      commandHeight = 28;
    }
    commandBar.setHeight(commandHeight);
    // and position
    commandBar.setY(getHeight() - commandHeight);
    // and set new window width and height
    sh -= commandBar.getHeight();
    commandBar.setAreaHeight(sh);

    // Clear background.
    g.setColor(0xffffff);
    // Clears everything above the bar, including the extra font line.
    g.fillRect(0, 0, sw, sh + fontHeight);
    // determine radius.
    int r = sw > sh ? sh : sw;
    // r is the side of the largest square that fits the area; tx and ty center that square and are
    // used to place the labels.
    int tx = (sw - r) / 2;
    int ty = (sh - r) / 2;
    // Angle of the elapsed slice in degrees.
    double angle = 360.0 * elapsed / total + 0.5;
    int height = getHeight() - commandBar.getHeight();
    int width = sw;
    double h = height / 2.0;
    double w = width / 2.0;
    int midx = sw / 2;
    int midy = height / 2;
    // Draw the elapsed slice.
    g.setColor(sliceColor);
    // The angle is in degrees clockwise from the top, with half a degree added, so elapsed 30 of
    // total 120 gives 90.5. The slice is clipped to the rectangle above the bar, not to a circle.
    // Each 45-degree band first fills the octants already passed, then adds one triangle that
    // reaches the edge at the current angle.
    if(angle < 45 && angle > 0) {
      double alpha = 90 - angle;
      double radian = Math.toRadians(alpha);
      double sine = Math.sin(radian);
      double cosine = Math.cos(radian);
      // h / tan(alpha) equals h * tan(angle), the distance along the top edge from the middle. At
      // 30 degrees it is about 0.58 * h.
      int xi = (int)(h * cosine / sine);
      g.fillTriangle(midx, midy, midx, 0, midx + xi, 0);
    }
    else
    if(angle >= 45 && angle < 90) {
      g.fillTriangle(midx, midy, midx, 0, width, 0);
      if(angle > 45) {
        double alpha = 90 - angle;
        double radian = Math.toRadians(alpha);
        double sine = Math.sin(radian);
        double cosine = Math.cos(radian);
        // On the right edge, the point sits w * tan(90 - angle) above the center line.
        int yi = (int)(w * sine / cosine);
        g.fillTriangle(midx, midy, width, 0, width, height / 2 - yi);
      }
    }
    else
    if(angle >= 90 && angle < 135) {
      g.fillRect(midx, 0, width / 2, height / 2);
      if(angle - 90 > 0) {
        double alpha = angle - 90;
        double radian = Math.toRadians(alpha);
        double sine = Math.sin(radian);
        double cosine = Math.cos(radian);
        int yi = (int)(w * sine / cosine);
        g.fillTriangle(midx, midy, width, midy, width, midy + yi);
      }
    }
    else
    if(angle >= 135 && angle < 180) {
      g.fillRect(midx, 0, width / 2, height / 2);
      g.fillTriangle(midx, midy, width, midy, width, height);
      if(angle > 135) {
        double alpha = 180 - angle;
        double radian = Math.toRadians(alpha);
        double sine = Math.sin(radian);
        double cosine = Math.cos(radian);
        int xi = (int)(h * sine / cosine);
        g.fillTriangle(midx, midy, midx + xi, height, width, height);
      }
    }
    else
    if(angle >= 180 && angle < 225) {
      g.fillRect(midx, 0, width / 2, height);
      if(angle - 180 > 0) {
        double alpha = angle - 180;
        double radian = Math.toRadians(alpha);
        double sine = Math.sin(radian);
        double cosine = Math.cos(radian);
        int xi = (int)(h * sine / cosine);
        g.fillTriangle(midx, midy, midx, height, midx - xi, height);
      }
    }
    else
    if(angle >= 225 && angle < 270) {
      g.fillRect(midx, 0, width / 2, height);
      g.fillTriangle(midx, midy, midx, height, 0, height);
      if(angle > 225) {
        double alpha = 270 - angle;
        double radian = Math.toRadians(alpha);
        double sine = Math.sin(radian);
        double cosine = Math.cos(radian);
        int yi = (int)(w * sine / cosine);
        g.fillTriangle(midx, midy, 0, height, 0, midy + yi);
      }
    }
    else
    if(angle >= 270 && angle < 315) {
      g.fillRect(midx, 0, width / 2, height);
      g.fillRect(0, midy, width / 2, height / 2);
      if(angle > 270) {
        double alpha = angle - 270;
        double radian = Math.toRadians(alpha);
        double sine = Math.sin(radian);
        double cosine = Math.cos(radian);
        int yi = (int)(w * sine / cosine);
        g.fillTriangle(midx, midy, 0, midy, 0, midy - yi);
      }
    }
    else
    if(angle >= 315 && angle < 360) {
      g.fillRect(midx, 0, width / 2, height);
      g.fillRect(0, midy, width / 2, height / 2);
      g.fillTriangle(midx, midy, 0, midy, 0, 0);
      if(angle > 315) {
        double alpha = 360 - angle;
        double radian = Math.toRadians(alpha);
        double sine = Math.sin(radian);
        double cosine = Math.cos(radian);
        int yi = (int)(h * sine / cosine);
        g.fillTriangle(midx, midy, 0, 0, midx - yi, 0);
      }
    }
    else
    if(angle >= 360) {
      // At a full turn or more, the whole area is filled.
      g.fillRect(0, 0, width, height);
    }

    // Draw time label
    g.setColor(0x000000);
    g.setFont(font);
      // The round text is drawn only if it fits the screen width. It is centered in the square and
      // placed at y = sh - ty.
      if(roundTextWidth <= sw) {
        g.drawString(roundText, tx + (r - roundTextWidth) / 2, 
                     sh - ty, Graphics.TOP | Graphics.LEFT);
      }
    
      // If the title is too wide in the large font, it is measured again in the small font. If
      // still too wide, it is drawn in a bold proportional small font at the position computed
      // from the small font's width. The large font is restored afterwards, so the next
      // measurements use it.
      if(titleWidth <= sw) {
        g.drawString(title, (sw - titleWidth) / 2, ty, Graphics.TOP | Graphics.LEFT);
      }
      // Title is not fitting on screen. Try smaller font.
      else {
        font = style.getSmallFont();
        titleWidth = font.stringWidth(title);
        if(titleWidth <= sw) {
          g.setFont(font);
          g.drawString(title, (sw - titleWidth) / 2, ty, Graphics.TOP | Graphics.LEFT);
        }
        else {
          font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
          g.setFont(font);
          g.drawString(title, (sw - titleWidth) / 2, ty, Graphics.TOP | Graphics.LEFT);
        }
        font = style.getLargeFont();
        g.setFont(font);
      }
    // Split the displayed time into digits.
    int mins = roundSeconds / 60;
    int secs = roundSeconds - mins * 60;
    // Countdown mode shows roundSeconds, elapsed mode the part of the round already passed, and
    // total mode elapsedSeconds.
    if(midlet.settings.timeMode == 1) { // Elapsed mode
      mins = (countdownSeconds - roundSeconds) / 60;
      secs = countdownSeconds - roundSeconds - mins * 60;
    }
    if(midlet.settings.timeMode == 2) { // Total elapsed mode
      mins = elapsedSeconds / 60;
      secs = elapsedSeconds - mins * 60;
    }
    // 75 seconds becomes 1 minute 15, giving digits 0, 1, 1, 5.
    int secsMSD = secs / 10;
    int secsLSD = secs % 10;
    int minsMSD = mins / 10;
    int minsLSD = mins % 10;
    
    // Now determine max overall width.
    
    int maxDigits = 4; // mm:ss
    // Leading zero minute digits are left out of the width sizing, so 75 seconds sizes for three
    // digits and 15 seconds for two.
    if(minsMSD == 0) {
      maxDigits = 3; // m:ss
    }
    if(minsMSD == 0 && minsLSD == 0) {
      maxDigits = 2; // 0:ss
    }
    // Display on rotated timeline
    if(midlet.settings.rotated) {
      // When rotated, the digit run is laid out along the height and across the width, so the two
      // limits swap axes.
      int areaHeight = sh - (fontHeight << 1);
      int sizeAlong = (int)(areaHeight / (1.5 * maxDigits + 0.625));
      int sizeAcross = (int)(sw / 3.0);
      int s = sizeAlong < sizeAcross ? sizeAlong : sizeAcross;
      int t = s / 8;
      int timeLength = (s + t * 4) * maxDigits + t * 5;
      int timeHeight = s * 2 + t * 4;
      int timeTop = (areaHeight - timeLength) / 2;
      int timeRight = timeHeight + (sw - timeHeight) / 2;
      g.setColor(0x777777);
      Painter.drawTimeRotated(g, timeRight, timeTop, t, s, t, t + fontHeight, minsMSD, minsLSD, secsMSD, secsLSD, false);
      g.setColor(0x000000);
      Painter.drawTimeRotated(g, timeRight, timeTop, t, s, 0, fontHeight, minsMSD, minsLSD, secsMSD, secsLSD, false);
    }
    else {
      // Display on non rotated timeline
      int areaHeight = sh - fontHeight;
      // The digit size s is the smaller of what fits lengthwise and a third of the height. With sw
      // 240, four digits and areaHeight 247 that is min(36, 82) = 36, giving t = 4, a run 228
      // pixels long and 88 high, starting at x 6.
      int sizeAlong = (int)(sw / (1.5 * maxDigits + 0.625));
      int sizeAcross = (int)(areaHeight / 3.0);
      int s = sizeAlong < sizeAcross ? sizeAlong : sizeAcross;
      int t = s / 8;
      int timeLength = (s + t * 4) * maxDigits + t * 5;
      int timeHeight = s * 2 + t * 4;
      int timeX = (sw - timeLength) / 2;
      int timeY = (areaHeight - timeHeight) / 2;
      // The reading is drawn twice with the same geometry: first a gray pass with both offset
      // arguments raised by timeShift (at least 4), then a black pass over it.
      g.setColor(0x777777);
      int timeShift = t / 2;
      if(timeShift < 4) {
        timeShift = 4;
      }
      Painter.drawTime(g, timeX, timeY, t, s, timeShift, timeShift + fontHeight, minsMSD, minsLSD, secsMSD, secsLSD, false);
      g.setColor(0x000000);
      Painter.drawTime(g, timeX, timeY, t, s, 0, fontHeight, minsMSD, minsLSD, secsMSD, secsLSD, false);
    }
    commandBar.paint(g);
    // Garbage collection is requested after every frame.
    System.gc();
  }

  protected final void keyPressed(int keyCode) {
    // The command bar gets the key first, so its soft keys still work while locked.
    if(commandBar.handleKey(keyCode)) {
      return;
    }
    if(locked) {
      // # does not clear locked. It only shows the Lock/Confirm menu, and keys stay blocked until
      // Confirm sends unlock2.
      if(keyCode == KEY_POUND) {
        unlockKeys();
      }
      return;
    }
    if(keyCode == KEY_STAR) {
      lockKeys();
      return;
    }
    // Right and Left step the workout forward or back, only when a workoutTimer exists.
    if(getGameAction(keyCode) == RIGHT && midlet.workoutTimer != null) {
      midlet.workoutTimer.nextStep();
    }
    if(getGameAction(keyCode) == LEFT && midlet.workoutTimer != null) {
      midlet.workoutTimer.stepBack();
    }
    // Board rotation
    if(getGameAction(keyCode) == DOWN) {
      midlet.settings.rotated = !midlet.settings.rotated;
    }
    // Label info mode
    if(getGameAction(keyCode) == UP) {
      { // Cycle display modes
        // Cycles the mode 0, 1, 2, then back to 0, and replaces the round label with the mode's
        // name.
        midlet.settings.timeMode++;
        if(midlet.settings.timeMode > 2) {
          midlet.settings.timeMode = 0;
        }
        switch(midlet.settings.timeMode) {
          case 0:
          roundText = "Countdown";
          break;

          case 1:
          roundText = "Elapsed time";
          break;

          case 2:
          roundText = "Total time";
          break;
        }
        roundTextWidth = font.stringWidth(roundText);
        labelMode = 4;
      }
    }
  }

  protected final void pointerPressed(int x, int y) {
    if(commandBar.handlePointer(x, y)) {
      return;
    }
  }
  
  public void onCommand(String s) {
    if(s.equals("stop")) {
      if(midlet.workoutTimer != null) {
        midlet.workoutTimer.finish(false);
      }
    }
    // Pause and resume swap the right soft key before calling the timer, so the bar always offers
    // the opposite action.
    if(s.equals("pause")) {
      if(midlet.workoutTimer != null) {
        commandBar.setRightCommand("resume", "Resume", "");
        repaint();
        midlet.workoutTimer.pause();
      }
    }
    if(s.equals("resume")) {
      if(midlet.workoutTimer != null) {
        commandBar.setRightCommand("pause", "Pause", "");
        repaint();
        midlet.workoutTimer.resume();
      }
    }
    if(s.equals("rotate")) {
      midlet.settings.rotated = !midlet.settings.rotated;
    }
    if(s.equals("countdown")) {
      midlet.settings.timeMode = 0;
    }
    if(s.equals("elapsed")) {
      midlet.settings.timeMode = 1;
    }
    if(s.equals("totalelapsed")) {
      midlet.settings.timeMode = 2;
    }
    if(s.equals("lock")) {
      lockKeys();
    }
    if(s.equals("unlock")) {
      unlockKeys();
    }
    if(s.equals("unlock2")) {
      buildMenu();
      locked = false;
      repaint();
    }
  }

  /**
   * Disables all keyboard input except for #.
   */
  private void lockKeys() {
    locked = true;
    commandBar.clear();
    commandBar.setLeftCommand("unlock", "Unlock", "");
    repaint();
  }

  /**
   * This is the second lock step: it offers Lock again or Confirm, and locked stays true until
   * Confirm sends unlock2.
   */
  private void unlockKeys() {
    commandBar.clear();
    commandBar.setMiddleCommand("lock", "Lock", "");
    commandBar.setRightCommand("unlock2", "Confirm", "");
    repaint();
  }
}
