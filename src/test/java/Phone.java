import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: a phone (MicroEmulator, headless) running OnlineAlbum against the server stand-in.
 * It reads the current screen and presses keys and commands as a user would. The MIDlet's classes
 * live in the emulator's class loader, so the screens are read by reflection.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static File home = newHome();

	private static File newHome() {
		try {
			return Files.createTempDirectory("phone").toFile();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the server stand-in and the phone, which shows its first screen after the splash. */
	public static void start() throws Exception {
		String jad = System.getProperty("jad", "target/OnlineAlbum.jad");
		ServiceStandIn.start(Integer.getInteger("server.port", 18080).intValue());
		EmulatorStart.preparePhone(home, jad);
		new Thread(() -> org.microemu.app.Headless.main(EmulatorStart.emulatorArguments(jad, "memory"))).start();
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null && screen() != null && !screen().getClass().getName().equals("SplashScreen"));
	}

	/**
	 * After the MIDlet has ended (the emulator shows its launcher), starts it again in the same emulator:
	 * a new MIDlet class loader, so nothing of the last run but its record stores and the memory card.
	 */
	public static void restart() throws Exception {
		waitUntil(() -> "Launcher".equals(title()));
		Field common = org.microemu.app.Common.class.getDeclaredField("instance");
		common.setAccessible(true);
		((org.microemu.app.Common) common.get(null)).initMIDlet(true);
		waitUntil(() -> !"Launcher".equals(title()) && !screen().getClass().getName().equals("SplashScreen"));
	}

	public static File photoFolder() {
		File folder = new File(EmulatorStart.card(home), "c:/photos");
		folder.mkdirs();
		return folder;
	}

	/** Puts a JPEG photo on the memory card, with an embedded thumbnail (in an APP1 segment) or without. */
	public static File photo(String name, boolean withThumbnail) throws Exception {
		byte[] photo = jpeg(320, 240, Color.BLUE);
		if (withThumbnail) {
			byte[] thumbnail = jpeg(80, 60, Color.RED);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int length = thumbnail.length + 8;
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length });
			out.write("Exif\0\0".getBytes("ISO-8859-1"));
			out.write(thumbnail);
			out.write(photo, 2, photo.length - 2);
			photo = out.toByteArray();
		}
		File file = new File(photoFolder(), name);
		Files.write(file.toPath(), photo);
		return file;
	}

	static byte[] jpeg(int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** From a first start to the main menu: English, OK, accept the terms (which registers the phone). */
	public static void startToMainMenu() throws Exception {
		start();
		choose("English");
		waitUntil(() -> !shows("Deutsch"));
		press("OK");
		waitUntil(() -> commands().contains("Accept"));
		press("Accept");
		waitFor("Upload photos");
	}

	/** From the main menu: the gallery, mark its first photo, Upload to albums, up to the album list. */
	public static void markFirstPhotoAndChooseAlbums() {
		choose("Upload photos");
		waitUntil(() -> commands().contains("Mark"));
		press("Mark");
		waitUntil(() -> commands().contains("Upload to albums"));
		press("Upload to albums");
		waitFor("Choose albums");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable screen() {
		return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
	}

	public static String title() {
		Displayable d = screen();
		return d == null ? null : d.getTitle();
	}

	/** The texts the current screen shows: its title, the labels and texts of its items. */
	public static List<String> texts() {
		List<String> texts = new ArrayList<>();
		Displayable d = screen();
		if (d != null) {
			texts.add(d.getTitle());
			Object navigator = field(d, "navigator");
			if (navigator != null) {
				collect(navigator, texts);
			}
		}
		return texts;
	}

	private static void collect(Object item, List<String> texts) {
		for (String name : new String[] { "label", "text" }) {
			Object value = field(item, name);
			if (value instanceof String && ((String) value).length() > 0) {
				texts.add((String) value);
			}
		}
		Object[] children = (Object[]) invoke(item, "getItems");
		if (children != null) {
			for (Object child : children) {
				collect(child, texts);
			}
		}
	}

	/** The labels of the current screen's commands: the left soft key's ones first, the right one last. */
	public static List<String> commands() {
		List<String> labels = new ArrayList<>();
		Object bar = field(screen(), "commandBar");
		if (bar != null) {
			for (Command c : (Command[]) invoke(bar, "getLeftCommands")) {
				labels.add(c.getLabel());
			}
			Command right = (Command) invoke(bar, "getRightCommand");
			if (right != null) {
				labels.add(right.getLabel());
			}
		}
		return labels;
	}

	/** The labels the current screen's soft-key bar draws when it is painted. */
	public static List<String> softKeys() {
		List<String> drawn = new ArrayList<>();
		Graphics g = new Graphics() {
			public void setFont(Font font) {
			}

			public void setColor(int color) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void drawString(String text, int x, int y, int anchor) {
				drawn.add(text);
			}
		};
		Object bar = field(screen(), "commandBar");
		try {
			MethodHandles.lookup().unreflect(bar.getClass().getMethod("paint", int.class, int.class, int.class, int.class, Graphics.class))
					.invoke(bar, 0, 0, 0, 176, g);
		} catch (Throwable e) {
			throw new AssertionError(e);
		}
		return drawn;
	}

	/** What the current screen shows, for failure messages and for looking at a flow. */
	public static String describe() {
		return (screen() == null ? null : screen().getClass().getName()) + " " + texts() + " " + commands();
	}

	public static boolean shows(String text) {
		for (String shown : texts()) {
			if (shown != null && shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	public static void waitFor(String text) {
		waitUntil(() -> shows(text));
	}

	public static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
		pause(150);
	}

	/** Presses a command of the current screen by its label: its soft key, or through the options menu. */
	public static void press(String label) {
		Displayable d = screen();
		Object bar = field(d, "commandBar");
		Command right = (Command) invoke(bar, "getRightCommand");
		if (right != null && right.getLabel().equals(label)) {
			key(RIGHT_SOFT);
			return;
		}
		Command[] left = (Command[]) invoke(bar, "getLeftCommands");
		int index = -1;
		for (int i = 0; i < left.length; i++) {
			if (left[i].getLabel().equals(label)) {
				index = i;
			}
		}
		if (index < 0) {
			throw new AssertionError("no command " + label + " on " + describe());
		}
		key(LEFT_SOFT);
		if (left.length > 1) {
			for (int i = 0; i < index; i++) {
				key(DOWN);
			}
			key(FIRE);
		}
	}

	/** Moves the focus down a list until the focused entry shows text, then presses FIRE. */
	public static void choose(String text) {
		for (int i = 0; i < 30 && !text.equals(focusedText()); i++) {
			key(DOWN);
		}
		if (!text.equals(focusedText())) {
			throw new AssertionError("no entry " + text + " on " + describe());
		}
		key(FIRE);
	}

	/** Presses a command of a platform screen (a TextBox, a plain Canvas) by its label, as its soft key would. */
	public static void command(String label) {
		Displayable d = screen();
		for (Object c : (java.util.Vector<?>) invoke(d, "getCommands")) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, d);
				pause(150);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Types text into the focused text field: FIRE opens its text box, the text goes in, OK closes it. */
	public static void type(String text) {
		key(FIRE);
		waitUntil(() -> screen() instanceof javax.microedition.lcdui.TextBox);
		((javax.microedition.lcdui.TextBox) screen()).setString(text);
		command("OK");
	}

	public static String focusedText() {
		Object item = invoke(screen(), "getFocusedItem");
		while (item != null && field(item, "text") == null && invoke(item, "getFocusedChild") != null) {
			item = invoke(item, "getFocusedChild");
		}
		return item == null ? null : (String) field(item, "text");
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitUntil(Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen shows " + describe());
			}
			pause(100);
		}
	}

	/** Does what the user does and returns the URLs the MIDlet handed to the phone meanwhile (MicroEmulator logs them). */
	public static List<String> platformRequests(Runnable user) {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		java.io.PrintStream out = System.out;
		System.setOut(new java.io.PrintStream(log, true));
		try {
			user.run();
		} finally {
			System.setOut(out);
		}
		List<String> urls = new ArrayList<>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("device handle the following URL: (\\S*)").matcher(log.toString());
		while (m.find()) {
			urls.add(m.group(1));
		}
		return urls;
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static Object field(Object target, String name) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	public static Object invoke(Object target, String name) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name);
				m.setAccessible(true);
				// a method handle: Method.invoke's generated accessors fail in the MIDlet class loader
				return MethodHandles.lookup().unreflect(m).invoke(target);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (Throwable e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}
}
