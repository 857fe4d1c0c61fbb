import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text helpers: word wrapping for a font, splitting at a character, escaping XML text and reading
 * a reply to its end.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/**
	 * Splits text into lines no wider than the given widths; the first line may have another
	 * width than the rest. A '\n' always starts a new line, and a word wider than a line is cut.
	 */
	public static String[] wrap(String text, Font font, int firstLineWidth, int lineWidth) {
		Vector lines = new Vector();
		int width = firstLineWidth;
		int start = 0;
		int length = text.length();
		while (start <= length) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = length;
			}
			String paragraph = text.substring(start, end);
			// wrap one paragraph
			while (true) {
				if (font.stringWidth(paragraph) <= width) {
					lines.addElement(paragraph);
					width = lineWidth;
					break;
				}
				int cut = 0;
				int lastSpace = -1;
				while (cut < paragraph.length() && font.substringWidth(paragraph, 0, cut + 1) <= width) {
					if (paragraph.charAt(cut) == ' ') {
						lastSpace = cut;
					}
					cut++;
				}
				if (lastSpace > 0) {
					cut = lastSpace;
				} else if (cut == 0) {
					cut = 1;
				}
				lines.addElement(paragraph.substring(0, cut));
				width = lineWidth;
				int next = cut;
				while (next < paragraph.length() && paragraph.charAt(next) == ' ') {
					next++;
				}
				paragraph = paragraph.substring(next);
				if (paragraph.length() == 0) {
					break;
				}
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Splits text at every separator; "a,b" gives {"a", "b"}. */
	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * The value as XML text: "&", "<" and ">" become entities; a null value reads "null", as it
	 * does when appended.
	 */
	public static String escapeXml(String value) {
		String text = String.valueOf(value);
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The stream read up to its end, as text in the platform's encoding; a reply whose length is
	 * unknown (-1) is read whole too.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			bytes.write(b);
		}
		return new String(bytes.toByteArray());
	}
}
