/**
 * Supplies the thumbnail width and height kept in OnlineAlbum as a size.
 */
public class ImageDimensions implements Sized {
	public int getWidth() {
		return OnlineAlbum.thumbWidth;
	}

	public int getHeight() {
		return OnlineAlbum.thumbHeight;
	}
}
