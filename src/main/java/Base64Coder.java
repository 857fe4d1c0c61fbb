import java.io.ByteArrayOutputStream;

/**
 * Base64 for the upload and the theme images. encode writes lines of 60 characters, each ended by
 * CRLF, so a full upload chunk of 20385 bytes gives exactly 28086 bytes; decode skips anything
 * that is not a Base64 character.
 */
public class Base64Coder {
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static final int LINE_LENGTH = 60;

    /**
     * Encodes len bytes of data from off, appended to out (a new buffer when null). The last
     * group is padded with '='; when last is set, a final short line is also ended by CRLF.
     */
    public static String encode(byte[] data, int off, int len, StringBuffer out, boolean last) {
        if (out == null) {
            out = new StringBuffer(len * 4 / 3 + len / 22 + 4);
        }
        int lineLength = 0;
        int end = off + len;
        for (int i = off; i < end; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < end ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < end ? data[i + 2] & 0xff : 0;
            out.append(ALPHABET.charAt(b0 >> 2));
            out.append(ALPHABET.charAt(((b0 & 0x03) << 4) | (b1 >> 4)));
            out.append(i + 1 < end ? ALPHABET.charAt(((b1 & 0x0f) << 2) | (b2 >> 6)) : '=');
            out.append(i + 2 < end ? ALPHABET.charAt(b2 & 0x3f) : '=');
            lineLength += 4;
            if (lineLength == LINE_LENGTH) {
                out.append("\r\n");
                lineLength = 0;
            }
        }
        if (last && lineLength > 0) {
            out.append("\r\n");
        }
        return out.toString();
    }

    public static byte[] decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = ALPHABET.indexOf(text.charAt(i));
            if (value == -1) {
                continue; // line breaks, padding
            }
            bits = (bits << 6) | value;
            count++;
            if (count == 4) {
                out.write(bits >> 16);
                out.write((bits >> 8) & 0xff);
                out.write(bits & 0xff);
                bits = 0;
                count = 0;
            }
        }
        if (count == 3) {
            out.write(bits >> 10);
            out.write((bits >> 2) & 0xff);
        } else if (count == 2) {
            out.write(bits >> 4);
        }
        return out.toByteArray();
    }
}
