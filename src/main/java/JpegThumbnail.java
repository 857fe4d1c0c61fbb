import java.io.InputStream;

/**
 * Finds the thumbnail a camera embeds in a JPEG file (the EXIF thumbnail).
 */
public class JpegThumbnail {

    /**
     * Returns the bytes of the embedded thumbnail, from its start to its end marker, or null when
     * the stream has none.
     */
    public static byte[] extract(InputStream inputStream) {
        return ThumbnailLoader.extractJpegThumbnail(inputStream);
    }
}
