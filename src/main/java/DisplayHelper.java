import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Shared state of the screen toolkit (also known to callers as UiManager and ScreenUtil): the
 * display and MIDlet, the screen being animated, the styles every screen is given and the
 * commands shared by all screens.
 */
public final class DisplayHelper {
	public static Display display;
	public static MIDlet midlet;
	/** The screen last made current through show; RepaintThread animates it. */
	public static BaseCanvas canvas;
	/** The screen last made current through show, of any kind. */
	public static Displayable activeScreen;
	/** The toolkit screen that was shown last (set by its showNotify). */
	public static BaseCanvas lastShownScreen;
	public static RepaintThread repaintThread;

	private static final Font plainFont = Font.getDefaultFont();
	private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final int DARK = 0x1f4e8c;

	/** Items that were given no style. */
	public static final AlertListener DEFAULT_STYLE = new AlertListener(null, null, plainFont, 0, 2);
	public static AlertListener defaultStyle = DEFAULT_STYLE;
	/** Style of the preview item. */
	public static AlertListener previewItemStyle = DEFAULT_STYLE;
	/** Screen titles. */
	public static AlertListener titleStyle = new AlertListener(new Background(DARK), null, boldFont, 0xffffff, 3);
	/** The soft-key bar and its options menu. */
	public static AlertListener commandBarStyle = new AlertListener(new Background(DARK), null, boldFont, 0xffffff, 2);
	/** Commands added to a screen. */
	public static AlertListener commandStyle = commandBarStyle;
	/** Forms, also screens built without a style. */
	public static AlertListener formStyle = new AlertListener(new Background(0xffffff), null, plainFont, 0, 2);
	/** Forms of the terms and registration flow. */
	public static AlertListener termsStyle = formStyle;
	public static AlertListener previewStyle = formStyle;
	public static AlertListener uploadStyle = formStyle;
	/** Lists and their entries. */
	public static AlertListener listStyle = new AlertListener(new Background(0xffffff), null, plainFont, 0, 3);
	/** Alerts and their text: centred both ways. */
	public static AlertListener alertStyle = new AlertListener(new Background(0xffffff), null, plainFont, 0, 4);
	/** Style of alerts built without one. */
	public static AlertListener defaultAlertStyle = alertStyle;
	/** Progress gauges. */
	public static AlertListener gaugeStyle = new AlertListener(null, null, plainFont, 0, 4);

	/** Added to an alert that has no other command. */
	public static Command defaultDismissCommand = new Command(LocaleStrings.getString(114), Command.OK, 2);

	static {
		alertStyle.layout = 0x30 | Item.LAYOUT_CENTER;
		// the gauge bar colour
		gaugeStyle.setAttribute(18, new Integer(DARK));
		formStyle.width = 2;
	}

	private DisplayHelper() {
	}

	/**
	 * Makes the screen current. A toolkit screen becomes the one RepaintThread animates; any other
	 * screen lets RepaintThread drop the old one once it is no longer current.
	 */
	public static void show(Display display, Displayable screen) {
		if (screen instanceof BaseCanvas) {
			canvas = (BaseCanvas) screen;
			RepaintThread.flushPending = false;
		} else if (screen != null) {
			RepaintThread.flushPending = true;
		}
		if (screen != null) {
			activeScreen = screen;
		}
		display.setCurrent(screen);
	}

	/** The style of a screen or item that was given none. */
	public static AlertListener getDefaultStyle(Object target) {
		if (target instanceof BaseCanvas) {
			return formStyle;
		}
		return DEFAULT_STYLE;
	}

	/** Frees what the screens no longer shown held, once no toolkit screen is current. */
	public static void flush() {
		System.gc();
	}
}
