import java.io.InputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

/**
 * RemoteImageLoader.java
 * Implements a ImageLoader class for images held by the model or stored on the file system.
 **/
public class RemoteImageLoader extends ScaledImageLoader {
	public JpegImageDecoder decoder = null;
	
	/**
	 * Images held by the model are decoded from its bytes. Otherwise a JPEG larger than
	 * OnlineAlbum's maximum size goes through JpegImageDecoder, and anything else falls back to
	 * the superclass. A cancellation seen between steps returns null.
	 */
	public Image loadImage(String url, int itemWidth, int itemHeight) throws Exception, OutOfMemoryError {
		Image image = null;
		
		if (model.hasImage(url)) {
			// Decode the image from the bytes held by the model.
			if (cancelled) {
				return null;
			}
			byte[] data = model.getImageBytes(url);
			if (cancelled) {
				return null;
			}
			int[] pixels = PixelConverter.toPixels(data);
			if (cancelled) {
				return null;
			}
			// Dropping the byte array lets it be collected before createRGBImage allocates the
			// image.
			data = null;
			
			int[] sizes = model.getImageSize(url);
			if (cancelled) {
				return null;
			}
			
			image = Image.createRGBImage(pixels, sizes[0], sizes[1], false);
			if (cancelled) {
				return null;
			}
			pixels = null;
		} 
		else {
			// Otherwise, try to load it directly off the filesystem. 
			JpegImageDecoder decoder = new JpegImageDecoder();
			
			// Determine if the image is too big for the default decode.
			// If so, decode it with the JPEG decoder.
			InputConnection connection = model.openFileConnection(url);
			if (connection != null) {	    
				InputStream inputStream = connection.openInputStream();
				// First, read only the resolution of the image.
				int resolution[] = decoder.extractResolution(inputStream);
				// Only the header was read to get the resolution; the stream and connection are
				// closed before readFile opens the file again.
				inputStream.close();
				connection.close();
				
				if (resolution != null) {
					if (resolution[0] > OnlineAlbum.maximumJpegWidth || 
						resolution[1] > OnlineAlbum.maximumJpegHeight) {
						
						byte[] payload = model.readFile(url);
						decoder.decode(payload);
						payload = null;
						int[] pixels = decoder.getPixels();
						int width = decoder.getWidth();
						int height = decoder.getHeight();
						image = Image.createRGBImage(pixels, width, height, false);
						pixels = null;
					}
				} 		
			}
			
			// Reached when there is no connection, no resolution, or the image is within the
			// limits. The superclass result is returned without the scaling below.
			if (image == null) {
				// Perform the actual decode.
				return super.loadImage(url, itemWidth, itemHeight);
			} 
		} 
		return ImageScaler2.scale(image, itemWidth, itemHeight);
	}
}
