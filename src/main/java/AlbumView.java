import javax.microedition.lcdui.Image;

/**
 * A strategy for loading a photo of the album at a given size, chosen by AlbumViewFactory2 from
 * the thumbnail_creation setting.
 */
public abstract class AlbumView {
    /** The model the image data is read through. */
    public PhotoboxModel model;

    public abstract Image loadImage(String name, int maxWidth, int maxHeight) throws Exception, OutOfMemoryError;
}
