import javax.microedition.lcdui.Command;

/**
 * Stores buttons which may be shared between different screens.
 */
public class Commands {
	/**
	 * These fields stay null until the first getInstance runs initCommands, so buildMenu depends
	 * on that call coming first. emptyCommand is the exception, built by the static initializer.
	 */
	public static Command okCommand;
	public static Command acceptCommand;
	public static Command cancelCommand;
	public static Command exitCommand;
	public static Command stopCommand;
	public static Command backCommand;
	public static Command selectCommand;
	public static Command dismissCommand;
	public static Command closeCommand;
	public static Command nextCommand;
	public static Command termsCommand;
	public static Command aboutCommand;
	public static Command languageCommand;
	public static Command settingsCommand;
	public static Command accountInfoCommand;
	public static Command renameCommand;
	public static Command editCommand;
	public static Command viewCommand;
	public static Command markCommand;
	public static Command unmarkCommand;
	public static Command skipCommand;
	public static Command pauseCommand;
	public static Command playCommand;
	public static Command goBackCommand;
	public static Command openCommand;
	public static Command homeCommand;
	public static Command itemCommand;
	public static Command infoCommand;
	/**
	 * Command with an empty label.
	 */
	public static Command emptyCommand = new Command("", Command.OK, 1);
	public static Command sendCommand;

	// ---------------------------------------------------------------------
	// Singleton pattern

	/**
	 * The static instance of the Commands type.
	 */
	private static volatile Commands instance;

	/**
	 * Cached class object used as the singleton lock.
	 */
	public static Class ownerClass;

	/**
	 * Constructs the Commands type.
	 */
	private Commands() {
		initCommands();
	}

	/**
	 * Returns the single instance, creating it on first use.
	 */
	public static Commands getInstance() {
		// instance is volatile, so the unlocked first check cannot see a partly built object. The
		// second check inside the lock stops two racing threads from both constructing. Caching
		// ownerClass is unsynchronized, but Class.forName yields the same Class object for "Commands",
		// so every caller locks on the same monitor.
		if (instance == null) {
			Class lock = ownerClass == null ? (ownerClass = classForName("Commands")) : ownerClass;
			synchronized (lock) {
				if (instance == null) {
					instance = new Commands();
				}
			}
		}
		return instance;
	}

	// ---------------------------------------------------------------------
	// Commands

	/**
	 * Initializes all Command objects.
	 */
	public void initCommands() {
		// Initialize commands.
		okCommand = new Command(LocaleStrings.getString(128), Command.OK, 1);
		// Each call replaces every field with a new Command object, and references taken earlier
		// keep the old ones. Several commands share a label: stop and back use string 139; select,
		// play, open and info use string 8; dismiss, goBack and home use string 147. In MIDP a
		// lower priority number means more important.
		acceptCommand = new Command(LocaleStrings.getString(10), Command.OK, 1);
		cancelCommand = new Command(LocaleStrings.getString(125), Command.CANCEL, 1);
		exitCommand = new Command(LocaleStrings.getString(45), Command.EXIT, 10);
		selectCommand = new Command(LocaleStrings.getString(8), Command.SCREEN, 1);
		dismissCommand = new Command(LocaleStrings.getString(147), Command.BACK, 1);
		sendCommand = new Command("Send!", Command.SCREEN, 0);
		closeCommand = new Command(LocaleStrings.getString(79), Command.SCREEN, 9);
		nextCommand = new Command(LocaleStrings.getString(82), Command.SCREEN, 10);
		termsCommand = new Command(LocaleStrings.getString(138), Command.SCREEN, 15);
		aboutCommand = new Command(LocaleStrings.getString(69), Command.SCREEN, 16);
		languageCommand = new Command(LocaleStrings.getString(72), Command.SCREEN, 17);
		settingsCommand = new Command(LocaleStrings.getString(131), Command.SCREEN, 11);
		accountInfoCommand = new Command(LocaleStrings.getString(117), Command.SCREEN, 12);
		editCommand = new Command(LocaleStrings.getString(26), Command.SCREEN, 17);
		viewCommand = new Command(LocaleStrings.getString(74), Command.SCREEN, 18);
		renameCommand = new Command(LocaleStrings.getString(37), Command.SCREEN, 19);
		stopCommand = new Command(LocaleStrings.getString(139), Command.EXIT, 14);
		backCommand = new Command(LocaleStrings.getString(139), Command.BACK, 14);
		markCommand = new Command(LocaleStrings.getString(6), Command.BACK, 20);
		unmarkCommand = new Command(LocaleStrings.getString(155), Command.BACK, 21);
		skipCommand = new Command(LocaleStrings.getString(13), Command.BACK, 21);
		pauseCommand = new Command(LocaleStrings.getString(157), Command.SCREEN, 0);
		playCommand = new Command(LocaleStrings.getString(8), Command.SCREEN, 0);
		goBackCommand = new Command(LocaleStrings.getString(147), Command.BACK, 1);
		openCommand = new Command(LocaleStrings.getString(8), Command.SCREEN, 0);
		homeCommand = new Command(LocaleStrings.getString(147), Command.BACK, 1);
		itemCommand = new Command(LocaleStrings.getString(105), Command.ITEM, 1);
		infoCommand = new Command(LocaleStrings.getString(8), Command.SCREEN, 0);
	}

	// ---------------------------------------------------------------------
	// Helper methods

	/**
	 * Looks up a class by name, rethrowing a ClassNotFoundException as a
	 * NoClassDefFoundError.
	 * 
	 * @param className
	 *            The name of the class to get.
	 * @return The <code>Class</code> with the specified <code>className</code>.
	 */
	public static Class classForName(String className) {
		// The checked ClassNotFoundException is rethrown as an Error, so callers such as
		// getInstance need no try block.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
