/*
 * Container layout that paints only the children overlapping the clip and asks a listener to load
 * or release album photo thumbnails as they enter or leave the visible area. Event 200 requests a
 * thumbnail for a visible photo without an image, and event 300 requests release for an unseen
 * one.
 */
import javax.microedition.lcdui.Graphics;

public class MediaGalleryView extends ContainerLayout {
	
	public Logger log = Logger.getLogger("MediaGalleryContainerView");
	
	public MediaGalleryView() {
		
		log.setLevel(LogLevel.DEFAULT);
	}
	
	public void paintChild(Item item, int x0, int x, int y, int leftBorder, int rightBorder,
		int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
		
		AlbumPhotoItem ap = null;
		if (item instanceof AlbumPhotoItem) {
			ap = (AlbumPhotoItem)item;
		}

		// Painting and the image checks run under the item's lock, so they do not interleave with
		// other code holding that lock.
		synchronized (item) {
			// Overlap test between the item rectangle and the clip; touching edges count as
			// outside.
			if (y < clipY + clipHeight && y + item.itemHeight > clipY
					&& x < clipX + clipWidth && x + item.itemWidth > clipX) {
				
				item.paint(x, y, leftBorder, rightBorder, g);
				
				// Load thumbnail image
				if (ap != null) {
					// prevent to reload image if it is already loaded.
					if (ap.getImage() == null && listener != null) {
						listener.onEvent(this, 200, ap);
					}
				}

			} else {
				// unload thumbnail image
				if (ap != null) {
					
						// Release is requested only when no preferred height is set or the loaded
						// image is shorter than it.
						if (ap.getImage() != null && listener != null &&
						(item.getPreferredHeight() < 0 || item.getImage().getHeight() < item.getPreferredHeight()) ) {
						listener.onEvent(this, 300, ap);
					}
				}
			}
		}
	}
	
	private ChoiceChangeListener listener;
	
	public void setListener(ChoiceChangeListener chl) {
		
		listener = chl;
	}
}
