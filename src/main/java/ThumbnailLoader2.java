import javax.microedition.lcdui.Image;

/**
 * ThumbnailLoader2.java
 * 
 * Implements a ImageLoader for thumbnails stored in the "thumb/" folder
 * next to the image.
 * 
 */
public class ThumbnailLoader2 extends ScaledImageLoader {
	
	/**
	 * Loads the thumbnail of the image at <code>url</code> and scales it to
	 * the item size.
	 * 
	 * @param url url of the image whose thumbnail is loaded.
	 * @param itemWidth the expected (destination) width of the image.
	 * @param itemHeight the expected (destination) height of the image.
	 * @return the scaled <code>image</code> reference
	 */
	public Image loadImage(String url, int itemWidth, int itemHeight) throws Exception, OutOfMemoryError {
		Image image = null;
		
		// For "a/b/c.jpg", path is "a/b/" and filename "c.jpg". With no slash, mark is -1, path is
		// empty and the thumbnail is read from "thumb/c.jpg".
		int mark = url.lastIndexOf('/');
		String path = url.substring(0, mark + 1);
		String filename = url.substring(mark + 1, url.length());
		
		// Cancellation is checked between the slow steps so an abandoned load stops early and
		// returns null.
		if (cancelled) {
			return null;
		}
		byte[] image_data = model.readFile(path + "thumb/" + filename);
		if (cancelled) {
			return null;
		}
		
		// A missing or undecodable thumbnail leaves image null, so the full image is loaded below.
		try {
			if (image_data != null)
				image = Image.createImage(image_data, 0, image_data.length);
		} catch (IllegalArgumentException ignored) {}
		image_data = null;
		
		if (cancelled) {
			return null;
		}
		
		Image result = null;
		if (image == null) {
			result  = super.loadImage(url, itemWidth, itemHeight);
		}
		else {
			result = ImageScaler2.scale(image, itemWidth, itemHeight);
		}
		return result;	
	}
	
	

}
