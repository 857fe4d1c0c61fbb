/*
 * Holds localized strings and number-format symbols in static tables that are filled from a binary
 * bundle resource. The first getString or getFormattedString call loads the bundled default
 * resource. Until a load succeeds, each call retries and returns an empty string if loading fails.
 * readBundle replaces the string, pattern and variant tables one section after another and marks
 * the data loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LocaleStrings {
	private static short[][] argIndexes;
	private static String[][] variants;
	private static String[] strings;
	private static String[] prefixes;
	private static String[] suffixes;
	private static boolean loaded;
	private static boolean loadFailed;
	public static String currencySymbol = "XXX";
	public static String currencyCode = "XXX";
	public static String countryCode = "UK";
	public static String regionCode = "UK";
	public static String unknownValue = "?";
	public static char perMilleSign = '‰';
	public static char percentSign = '%';
	public static char groupingSeparator = ',';
	public static char decimalSeparator = '.';
	public static char monetarySeparator = '.';
	public static char zeroDigit = '0';
	public static char minusSign = '-';
	public static String languageName = "English";
	public static String languageCode = "en";
	private static void loadDefaultBundle() {
		try {
			loadBundle("/en_UK.loc");
			loaded = true;
			loadFailed = false;
		} catch (IOException ioe) {
			loadFailed = true;
		}
	}

	public static final String getString(int id) {
		if (!loaded) {
			loadDefaultBundle();
			if (loadFailed) {
				return "";
			}
		}
		return strings[id];
	}

public static final String getFormattedString(int id, String arg1) {
		if (!loaded) {
			loadDefaultBundle();
			if (loadFailed) {
				return "";
			}
		}
		// Builds the text as prefix, argument, suffix. For example, prefix "Copy of " and an empty
		// suffix with argument "Beach" give "Copy of Beach".
		return new StringBuffer().append(prefixes[id]).append(arg1).append(suffixes[id]).toString();
	}



	public static void loadBundle(String resourceName) throws IOException {
		// A path that starts with a slash resolves from the resource root. A missing resource
		// becomes an IOException.
		InputStream in = resourceName.getClass().getResourceAsStream(resourceName);

		if (in == null) {
			throw new IOException();
		}
		try {
			readBundle(new DataInputStream(in));
		} finally {
			in.close();
		}
	}

	public static void readBundle(DataInputStream dis) throws IOException {
		// The stream holds an int count of plain strings, then an int count of prefix and suffix
		// pairs, then an int count of variant groups. Each group is an unsigned-byte size, that
		// many strings, and size minus one unsigned-byte argument indexes.
		int count = dis.readInt();
		String[] newStrings = new String[count];
		for (int i = 0; i < count; i++) {
			newStrings[i] = dis.readUTF();
		}
		// Each table is assigned as soon as its section is read, so an IOException in a later
		// section leaves the earlier sections already replaced.
		strings = newStrings;
		count = dis.readInt();
		String[] newPrefixes = new String[count];
		String[] newSuffixes = new String[count];
		for (int i = 0; i < count; i++) {
			newPrefixes[i] = dis.readUTF();
			newSuffixes[i] = dis.readUTF();
		}
		prefixes = newPrefixes;
		suffixes = newSuffixes;
		count = dis.readInt();
		String[][] newVariants = new String[count][];
		short[][] newArgIndexes = new short[count][];
		for (int i = 0; i < count; i++) {
			int size = dis.readUnsignedByte();
			String[] variant = new String[size];
			for (int j = 0; j < size; j++) {
				variant[j] = dis.readUTF();
			}
			short[] indexes = new short[size - 1];
			for (int j = 0; j < size - 1; j++) {
				indexes[j] = (short)dis.readUnsignedByte();
			}
			newVariants[i] = variant;
			newArgIndexes[i] = indexes;
		}
		argIndexes = newArgIndexes;
		variants = newVariants;
		// The locale trailer is read only when a bundle was already loaded before this call. On
		// the first load, loaded is still false, so the compiled-in symbol defaults stay.
		if (loaded) {
			languageCode = dis.readUTF();
			languageName = dis.readUTF();
			minusSign = dis.readChar();
			zeroDigit = dis.readChar();
			monetarySeparator = dis.readChar();
			decimalSeparator = dis.readChar();
			groupingSeparator = dis.readChar();
			percentSign = dis.readChar();
			perMilleSign = dis.readChar();
			unknownValue = dis.readUTF();
			String region = dis.readUTF();
			// An empty region sets the region, country and currency fields to null instead of
			// reading them.
			if (region.length() > 0) {
				regionCode = region;
				countryCode = dis.readUTF();
				currencyCode = dis.readUTF();
				currencySymbol = dis.readUTF();
			} else {
				regionCode = null;
				countryCode = null;
				currencyCode = null;
				currencySymbol = null;
			}
		}
		loaded = true;
		loadFailed = false;
	}

}
