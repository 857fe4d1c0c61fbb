/**
 * Base for uploadable payloads. The constructor replaces the default title and version with the
 * source and originator.
 */
public abstract class UploadItem {
	public String title = "Sample Album";
	public String description = "";
	public String version = "0";
	
	public ImageStatus listener;
	
	public byte[] payload;
	public String locator;
	public String displayName;
	
	public UploadItem(String source, String originator) {
		title = source;
		version = originator;
	}
	
	public void setListener(ImageStatus listener) {
		this.listener = listener;
	}
	
	public abstract String getLocator();
	public abstract void setLocator(String locator);
	
	public abstract int getLength();
	
	public abstract void setPayload(byte[] data);
	public abstract byte[] getPayload();
	
	public abstract String getDisplayName();
	public abstract void setDisplayName(String displayName);
	
	public abstract byte[] getThumbnail();
}
