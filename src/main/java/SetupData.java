import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The setup data shipped with the application (/setup.txt): one row per line, fields split by
 * '|'. A "version" row holds the client version at [1]; a "product" row holds [1] id, [2] name,
 * [3] currency, [4] price; a "theme" row holds [1] id, [2] label, [3] product id, [4] Base64 image.
 */
public class SetupData {
    private String clientVersion;
    private Hashtable entryMap = new Hashtable(4);
    private Vector entries = new Vector(4);

    public SetupData() {
    }

    public SetupData(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), "UTF-8");
        int pos = 0;
        while (pos < text.length()) {
            int end = text.indexOf('\n', pos);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(pos, end).trim();
            pos = end + 1;
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] row = StringUtil.split(line, '|');
            if (row[0].equals("version")) {
                clientVersion = row[1];
            } else if (row[0].equals("product")) {
                entryMap.put(row[1], row);
            } else if (row[0].equals("theme")) {
                entries.addElement(row);
            }
        }
    }

    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * Product rows keyed by product id.
     */
    public Hashtable getEntryMap() {
        return entryMap;
    }

    /**
     * Theme rows.
     */
    public Vector getEntries() {
        return entries;
    }
}
