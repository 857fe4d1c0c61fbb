/*
 * Loads one stored image through the album store's file connection, decodes it at full size and
 * scales it to the width and height of the given size. Failures while opening or decoding
 * propagate to the caller of load, while failures while closing are swallowed.
 */
import java.io.InputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

public class ImageLoader extends ImageJob {
    private PhotoboxModel albumStore;
    public boolean cancelled = false;

    public ImageLoader(String path, PhotoboxModel albumStore) {
        super(path);
        this.albumStore = albumStore;
    }

    public Object load(Sized sized) throws Exception {
        Image image = null;

        InputConnection inputConnection = null;
        InputStream inputStream = null;
        try {
            inputConnection = albumStore.openFileConnection(path);
            inputStream = inputConnection.openInputStream();
            Image sourceImage = Image.createImage(inputStream);

            image = ImageScaler2.scale(
                    sourceImage, sized.getWidth(), sized.getHeight());
        } finally {
            // The stream is closed before its connection, each in its own try, so a failing close
            // cannot skip the other.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception ignored) {}

            try {
                if(inputConnection != null)
                    inputConnection.close();
            } catch (Exception ignored) {}
        }
        return image;
    }

    public void cancel() { cancelled = true; }
}
