import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Album sync state ("albumConfig" record 1): the timestamp sent with the next sync and the
 * server timestamp received in the last reply.
 */
public class AlbumConfig implements SettingsStore.Record {
    private String timestamp = "0";
    private String serverTimestamp = "0";

    public void read(DataInputStream in) throws IOException {
        timestamp = in.readUTF();
        serverTimestamp = in.readUTF();
    }

    public void write(DataOutputStream out) throws IOException {
        SettingsStore.writeString(out, timestamp);
        SettingsStore.writeString(out, serverTimestamp);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(String serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }
}
