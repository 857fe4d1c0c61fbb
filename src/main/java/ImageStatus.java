import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Upload state of one photo (locator, status, size, type, file name), kept in the image status
 * table. While it is sent it also carries the names of the albums it goes to.
 */
public class ImageStatus {
    private String locator;
    private int status;
    private int size;
    private int type;
    private String fileName;
    private String[] albumNames = new String[0];

    public ImageStatus(int type) {
        this.type = type;
    }

    public void read(DataInputStream in) throws IOException {
        locator = in.readUTF();
        status = in.readInt();
        size = in.readInt();
        type = in.readInt();
        fileName = in.readUTF();
    }

    public void write(DataOutputStream out) throws IOException {
        SettingsStore.writeString(out, locator);
        out.writeInt(status);
        out.writeInt(size);
        out.writeInt(type);
        SettingsStore.writeString(out, fileName);
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAlbumNames(String[] albumNames) {
        this.albumNames = albumNames;
    }

    /**
     * The albums the photo is sent to.
     */
    public String[] getAlbumNames() {
        return albumNames;
    }

    public String getTitle() {
        return fileName;
    }

    /**
     * A photo carries no text of its own.
     */
    public String getText() {
        return "";
    }
}
