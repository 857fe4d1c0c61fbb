/*
 * A form item that shows a labelled value on a custom canvas and edits it either in place or in a
 * native TextBox. NUMERIC fields take digits directly in handleKey. Other fields open the TextBox
 * on a digit, key -8 or FIRE, and commandAction copies the result back and returns to the previous
 * screen. In password mode rawText holds the real value and text holds one asterisk per character,
 * and getString returns the real value. setConstraints keeps the Delete and Clear item commands in
 * line with the editable flag, and onItemCommand carries them out.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextFieldItem extends TextLabel implements CommandListener, ItemCommandListener{

  /**
   * Shared by all instances. setConstraints may replace them with new Command objects carrying the
   * current localized label, and onItemCommand compares against whichever objects are current.
   */
  public static Command deleteCommand = new Command(LocaleStrings.getString(116), Command.ITEM, 1);  
  public static Command clearCommand = new Command(LocaleStrings.getString(119), Command.ITEM, 2);
  private char altSeparator = '|';  
  public char separator = '|';
  public boolean cursorVisible;
  private long lastBlinkTime;
  public String label;
  /**
   * Real value in password mode, while the inherited text holds the masked copy.
   */
  private String rawText;
  private boolean passwordMode;  
  private boolean integerOnly;
  private int maxSize;
  private int constraints;
  private ItemCommandListener commandHandler;
  public char delimiter = ';';
  /**
   * Created on the first openTextBox and then reused; setString and setConstraints keep its value
   * and constraints in step.
   */
  private TextBox textBox;
  // the screen to return to when the TextBox closes
  private Displayable previousScreen;
  public boolean blinkEnabled = true;
  public boolean uneditable;
  private boolean active = true;
  
  public TextFieldItem(String label, String text, int maxSize, int constraints) {
    this(label, text, maxSize, constraints, null);
  }

  public TextFieldItem(String label, String text, int maxSize, int constraints, AlertListener styleSheet) {
    super(label, null, 3, styleSheet);
    
    this.constraints = constraints;    
    this.maxSize = maxSize;
    
    if (label != null) {
      this.label = label;
    } else {
      this.label = "Input";
    }

    if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) { 
      passwordMode = true;
    }
    
    // Only the NUMERIC type counts as integer-only. Such fields are typed digit by digit in
    // place, not through the TextBox.
    if ((constraints & TextField.CONSTRAINT_MASK) == TextField.NUMERIC) {
      integerOnly = true;
    }
    
    setConstraints(constraints);
    
    // This runs last so the masking in setString sees the passwordMode set above.
    setString(text);
  }
  
  private void createTextBox() {
    // Password fields open with the real value, not the asterisks.
    String value = passwordMode ? rawText : text;
    
    textBox = new TextBox(label, value, maxSize, constraints);
    textBox.addCommand(Commands.okCommand);
    
    if(!uneditable){
      textBox.addCommand(Commands.cancelCommand);
    }
    
    textBox.setCommandListener(this);
  }
  
  /**
   * Never returns null; an unset value comes back as "".
   */
  public String getString() {
    if (passwordMode) {
      if (rawText == null) {
        return "";
      } else {        
        return rawText;
      }
    } else {
      if (text == null) {
        return "";
      } else {
        return text;
      }
    }

  }

  /**
   * The TextBox gets the unmasked value and the item text gets the masked one, e.g. "abc" becomes
   * "***". updateDeleteCommand runs before setText, so it still sees the old text.
   */
  public void setString(String text) {
    if(textBox != null){
      textBox.setString(text);
    }
    
    if (passwordMode) {
      rawText = text;
      
      if (text != null) {
        int length = text.length();
        StringBuffer buffer = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
          buffer.append('*');
        }
        
        text = buffer.toString();
      }
    }
    
    if (focused) {
      updateDeleteCommand(text);
    }
    setText(text);
  }
  
  /**
   * newText is the new text and the field text is the old one. The command is added only on the
   * change from empty to nonempty, and removed whenever newText is empty.
   */
  private void updateDeleteCommand(String newText) {
    BaseCanvas baseCanvas = getCanvas();      
    if(baseCanvas != null && !uneditable){
      if(newText == null || newText.length() == 0){
        baseCanvas.removeCommand(deleteCommand);              
      }else if(text == null || text.length() == 0){
        baseCanvas.addCommand(deleteCommand);
      }
    }
  }

  public int getLength() {
    if (text == null) {
      return 0;
    } else {
      return text.length();
    }
  }
  
  public void resetScroll(int i) {}

  public void setConstraints(int constraints) {
    this.constraints = constraints;
    
    this.uneditable = (constraints & TextField.UNEDITABLE) == TextField.UNEDITABLE;
            
    if (textBox != null) {
      textBox.setConstraints(constraints);
    }
    
    // A focused item is taken off its canvas here and set again at the end, after its commands
    // have changed.
    if (focused) {      
      getCanvas().removeItem(this);
    }

    // Both commands are removed first and re-added only for editable fields, so an uneditable
    // field ends up with neither.
    removeCommand(deleteCommand);
    
    if(!uneditable){
      String deleteLabel = LocaleStrings.getString(116);
      if(deleteLabel != deleteCommand.getLabel()){
        deleteCommand = new Command(deleteLabel, Command.ITEM, 1);
      }
    
      addCommand(deleteCommand);
    }
    
    removeCommand(clearCommand);
    
    if(!uneditable){
      String clearLabel = LocaleStrings.getString(119);
      if(clearLabel != clearCommand.getLabel()){
        clearCommand = new Command(clearLabel, Command.ITEM, 2);
      }
            
      addCommand(clearCommand);
    }
    // Routes this item's commands to onItemCommand.
    itemCommandListener = this;
    if (focused) {      
      getCanvas().setItem(this);
    }
  }

  public void paintText(int x, int y, int leftBound, int rightBound, Graphics g) {
    super.paintText(x, y, leftBound, rightBound, g);

    if (uneditable || !focused) {
      return;
    }
    
    if (cursorVisible) {
      
      if (focused) {
        g.setColor(color);
        
        int xx;
        
        // Cursor x: for centred text, 2 pixels past the right edge of the text centred within the
        // bounds. For example, bounds 0 to 100 with contentWidth 40 give 50 + 20 + 2 = 72.
        if (centered) {
          xx = leftBound + ((rightBound - leftBound) >> 1) + (contentWidth >> 1) + 2;
        } else if (rightAligned) {
          xx = rightBound;
        } else {
          xx = x + contentWidth + 2;
        }
        
        g.drawLine(xx, y, xx, y + font.getHeight());
      }
    }
  }

  public void layoutText(int firstLineWidth, int lineWidth) {
    super.layoutText(firstLineWidth, lineWidth);
    
    if(font == null) font = Font.getDefaultFont();
    
    // Enforces the minimum sizes. Height grows to the font height only when it is already at least
    // minHeight: with minHeight 10 and font height 14, a height of 12 becomes 14, but 8 becomes
    // 10.
    if (contentWidth < minWidth) {
      contentWidth = minWidth;
    }

    if(contentHeight < minHeight){
      contentHeight = minHeight;
    }else if(contentHeight < font.getHeight()){
      contentHeight = font.getHeight();
    }
    
  }

  public String getTagName() {
    return "textfield";
  }
  
  public void applyStyle(AlertListener styleSheet) {
    super.applyStyle(styleSheet);
    
    if(font == null) font = Font.getDefaultFont();
  }
  
  public boolean animate() {
    if (!focused) {
      return false;
    }
    
    // Toggles the cursor at most once every 500 ms and returns true only when it toggled.
    // Unfocused, blink-disabled or uneditable fields never toggle.
    long time = System.currentTimeMillis();
    if (blinkEnabled && !uneditable) {
      if (time - lastBlinkTime > 500) {
        lastBlinkTime = time;
        cursorVisible = !cursorVisible;
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Returns true when the key was consumed; false leaves it to the caller.
   */
  public boolean handleKey(int keyCode, int action) {
        
    // navigation that does not come from the keypad digits and the soft keys are not handled here
    if (action == Canvas.UP && keyCode != Canvas.KEY_NUM2 ||
            action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8 ||
            action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 ||
            action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6 ||
                    keyCode == -6 ||
                    keyCode == -7) {
      return false; 
    }
    
    String value = passwordMode ? rawText : text;

    if (integerOnly) {
      // Uses the displayed text, which has one character per real character even when masked.
      int length = text == null ? 0 : text.length();

      if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
        if (length >= maxSize) {
          return true;
        }
        
        // For example, value "12" and KEY_NUM3 give "123". Once length reaches maxSize, further
        // digits are swallowed.
        StringBuffer buffer = new StringBuffer().append(value == null ? "" : value).append(keyCode - Canvas.KEY_NUM0);
        setString(buffer.toString());
        repaint();
        return true;
        
      }
      
      // Key -8 or LEFT drops the last character. A LEFT action only gets here from KEY_NUM4,
      // because every other LEFT key returned false above.
      if (length > 0 && (keyCode == -8 || action == Canvas.LEFT)) {
        String newString = value.substring(0, length - 1);
        setString(newString);
        repaint();
        return true;
      }
      
      return false;
    }
    
    // Non-numeric fields are never edited in place; these keys open the TextBox.
    if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 
            || keyCode == -8 || action == Canvas.FIRE ) {
      
      openTextBox();    
      return true;
    }

    return false;
  }
  
  private void openTextBox(){
    if (textBox == null) {
      createTextBox();        
    }      
    
    // Returns to the active screen when there is one, otherwise keeps an earlier choice, and only
    // then falls back to the item's canvas.
    if (DisplayHelper.activeScreen != null) {
      previousScreen = DisplayHelper.activeScreen;
    }else if(previousScreen==null){
      previousScreen = getCanvas();
    }
    
    DisplayHelper.show(DisplayHelper.display, textBox);
  }
  
  public void commandAction(Command command, Displayable displayable) {
    if(command == Commands.cancelCommand){
      // Cancel discards the edit by resetting the TextBox to the current value, the real one in
      // password mode.
      textBox.setString(getString());
    }else if(!uneditable){
      setString(textBox.getString()); 
      resetScroll(getLength());    
      repaint();
    }
    
    // Both paths return to the screen recorded by openTextBox.
    DisplayHelper.show(DisplayHelper.display, previousScreen);
  }

  public void onItemCommand(Command command, Item item) {
    if(command == deleteCommand) {
      // Delete removes the last character of the real value. Clear stores "", since this host's
      // TextBox.setString throws on null.
      if(text != null && text.length() > 0) {
        String txt = getString();
        setString(txt.substring(0, txt.length()-1));
        repaint();
      }
    } else if(command == clearCommand) {
        setString("");
        repaint();
    } else if (commandHandler != null) {
        commandHandler.onItemCommand(command, item);
      }
  }  
  
  /**
   * After the superclass pause, re-checks the Delete command against the current text.
   */
  public AlertListener pause(AlertListener styleSheet, int direction) {
    AlertListener result = super.pause(styleSheet, direction);
    updateDeleteCommand(text);
    
    return result;
  }
}
