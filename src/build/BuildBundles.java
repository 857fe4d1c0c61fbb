/*
 * Reads every .txt string source in a directory in name order and writes one binary bundle per
 * source, with the same base name and the .loc extension. parse sorts each line into one of three
 * groups: numbered strings, formatted strings whose keys start with "f" (each split at its single
 * {} into a prefix and a suffix), and locale.* settings. main compares each bundle's string and
 * formatted counts with those of the first source and stops with an IOException on any mismatch.
 * Bundle.toBytes writes with DataOutputStream in this order: the strings, the prefix/suffix pairs,
 * a zero variant count, then the locale section.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Build step that turns each string source (xx_YY.txt) into the bundle xx_YY.loc that
 * LocaleStrings.readBundle reads: strings, formatted prefix/suffix pairs, an empty variant
 * section and the locale section. Run as: java src/build/BuildBundles.java stringsDir outDir
 */
public class BuildBundles {

	/**
	 * toBytes writes the values of these keys in this order; each must be given as locale.<key>
	 * and be exactly one character long.
	 */
	private static final String[] CHAR_KEYS = { "minus", "zero", "monetary", "decimal", "grouping", "percent", "permille" };

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java BuildBundles.java <stringsDir> <outDir>");
			System.exit(2);
		}
		// listFiles returns null when the path is not a readable directory, and the next check
		// treats that like finding no sources.
		File[] sources = new File(args[0]).listFiles((dir, name) -> name.endsWith(".txt"));
		if (sources == null || sources.length == 0) {
			throw new IOException("no .txt string sources in " + args[0]);
		}
		// Sorting by name fixes which source is read first, and so which one sets the expected
		// counts.
		Arrays.sort(sources);
		File outDir = new File(args[1]);
		outDir.mkdirs();
		// -1 means no source has been read yet; the first bundle's sizes then become the reference
		// for all later ones.
		int expectedStrings = -1;
		int expectedFormatted = -1;
		for (File source : sources) {
			Bundle bundle = parse(source);
			// Every language must fill the same slots, because the code indexes them by number.
			if (expectedStrings == -1) {
				expectedStrings = bundle.strings.size();
				expectedFormatted = bundle.prefixes.size();
			} else if (bundle.strings.size() != expectedStrings || bundle.prefixes.size() != expectedFormatted) {
				throw new IOException(source + ": " + bundle.strings.size() + " strings and " + bundle.prefixes.size()
						+ " formatted strings, expected " + expectedStrings + " and " + expectedFormatted);
			}
			// Drops the four characters ".txt" that the filter guarantees, so de_DE.txt becomes
			// de_DE.loc.
			String name = source.getName().substring(0, source.getName().length() - 4) + ".loc";
			Files.write(new File(outDir, name).toPath(), bundle.toBytes());
			System.out.println("BuildBundles: " + name + " (" + bundle.strings.size() + " strings, "
					+ bundle.prefixes.size() + " formatted)");
		}
	}

	private static Bundle parse(File source) throws IOException {
		TreeMap<Integer, String> strings = new TreeMap<>();
		TreeMap<Integer, String> formatted = new TreeMap<>();
		Map<String, String> locale = new HashMap<>();
		List<String> lines = Files.readAllLines(source.toPath(), StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			// Only the first line may start with a byte order mark; anywhere else it would become
			// part of a key.
			if (n == 0 && line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			// A line is a comment only when # is its very first character; an indented # line goes
			// on to the key check and fails there.
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			int eq = line.indexOf('=');
			// eq <= 0 rejects both a line with no = and a line that starts with =, which would
			// give an empty key.
			if (eq <= 0) {
				throw new IOException(source + ":" + (n + 1) + ": expected key=text");
			}
			String key = line.substring(0, eq).trim();
			// Trailing whitespace is cut before unescaping, so a wanted trailing space must be
			// written as \s; spaces right after = are kept.
			String value = unescape(line.substring(eq + 1).replaceAll("\\s+$", ""));
			Map<Integer, String> target = strings;
			String id = key;
			// locale keys are tested first, so "locale.f1" never reaches the formatted branch; a
			// repeated locale key overwrites the earlier value without an error.
			if (key.startsWith("locale.")) {
				locale.put(key.substring(7), value);
				continue;
			} else if (key.startsWith("f")) {
				target = formatted;
				id = key.substring(1);
			}
			if (!id.matches("[0-9]+")) {
				throw new IOException(source + ":" + (n + 1) + ": unknown key " + key);
			}
			// Map.put returns the previous value, so a non-null result means the same id occurs
			// twice in one file.
			if (target.put(Integer.valueOf(id), value) != null) {
				throw new IOException(source + ":" + (n + 1) + ": " + key + " given twice");
			}
		}
		Bundle bundle = new Bundle();
		bundle.strings = dense(source, strings, "");
		for (String text : dense(source, formatted, "f")) {
			int mark = text.indexOf("{}");
			// Requires one {} and no second one after it; for example, "Sent {} photos" gives the
			// prefix "Sent " and the suffix " photos".
			if (mark == -1 || text.indexOf("{}", mark + 2) != -1) {
				throw new IOException(source + ": formatted string needs exactly one {}: " + text);
			}
			bundle.prefixes.add(text.substring(0, mark));
			bundle.suffixes.add(text.substring(mark + 2));
		}
		bundle.locale = locale;
		return bundle;
	}

	/** The ids must run from 0 without a gap, as they index an array. */
	private static List<String> dense(File source, TreeMap<Integer, String> byId, String prefix) throws IOException {
		// The TreeMap hands out ids in ascending order, so each id must equal the list's current
		// size; ids 0, 1, 3 stop at 3 with "id 2 is missing" (or "f2" for formatted strings), and
		// an empty map gives an empty list.
		List<String> list = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : byId.entrySet()) {
			if (entry.getKey() != list.size()) {
				throw new IOException(source + ": id " + prefix + list.size() + " is missing");
			}
			list.add(entry.getValue());
		}
		return list;
	}

	private static String unescape(String text) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A backslash in the last position has no character after it, so it is kept as is.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				// The pre-increment consumes the escape's second character, so the loop resumes
				// after it; "a\sb" becomes "a b".
				char next = text.charAt(++i);
				if (next == 'n') {
					sb.append('\n');
				} else if (next == 's') {
					sb.append(' ');
				} else if (next == '\\') {
					sb.append('\\');
				} else {
					throw new IOException("unknown escape \\" + next + " in: " + text);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Holds one parsed source; prefixes and suffixes are parallel lists, one pair per formatted
	 * string, so they always have equal length.
	 */
	private static class Bundle {
		List<String> strings;
		List<String> prefixes = new ArrayList<>();
		List<String> suffixes = new ArrayList<>();
		Map<String, String> locale;

		/** Writes the fields in the order LocaleStrings.readBundle reads them. */
		byte[] toBytes() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// writeInt writes four big-endian bytes; writeUTF writes a two-byte length and then
			// modified UTF-8, so any string longer than 65535 encoded bytes throws
			// UTFDataFormatException.
			out.writeInt(strings.size());
			for (String s : strings) {
				out.writeUTF(s);
			}
			out.writeInt(prefixes.size());
			for (int i = 0; i < prefixes.size(); i++) {
				out.writeUTF(prefixes.get(i));
				out.writeUTF(suffixes.get(i));
			}
			// No variants: the code uses none.
			out.writeInt(0);
			out.writeUTF(get("code"));
			out.writeUTF(get("name"));
			for (String key : CHAR_KEYS) {
				String c = get(key);
				if (c.length() != 1) {
					throw new IOException("locale." + key + " must be one character: " + c);
				}
				// writeChar stores the character as one two-byte UTF-16 code unit.
				out.writeChar(c.charAt(0));
			}
			out.writeUTF(get("unknown"));
			String region = get("region");
			out.writeUTF(region);
			// An empty region ends the section; readBundle then reads no country or currency.
			if (region.length() > 0) {
				out.writeUTF(get("country"));
				out.writeUTF(get("currency"));
				out.writeUTF(get("symbol"));
			}
			out.flush();
			return bytes.toByteArray();
		}

		/**
		 * Every locale value that is written must be present; a missing key stops the build
		 * instead of writing an empty field.
		 */
		private String get(String key) throws IOException {
			String value = locale.get(key);
			if (value == null) {
				throw new IOException("locale." + key + " is missing");
			}
			return value;
		}
	}
}
