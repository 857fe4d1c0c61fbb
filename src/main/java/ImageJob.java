/**
 * One image file to load, run by MediaLoader: load returns the image at the requested size, or
 * null so that the next loader is tried.
 */
public abstract class ImageJob {
    /** Locator of the image file. */
    public String path;

    public ImageJob(String path) {
        this.path = path;
    }

    public abstract Object load(Sized sized) throws Exception;

    public abstract void cancel();
}
