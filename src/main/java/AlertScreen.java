import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * This class shows an alert screen. A timeout set with
 * {@link #setTimeout} dismisses the screen, unless more
 * than one command has been added, in which case the timeout
 * is ignored so that commands can be selected at any time.
 * 
 */
public class AlertScreen extends BaseCanvas implements CommandListener {
	
	// This command is added to the screen when it has no other commands.
	public static Command dismissCommand = DisplayHelper.defaultDismissCommand;

	// controls the amount of time this alert will be visible
	private int timeout = -2;
	/**
	 * Set in showNotify. The timeout counts from the latest showing.
	 */
	private long shownAtMillis;
	// this item is the main screen content, if no other content is available
	private IconItem alertItem;
	// this item gives extra control about content like progress bar
	private ProgressGauge extraItem;
	// the screen that should be returned to when this alert is dismissed
	public Displayable returnScreen;
	/**
	 * The constructor's own dismiss command counts as one. The first caller command therefore
	 * brings this to 2, removes dismiss and clears the timeout.
	 */
	private int commandCount;

	/**
	 * Constructs an alert screen with just a title. 
	 * @param screenTitle  the screen title.
	 * 
	 * @param style  the style of the screen.
	 */
	public AlertScreen(String screenTitle, AlertListener style)
	{
		this(screenTitle, null, null, null, style);
	}
	
	/**
	 * Constructs an alert screen with the default alert style.
	 * 
	 * @param screenTitle  the screen title.
	 * 
	 * @param text  the text that should be displayed, or null if no text should
	 * be displayed.
	 * 
	 * @param image  the image to display, or null if no image should
	 * be displayed.
	 * 
	 * @param alertType  not used.
	 */
	public AlertScreen(String screenTitle, String text, Image image, AlertType alertType)
	{
		this(screenTitle, text, image, alertType, DisplayHelper.defaultAlertStyle);
	}
	
	/**
	 * Constructs an alert screen.
	 * 
	 * @param screenTitle  the screen title.
	 * 
	 * @param text  the text that should be displayed, or null if no text should
	 * be displayed.
	 * 
	 * @param image  the image to display, or null if no image should
	 * be displayed.
	 * 
	 * @param alertType  not used.
	 * 
	 * @param style  the style of the screen.
	 */
	public AlertScreen(String screenTitle, String text, Image image, AlertType alertType, AlertListener style)
	{
		super(screenTitle, style, true);

		// content is created if there is a text or an image.
		if (text != null || image != null)
		{
			initContent(text, image, null);
		}
		// Check if global 'OK'-string has been set.
		String dismissText = LocaleStrings.getString(114);
		// This compares references, not text. A new dismiss command is made whenever the label
		// object differs, even if the text is equal.
		if(dismissText != DisplayHelper.defaultDismissCommand.getLabel()){
		
			DisplayHelper.defaultDismissCommand = new Command(dismissText, Command.OK, 2);
			dismissCommand = DisplayHelper.defaultDismissCommand;
		}
		addCommand(dismissCommand);
		
		// this screen handles its own commands by default
		super.setCommandListener(this);
	}

	/**
	 * Adds a command to this Screen. Once more than one command has been added,
	 * any previous timeout will be ignored and this screen can only be dismissed
	 * by selecting one of the commands.
	 * @param command the command to be added.
	 */
	public void addCommand(Command command) {
		// Dismiss is removed first so a caller's command takes its place.
		super.removeCommand(dismissCommand);
		super.addCommand(command);
		commandCount++;
		if (commandCount > 1)
		{
			timeout = -2;			
		}
	}
		

	/**
	 * Removes a command from this Screen. If the screen has no commands left after 
	 * the specified command is removed, the default dismiss command is added 
	 * so this screen can always be dismissed.
	 * @param command the command to be removed.
	 */
	public void removeCommand(Command command)
 	{
		super.removeCommand(command);
		// Decrements even if the command was not on the screen. The dismiss command counts as
		// one, so 1 means no caller command is left; re-adding dismiss goes through super, so the
		// count stays at 1.
		commandCount--;
		if (commandCount <= 1)
		{
			super.addCommand(dismissCommand);
		}
 	}
	
	/**
	 * Sets a listener for Commands to this Screen.
	 * If null is passed, this screen handles its own commands.
	 *  
	 * @param l the new listener, or null.
	 */
	public void setCommandListener(CommandListener l) {
		if(null == l)
			super.setCommandListener(this);
		else
			super.setCommandListener(l); 
	}
		
	
	private void initContent(String text, Image image, AlertListener style)
	{
		if (style == null)
		{
			this.alertItem = new IconItem(text, image);
		}
		else
		{
			this.alertItem = new IconItem(text, image, style);
		}
		// The item is made plain (not focusable) before it is added to the navigator.
		alertItem.focusable = 0;
		navigator.addItem(alertItem);
	}
	
	/**
	 * Sets the amount of time that this AlertScreen will be visible.
	 * @param millis
	 */
	public void setTimeout(int millis) {
		this.timeout = millis;
	}

	/**
	 * Sets the text of the alert. Changes the visible message without moving the focus to this Screen.
	 * @param text  the text that should be displayed.
	 */
	public void setMessage(String text)
	{
		showMessage(text, null);
	}
	
	/**
	 * Sets the text of the alert. Changes the visible message without moving the focus to this Screen.
	 * @param text  the text that should be displayed.
	 */
	public void showMessage(String text, AlertListener style)
	{
		// Content is created on first use. A style given afterwards only restyles the existing
		// item.
		if (alertItem == null)
		{
			initContent(text, null, style);
		}
		else if (style != null)
		{
			alertItem.applyStyle(style);
		}
		alertItem.setText(text);
	}

	/**
	 * This method returns the text 'alert'.
	 */
	public String getDefaultTitle()
	{
		return "alert";
	}

    /**
     * Returns true if the visible screen content or state has changed 
     * since the UI was last update.
     */
    public boolean isDirty()
    {
        boolean dirty = super.isDirty();
        if (alertItem != null)
            dirty |= alertItem.animate();
        
        if (extraItem != null)
        	dirty |= extraItem.animate();
        
		// -2 means no timeout. Once the timeout has passed, this dismisses and returns false to
		// stop animating. Later calls still dismiss, but commandAction does nothing then.
		if (timeout != -2 && System.currentTimeMillis() - shownAtMillis > timeout)
		{
			commandAction(dismissCommand, this);
			// stop since we dont need to animate.
			return false;
		}
        return dirty;
    }

  
	public void commandAction(Command cmd, Displayable d) {
		if (returnScreen == null)
		{
			return;
		}
		Displayable nextScreen = returnScreen;
		// Cleared before switching, so a repeated dismiss returns to the screen only once.
		returnScreen = null;
		DisplayHelper.show(DisplayHelper.display, nextScreen);
	}
	
	public void showNotify()
	{
		shownAtMillis = System.currentTimeMillis();
		
		if (returnScreen == null)
		{
			// Only used when showAlert did not set a return screen. This screen itself and null
			// are not stored.
			Displayable current = DisplayHelper.display.getCurrent();
			// don't set return screen if we are currently on this screen.
			if (current != this && current != null)
			{
				returnScreen = current;
			}
		}
		super.showNotify();
	}
	
	public static void showAlert(Display display, AlertScreen alert, Displayable returnScreen)
	{
		if (returnScreen == null)
		{
			// A null return screen falls back to whatever is current, unless that is this alert,
			// which keeps its own return screen.
			returnScreen = display.getCurrent() != alert ? display.getCurrent() : alert.returnScreen;
		}
		alert.returnScreen = returnScreen;
		DisplayHelper.show(display, alert);
	}
}
