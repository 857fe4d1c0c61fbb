/*
 * Resizes an image by nearest-neighbour sampling in two passes: columns are stretched into an
 * image of target width and source height, then its rows are stretched to the target height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScaler2 {
	public static Image scale(Image source, int targetWidth, int targetHeight) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		Image tmp = Image.createImage(targetWidth, sourceHeight);
		Graphics g_tmp = tmp.getGraphics();
		// Step per target column in 16.16 fixed point, starting half a step in. Example: width 100
		// to 50 gives dx 2.0, so column x takes source column 2x+1.
		int dx = (sourceWidth << 16) / targetWidth;
		int sx = dx / 2;
		for (int x = 0; x < targetWidth; x++) {
			// The one-column clip plus shifted drawing copies one source column.
			g_tmp.setClip(x, 0, 1, sourceHeight);
			g_tmp.drawImage(source, x - (sx >> 16), 0, Graphics.TOP
					| Graphics.LEFT);
			sx += dx;
		}

		Image dest = Image.createImage(targetWidth, targetHeight);
		Graphics g_dest = dest.getGraphics();
		int dy = (sourceHeight << 16) / targetHeight;
		int sy = dy / 2;
		for (int y = 0; y < targetHeight; y++) {
			g_dest.setClip(0, y, targetWidth, 1);
			g_dest.drawImage(tmp, 0, y - (sy >> 16), Graphics.TOP
					| Graphics.LEFT);
			sy += dy;
		}
    
    return dest;
  }
}
