import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One blog message of the album sync: a blog id and its action records. Kept in
 * "albumChangeLog" until the next sync sends it as a blog element.
 */
public class AlbumSyncMessage implements SettingsStore.Record {
    private String blogId;
    private Vector actions = new Vector(4);

    public void read(DataInputStream in) throws IOException {
        blogId = in.readUTF();
        int count = in.readInt();
        actions = new Vector(count);
        for (int i = 0; i < count; i++) {
            ActionRecord record = new ActionRecord();
            record.read(in);
            actions.addElement(record);
        }
    }

    public void write(DataOutputStream out) throws IOException {
        SettingsStore.writeString(out, blogId);
        out.writeInt(actions.size());
        for (int i = 0; i < actions.size(); i++) {
            ((ActionRecord) actions.elementAt(i)).write(out);
        }
    }

    /**
     * A blog element holding one album element per action record.
     */
    public String toXml() {
        StringBuffer sb = new StringBuffer("<blog>");
        for (int i = 0; i < actions.size(); i++) {
            sb.append("<album>");
            sb.append(((ActionRecord) actions.elementAt(i)).toXml());
            sb.append("</album>");
        }
        sb.append("</blog>");
        return sb.toString();
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public void addAction(ActionRecord record) {
        actions.addElement(record);
    }

    public Vector getActions() {
        return actions;
    }
}
