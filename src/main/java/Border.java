import javax.microedition.lcdui.Graphics;

/**
 * Plain rectangular border of a given colour and width.
 */
public class Border {
	public int color;
	public int borderWidth;

	public Border(int color, int borderWidth) {
		this.color = color;
		this.borderWidth = borderWidth;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		for (int i = 0; i < borderWidth; i++) {
			g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
		}
	}

	/** A plain border never changes by itself. */
	public boolean animate() {
		return false;
	}
}
