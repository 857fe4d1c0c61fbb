/**
 * Base for uploadable payloads. The constructor replaces the default source and originator with the
 * given ones.
 */
public abstract class UploadItem {
	public String source = "Sample Album";
	/**
	 * The constructor leaves product at its empty default; only source and originator are
	 * assigned.
	 */
	public String product = "";
	public String originator = "0";
	
	/**
	 * Null until setListener assigns it.
	 */
	public ImageStatus listener;
	
	public byte[] payload;
	public String locator;
	public String xmlFooter;
	
	public UploadItem(String source, String originator) {
		this.source = source;
		this.originator = originator;
	}
	
	/**
	 * Replaces any earlier listener; passing null clears it.
	 */
	public void setListener(ImageStatus listener) {
		this.listener = listener;
	}
	
	/**
	 * When a PhotoAlbumMessage upload finishes, UploadQueue passes this locator to setMediaStatus
	 * with status 23.
	 */
	public abstract String getLocator();
	public abstract void setLocator(String locator);
	
	public abstract int getLength();
	
	public abstract void setPayload(byte[] data);
	public abstract byte[] getPayload();
	
	public abstract String getXmlFooter();
	public abstract void setXmlFooter(String footer);
	
	public abstract byte[] getThumbnail();
}
