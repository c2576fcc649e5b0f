/*
 * Shows a full-screen form for entering a numeric registration code: a title strip, a centered
 * field echoing the digits typed so far, two rows of five on-screen digit keys, and a command bar
 * with Apply and Cancel. Digits come from the phone keypad in keyPressed or from taps in
 * pointerPressed. pointerPressed hit-tests against the key geometry that paint last stored in
 * fields. Apply passes a nine-digit code to the midlet and reports the result in an alert. The
 * alert's commands come back to onCommand, which also handles the alert's Ok and exit choices.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RegistrationScreen
                 extends Canvas
                 implements ActionListener {
  private MITT midlet;
  private AppContext style;
  /**
   * Digits typed so far, in order. It starts empty and grows by one character per key press or
   * tap, with no length limit; only the clear command shortens it.
   */
  private String enteredCode = "";
  private CommandBar commandBar;
  private Font font;
  private int fontHeight;
  private int padding = 2;
  /**
   * Width of one key label. The constructor raises it to the font height when that is larger, so
   * each key is at least as wide as it is tall.
   */
  private int digitWidth = 0;
  /**
   * keypadX, row1Y, row2Y and cellSize are written by paint and read by pointerPressed, so taps
   * are tested against the layout of the last painted frame.
   */
  private int keypadX = 0;
  private int row1Y = 0;
  private int row2Y = 0;
  private int cellSize = 0;
  
  RegistrationScreen(AppContext style, MITT midlet) {
    this.style = style;
    this.midlet = midlet;
    setFullScreenMode(true);
    setTitle("Enter your reg code");
    font = this.style.getSmallFont();
    fontHeight = font.getHeight();
    digitWidth = font.stringWidth("0");
    if(fontHeight > digitWidth) {
      digitWidth = fontHeight;
    }
    // The bar's position and width are set again in every paint call from the current screen size.
    commandBar = new CommandBar(this, this.style, 0, 32, 0, 0);
    commandBar.setListener(this);
    commandBar.setLeftCommand("apply", "Apply", "");
    commandBar.setRightCommand("cancel", "Cancel", "");
  }

  protected final void paint(Graphics g) {
    // Calculate sizes
    int sw = getWidth();
    int sh = getHeight();
    commandBar.setPosition(0, sh - commandBar.getHeight());
    commandBar.setWidth(sw);
    int titleHeight = 0;
    // Field height is the font height plus four paddings; with padding 2 and a 12-pixel font it is
    // 20.
    int inputHeight = fontHeight + (padding << 2);
    // draw background
    g.setColor(style.backgroundColor);
    g.fillRect(0, 0, sw, sh);
    // Draw the title
    int y = 0;
    String title = getTitle();
    if(title != null && title.length() > 0) {
      Font titleFont = style.getSmallFont();
      titleHeight = titleFont.getHeight() + 4;
      Painter.fillBox(g, 0, 0, sw, titleHeight,
                 style.borderColor);
      Painter.verticalGradient(g, 2, 2, sw - 4, titleHeight - 4,
                 style.titleColorTop,
                 style.titleColorBottom);
      g.setFont(titleFont);
      g.setColor(style.textColor);
      g.drawString(title, 4, 2, 0);
      y = titleHeight;
    }
    // Draw the screened keypad input box
    Painter.fillBox(g, 0, y, sw, inputHeight,
               style.borderColor);
    // The inner field is inset by one padding on the left, right and top, and is fontHeight plus
    // two paddings tall, so a border strip stays visible around it.
    Painter.fillBox(g, padding, y + padding, sw - (padding << 1), fontHeight + (padding << 1),
               style.fieldColor);
    // Draw input string
    g.setColor(style.textColor);
    g.setFont(font);
    int entryWidth = font.stringWidth(enteredCode);
    // The code is centered horizontally, with its top two paddings below the top of the outer box.
    g.drawString(enteredCode, (sw - entryWidth) / 2, y + (padding << 1), 0);
    y += inputHeight;
    
    // Now draw number keys
    int keypadY = y + padding * 3;
    // Key size in pixels
    cellSize = digitWidth + (padding << 2) + (padding << 1);
    // A cell holds a key of digitWidth plus four paddings, plus two paddings of gap. With
    // digitWidth 12 that is 12 + 8 + 4 = 24, so five cells span 120 pixels, and on a 176-pixel
    // screen keypadX = (176 - 120) / 2 + 8 = 36.
    int keypadWidth = cellSize * 5;
    keypadX = (sw - keypadWidth) / 2 + (padding << 2);
    // Draw the first row
    row1Y = keypadY;
    for(int x = 0; x < 5; ++ x) {
      int currentRowX = keypadX + x * cellSize;
      // Draw a key
      Painter.drawKey(g, currentRowX, keypadY + (padding << 1),
                 digitWidth + (padding << 2), fontHeight + (padding << 2),
                 style);
      // Draw key label
      g.setColor(style.textColor);
      String keyString = Integer.toString(x);
      int stringWidth = font.stringWidth(keyString);
      // The label is centered inside the key: two paddings in from the cell's left edge, plus half
      // the difference between digitWidth and the label's own width.
      g.drawString(keyString,
          keypadX + (padding << 1) + x * cellSize + (digitWidth - stringWidth) / 2,
          keypadY + (padding << 2), 0);
    }
    // Draw the second row
    keypadY += cellSize;
    // The second row starts one cell lower. Its keys and labels lack the extra two-padding
    // vertical offset used in the first row.
    row2Y = keypadY;
    for(int x = 0; x < 5; ++ x) {
      int currentRowX = keypadX + x * cellSize;
      // Draw a key
      Painter.drawKey(g, currentRowX, keypadY,
                 digitWidth + (padding << 2), fontHeight + (padding << 2),
                 style);
      // Draw key label
      g.setColor(style.textColor);
      // The second row carries digits 5 to 9, so column x shows x + 5.
      String keyString = Integer.toString(x + 5);
      int stringWidth = font.stringWidth(keyString);
      g.drawString(keyString,
          keypadX + (padding << 1) + x * cellSize + (digitWidth - stringWidth) / 2,
          keypadY + (padding << 1), 0);
    }
    // The bar is painted last so it lies over anything drawn beneath it.
    commandBar.paint(g);
  }
  
  public void onCommand(String s) {
    if(s.equals("cancel")) {
      midlet.show(midlet.getMainScreen());
      return;
    }
    if(s.equals("apply")) {
      // Only a code of exactly nine digits is parsed, and nine decimal digits always fit in an
      // int. Codes of any other length leave serial as it was, but isRegistered is still asked.
      if(enteredCode.length() == 9) {
        midlet.serial = Integer.parseInt(enteredCode);
      }
      if(midlet.isRegistered()) {
        // On success the launch counter is set to -1. The alert's Ok sends exitapp back to this
        // listener, which saves settings and ends the midlet.
        midlet.launchCount = -1;
        Alert2 alert = new Alert2("Registration", style, 2);
        alert.setListener(this);
        alert.addLine("Thank you for re\\gis\\te\\ring!");
        alert.addLine("");
        alert.addLine("MITT will be clo\\sed to comp\\le\\te re\\gis\\tra\\t\\ion.");
        alert.setLeftCommand("exitapp", "Ok", "");
        midlet.show(alert);
      }
      else {
        Alert2 alert = new Alert2("Registration", style, 2);
        alert.addLine("Registration code is invalid!");
        alert.setLeftCommand("ok", "Ok", "");
        alert.setListener(this);
        midlet.show(alert);
      }
      return;
    }
    // clear removes the last digit, and does nothing when the code is already empty.
    if(s.equals("clear")) {
      if(enteredCode.length() > 0) {
        enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
        repaint();
      }
    }
    if(s.equals("ok")) {
      midlet.show(midlet.getMainScreen());
    }
    if(s.equals("exitapp")) {
      // Settings are saved before the midlet is destroyed. A state-change exception from
      // destroyApp is only printed.
      midlet.saveSettings();
      try {
        midlet.destroyApp(true);
      } catch(javax.microedition.midlet.MIDletStateChangeException ex) {
        ex.printStackTrace();
      }
    }
  }

  protected final void keyPressed(int keyCode) {
    // Convert key
    int num = -1;
    switch(keyCode) {
      case Canvas.KEY_NUM0:
        num = 0;
        break;
      case Canvas.KEY_NUM1:
        num = 1;
        break;
      case Canvas.KEY_NUM2:
        num = 2;
        break;
      case Canvas.KEY_NUM3:
        num = 3;
        break;
      case Canvas.KEY_NUM4:
        num = 4;
        break;
      case Canvas.KEY_NUM5:
        num = 5;
        break;
      case Canvas.KEY_NUM6:
        num = 6;
        break;
      case Canvas.KEY_NUM7:
        num = 7;
        break;
      case Canvas.KEY_NUM8:
        num = 8;
        break;
      case Canvas.KEY_NUM9:
        num = 9;
        break;
    }
    if(num != -1) {
      enteredCode += Integer.toString(num);
      repaint();
    }
    // The key is also offered to the command bar, even after a digit was appended for it.
    if(commandBar.handleKey(keyCode)) {
      return;
    }
  }
  
  protected final void pointerPressed(int x, int y) {
    if(commandBar.handlePointer(x, y)) {
      return;
    }
    if(y >= row1Y && y <= row1Y + cellSize &&
       x >= keypadX && x <= keypadX + cellSize * 5) {
      // The column comes from integer division by the cell size. A tap at x 86 with keypadX 36 and
      // cellSize 24 gives (86 - 36) / 24 = 2, which appends "2" in the first row and "7" in the
      // second.
      int num = (x - keypadX) / cellSize;
      enteredCode += Integer.toString(num);
      repaint();
    }
    if(y >= row2Y && y <= row2Y + cellSize &&
       x >= keypadX && x <= keypadX + cellSize * 5) {
      int num = (x - keypadX) / cellSize;
      enteredCode += Integer.toString(num + 5);
      repaint();
    }
  }
}
