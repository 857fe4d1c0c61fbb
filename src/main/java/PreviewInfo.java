/**
 * Fixed width and height of a preview.
 */
public class PreviewInfo implements Sized {
	private final int width;
	private final int height;

	public PreviewInfo(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
