import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Streaming JPEG decoder: reads the size from the frame header and hands the decoded pixels row
 * by row to a PixelSink. The pixels come from the platform's own decoder (Image.createImage).
 */
public class ImageDecoder {
    /** Told the size as soon as the header is read; may be null. */
    private PixelSink sink;

    public ImageDecoder(PixelSink sink) {
        this.sink = sink;
    }

    /**
     * Reads the markers up to the first frame header and returns {width, height}, or null when
     * the data ends or the scan starts before one.
     */
    public int[] readSize(InputStream in) throws Exception {
        if (in.read() != 0xff || in.read() != 0xd8) {
            return null;
        }
        int marker = 0;
        while (true) {
            int b = in.read();
            if (b == -1) {
                return null;
            }
            if (marker != 0xff || b == 0xff) {
                marker = b;
                continue;
            }
            marker = 0;
            if (b == 0xd9 || b == 0xda) {
                return null;
            }
            if (b == 0x01 || b == 0x00 || (b >= 0xd0 && b <= 0xd7)) {
                continue;
            }
            int length = (in.read() << 8) | in.read();
            if (b >= 0xc0 && b <= 0xcf && b != 0xc4 && b != 0xc8 && b != 0xcc) {
                in.read();
                int height = (in.read() << 8) | in.read();
                int width = (in.read() << 8) | in.read();
                if (width < 0 || height < 0) {
                    return null;
                }
                if (sink != null) {
                    sink.setSize(width, height);
                }
                return new int[] { width, height };
            }
            for (int i = 2; i < length; i++) {
                if (in.read() == -1) {
                    return null;
                }
            }
        }
    }

    /**
     * Decodes the whole stream and passes every pixel to the sink, after its size, until the sink
     * reports it is done.
     */
    public void decode(InputStream in, PixelSink sink) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();
        out = null;
        Image image = Image.createImage(data, 0, data.length);
        data = null;
        int width = image.getWidth();
        int height = image.getHeight();
        sink.setSize(width, height);
        int[] row = new int[width];
        for (int y = 0; y < height && !sink.isDone(); y++) {
            image.getRGB(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                sink.setPixel(x, y, row[x]);
            }
        }
    }
}
