/*
 * Keeps one online album on the phone and turns it into its part of the album sync. read and write
 * handle the fields in one fixed order, four strings, an int and a boolean, so a stored record is
 * restored field by field; the no-argument constructor gives an empty instance for read to fill.
 * toXml builds the sync fragment from the same fields except isDefault, escapes each value through
 * StringUtil.escapeXml and leaves out those that are null or empty.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An online album as the phone keeps it: id, server temp id, name, status (privacy), image count
 * and whether it is a default upload target. Stored as a record in "albumElements".
 */
public class Album implements SettingsStore.Record {
    private String id;
    private String tempId;
    private String name;
    private String status;
    private int imageCount;
    private boolean isDefault;

    public Album() {
    }

    /**
     * tempId stays null and imageCount 0 until their setters are called.
     */
    public Album(String id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public void read(DataInputStream in) throws IOException {
        id = in.readUTF();
        tempId = in.readUTF();
        name = in.readUTF();
        status = in.readUTF();
        // The int and the boolean follow the four strings, the same order in which write puts
        // them.
        imageCount = in.readInt();
        isDefault = in.readBoolean();
    }

    public void write(DataOutputStream out) throws IOException {
        SettingsStore.writeString(out, id);
        SettingsStore.writeString(out, tempId);
        SettingsStore.writeString(out, name);
        SettingsStore.writeString(out, status);
        out.writeInt(imageCount);
        out.writeBoolean(isDefault);
    }

    /**
     * The album's leaves for the album sync; empty values are left out.
     */
    public String toXml() {
        // For an album with id "7", no temp id, name "Trip", status "public" and count 0, this
        // gives <id>7</id><name>Trip</name><status>public</status><imgcount>0</imgcount>; imgcount
        // always appears, because String.valueOf of an int is never empty.
        StringBuffer sb = new StringBuffer();
        appendLeaf(sb, "id", id);
        appendLeaf(sb, "tempid", tempId);
        appendLeaf(sb, "name", name);
        appendLeaf(sb, "status", status);
        appendLeaf(sb, "imgcount", String.valueOf(imageCount));
        return sb.toString();
    }

    private void appendLeaf(StringBuffer sb, String tag, String value) {
        // Leaving out empty values means an album not yet assigned a server id is sent without an
        // id element.
        if (value == null || value.length() == 0) {
            return;
        }
        sb.append('<').append(tag).append('>');
        sb.append(StringUtil.escapeXml(value));
        sb.append("</").append(tag).append('>');
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
