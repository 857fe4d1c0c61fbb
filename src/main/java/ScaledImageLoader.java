import javax.microedition.lcdui.Image;

/**
 * An album view that loads images scaled to a given size.
 */
public class ScaledImageLoader extends AlbumView {

    public boolean cancelled = false;

    /**
     * Load the image with the specified name to a scaled image.
     * @param name The name of image to be loadad
     * @param maxWidth Maximum width of the scaled image
     * @param maxHeight Maximum height of the scaled image
     * @return the scaled image, or null if loading was cancelled
     * @throws java.lang.Exception in case loading the image failed
     * @throws java.lang.OutOfMemoryError if not enough memory to load the source image
     */
    public Image loadImage(String name, int maxWidth, int maxHeight) throws Exception, OutOfMemoryError {
        // cancelled is checked after each slow step, so a cancel skips the next step and null is
        // returned.
        byte[] imageBlob = model.readFile(name);

        if (cancelled) {
            return null;
        }

        Image sourceImage = Image.createImage(imageBlob, 0, imageBlob.length);
        if (cancelled) {
            return null;
        }

        // Dropping the blob before scaling leaves it collectable while the scaled copy is made.
        imageBlob = null;
        Image img = ImageScaler2.scale(sourceImage,
                maxWidth,
                maxHeight);
        sourceImage = null;
        return img;
    }
}
