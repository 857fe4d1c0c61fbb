import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class PostcardBrowserScreen extends MediaGalleryScreen2 implements CommandListener
{
	
	public PostcardBrowserScreen(ActionHost host)
	{
		super(LocaleStrings.getString(150), host);
		logger = Logger.getLogger("PostcardImageBrowser");	
        logger.setLevel(LogLevel.DEFAULT);
        addCommand(ListScreen.selectCommand);
        addCommand(Commands.exitCommand);
	}
	
	
		
	/**
	 * Accept and select move the wizard to the picture of the focused photo, exit to its start.
	 * super.commandAction is not called.
	 */
	public void commandAction(Command cmd, Displayable displayable)
	{
		if (displayable == this)
		{
			if (cmd == Commands.acceptCommand || cmd == ListScreen.selectCommand)
			{
					controller.performAction(23);
			}
			else if (cmd == Commands.exitCommand)
			{
					controller.performAction(0);
			}
		}
	}
	
	public void onEvent(Object source, int action, Object data)
	{
		super.onEvent(source, action, data);
	}
	
	/**
	 * Left empty, so this screen adds no commands of its own on layout.
	 */
	public void initLayout(){
	}
}
