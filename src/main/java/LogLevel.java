/**
 * Log levels: a logger prints the messages at or above its level.
 */
public class LogLevel {
	public static final int DEBUG = 0;
	public static final int STANDARD = 1;
	public static final int DEFAULT = 2;
	public static final int DEFAULT_LEVEL = DEFAULT;
}
