import javax.microedition.lcdui.Graphics;

/**
 * Plain colour fill behind a screen or an item.
 */
public class Background {
	public int color;

	public Background(int color) {
		this.color = color;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/** A plain fill never changes by itself. */
	public boolean animate() {
		return false;
	}
}
