/**
 * A named logger printing to standard output the messages at or above its level.
 */
public class Logger {
	private final String name;
	/**
	 * Starts at DEFAULT, so only error messages print until setLevel lowers it; debug, write and
	 * log all print at DEBUG, info at STANDARD.
	 */
	private int level = LogLevel.DEFAULT_LEVEL;

	private Logger(String name) {
		this.name = name;
	}

	/**
	 * Each call builds a new logger, even for a name already used, so a level set on one logger is
	 * not shared by others of that name.
	 */
	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public static Logger create(String name) {
		return new Logger(name);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void debug(String message) {
		print(LogLevel.DEBUG, message);
	}

	public void write(String message) {
		print(LogLevel.DEBUG, message);
	}

	public void log(String message) {
		print(LogLevel.DEBUG, message);
	}

	public void info(String message) {
		print(LogLevel.STANDARD, message);
	}

	public void error(String message) {
		print(LogLevel.DEFAULT, message);
	}

	private void print(int messageLevel, String message) {
		if (messageLevel >= level) {
			System.out.println("[" + name + "] " + message);
		}
	}
}
