import javax.microedition.lcdui.Graphics;

/**
 * Half-transparent shade of one colour that a transparent screen lays over the screen it covers.
 */
public class OverlayBackground extends Background {
	private int[] row;

	public OverlayBackground(int color) {
		super(color);
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (row == null || row.length != width) {
			row = new int[width];
			int argb = 0x80000000 | (color & 0xffffff);
			for (int i = 0; i < width; i++) {
				row[i] = argb;
			}
		}
		for (int i = 0; i < height; i++) {
			g.drawRGB(row, 0, width, x, y + i, width, 1, true);
		}
	}
}
