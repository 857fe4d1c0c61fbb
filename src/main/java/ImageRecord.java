import java.io.DataInputStream;
import java.io.IOException;

/**
 * A stored thumbnail ("thumbnails" record store): its key (the image locator), file name and size.
 */
public class ImageRecord {
    private String key;
    private String fileName;
    private int width;
    private int height;

    public void read(DataInputStream in) throws IOException {
        key = in.readUTF();
        fileName = in.readUTF();
        width = in.readInt();
        height = in.readInt();
    }

    public String getKey() {
        return key;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
