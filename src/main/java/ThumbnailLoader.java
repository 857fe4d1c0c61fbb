import java.io.InputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

public class ThumbnailLoader extends ImageJob {
    public Logger log =  Logger.getLogger("MediaCreatorAMMSImpl");
    private PhotoboxModel albumStore;
    public boolean cancelled = false;

    public ThumbnailLoader(String path, PhotoboxModel albumStore) {
        super(path);
        this.albumStore = albumStore;
        log.setLevel(LogLevel.DEFAULT);
    }

    /**
     * Uses the JPEG's embedded thumbnail instead of decoding the full image.
     */
    public Object load(Sized sized) throws Exception {
        Image image = null;
        InputConnection inputConnection = null;
        InputStream inputStream = null;
        try {
            inputConnection = albumStore.openFileConnection(path);
            inputStream = inputConnection.openInputStream();
            
              byte[] thumbnail = extractJpegThumbnail(inputStream);
              // Without an embedded thumbnail that decodes, null is returned, so MediaLoader
              // falls back to ImageLoader.
              Image sourceImage = null;
              try {
                  if (thumbnail != null)
                      sourceImage = Image.createImage(thumbnail, 0, thumbnail.length);
              } catch (IllegalArgumentException ignored) {}
              if (sourceImage != null)
                  image = ImageScaler2.scale(
                          sourceImage, sized.getWidth(), sized.getHeight());
        } finally {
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
    
    
    /**
     * Extracts the embedded JPEG thumbnail from a JPEG stream.<br>
     * This is a very rough implementation that scans for the first
     * start and end markers after the file header.<br>
     * 
     * @param inputStream the stream of the full image.
     * @return the bytes of the thumbnail, or null if none was found before the end of the data.
     */
    static byte[] extractJpegThumbnail(InputStream inputStream) {
        byte[] thumbNail = null;
        // Any bytes beyond 30284 overflow the buffer. The exception is caught below and null is
        // returned.
        byte[] jpegbuffer = new byte[30284];
        byte b1 = 0;
        byte b2 = 0; // the two bytes currently read

        byte[] oneByte = {0};

        int count = 0; 
        try {
            // peek at initial bytes
            if (inputStream.read(oneByte) == -1) return null;
            // One-byte reads. The first two bytes must be FF D8, or no scan is done and the result
            // is null.
            b1 = oneByte[0];
            if (inputStream.read(oneByte) == -1) return null;
            b2 = oneByte[0];

            // check for the JPEG start marker
            if (isJpegStart(b1, b2)) {
            	
                boolean jpgDataStarted = false;
                boolean jpgDataEnded = false;
                // scan for the embedded start marker from here on
                b1 = 0;

                while (!(jpgDataStarted && jpgDataEnded)) {

                    // read two bytes
                    if (b1 != (byte)0xFF) {
                        if (inputStream.read(oneByte) == -1) return null;
                        b1 = oneByte[0];
                    } else {
                    	
                        if (inputStream.read(oneByte) == -1) return null;
                        b1 = oneByte[0];
                        // check if this is start of jpg
                        if (b1 == (byte)0xd8) { // second start part

                            jpgDataStarted = true;
                            // The embedded start FF D8 is written first, because the scan consumed
                            // it.
                            jpegbuffer[count++] = (byte)(0xffd8 >> 8);
                            jpegbuffer[count++] = (byte)(0xffd8);

                            while (!jpgDataEnded) {
                                // b2 still holds D8 from the header, so the first pass of this
                                // loop reads a new byte.
                                if (b2 != (byte)0xFF) {
                                    if (inputStream.read(oneByte) == -1) return null;
                                    b2 = oneByte[0];
                                    //  put the read bytes into arrays
                                    jpegbuffer[count++] = b2;
                                  
                                } else {
                                    if (inputStream.read(oneByte) == -1) return null;
                                    b2 = oneByte[0];
                                    jpegbuffer[count++] = b2;
                                    // check if this is end of jpg
                                    if (b2 == (byte)0xd9) {
                                        jpgDataEnded = true;
                                        // The buffer already ends in FF D9. The extra FF is left
                                        // out by the length count-1. For example, 500 bytes
                                        // through D9 make count 501, and 500 bytes are decoded.
                                        jpegbuffer[count++] = (byte)0xFF;
                                        thumbNail = new byte[count-1];
                                        System.arraycopy(jpegbuffer, 0, thumbNail, 0, count-1);
                                        return thumbNail;
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // The caller closes the stream again in its finally block. That second close swallows
            // any error.
            inputStream.close();
        } catch (Exception e) {
            // Any failure is printed and yields null.
            System.out.println(" getThumbFromFile(): " + e.toString());
        }
        return thumbNail;
    }
    private static boolean isJpegStart(byte b0, byte b1) {
        // Masked with 0xff so that signed bytes compare as unsigned values.
        return (b0 & 0xff) == 0xff && (b1 & 0xff) == 0xd8;
    }

    public void cancel() { cancelled = true; }
}
