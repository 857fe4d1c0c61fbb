/**
 * What PostcardUploader posts: the URL it calls and the client version it reports.
 */
public class UploadParams {
    private String version;
    private String url;

    public UploadParams(String version, String url) {
        this.version = version;
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
