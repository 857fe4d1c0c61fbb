import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Host glue, not part of the MIDlet. It stands in for the phone and its owner: it grants the five
 * permissions that OnlineAlbum checks at start (as the owner would in the phone's settings), makes the
 * emulated memory card with the photo folders that the JAD's media_folders names, starts the server
 * stand-in on 127.0.0.1 and then OnlineAlbum in MicroEmulator: its Swing window when a display is
 * there, headless otherwise.
 */
public class EmulatorStart {
	static final String[] PERMISSIONS = { "javax.microedition.io.Connector.file.read",
			"javax.microedition.io.Connector.file.write", "javax.microedition.io.Connector.http",
			"javax.microedition.pim.ContactList.read", "javax.microedition.pim.ContactList.write" };

	/** The emulated memory card: file:///c:/x is home/.microemulator/filesystem/c:/x. */
	public static File card(File home) {
		return new File(home, ".microemulator/filesystem");
	}

	/** Makes the phone at home: its memory card with the JAD's photo folders, and the permissions. */
	public static void preparePhone(File home, String jad) throws IOException {
		System.setProperty("user.home", home.getAbsolutePath());
		System.setProperty("fileconn.dir.private", "file:///c:/private/");
		new File(card(home), "c:/private/temp").mkdirs();
		String folders = jadAttribute(jad, "media_folders");
		int start = 0;
		for (int comma = folders.indexOf(','); comma >= 0; comma = folders.indexOf(',', start = comma + 1)) {
			new File(card(home), folders.substring(start, comma)).mkdirs();
		}
		for (int i = 0; i < PERMISSIONS.length; i++) {
			org.microemu.app.util.MIDletSystemProperties.setPermission(PERMISSIONS[i], 1);
		}
	}

	public static String jadAttribute(String jad, String name) throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader(jad))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.startsWith(name + ":")) {
					return line.substring(name.length() + 1).trim();
				}
			}
		}
		return null;
	}

	/** The MIDlet's own classes and the XML parser it carries, for the emulator's MIDlet class loader. */
	public static String midletClasspath() {
		return new File(System.getProperty("midlet.classes", "target/classes")).getAbsolutePath() + File.pathSeparator
				+ org.kxml2.io.KXmlParser.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	}

	public static String[] emulatorArguments(String jad, String rms, String... more) {
		java.util.List<String> arguments = new java.util.ArrayList<>(java.util.Arrays.asList(more));
		java.util.Collections.addAll(arguments, "--appclasspath", midletClasspath(), "--propertiesjad", jad, "--impl",
				"org.microemu.cldc.file.FileSystem", "--rms", rms, "--logCallLocation", "false",
				"OnlineAlbum");
		return arguments.toArray(new String[0]);
	}

	public static void main(String[] args) throws Exception {
		String jad = System.getProperty("jad", "target/OnlineAlbum.jad");
		File home = new File(System.getProperty("phone.home", "target/phone")).getAbsoluteFile();
		ServiceStandIn.start(Integer.getInteger("server.port", 18080).intValue(), new File(home, "server"));
		preparePhone(home, jad);
		System.out.println("Photos for the gallery go into " + card(home) + "/c:/photos/");
		// --quit: the Java VM ends when the MIDlet exits
		String[] arguments = emulatorArguments(jad, "file", "--quit");
		if (GraphicsEnvironment.isHeadless()) {
			org.microemu.app.Headless.main(arguments);
		} else {
			org.microemu.app.Main.main(arguments);
		}
	}
}
