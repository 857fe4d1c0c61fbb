/**
 * Turns stored pixel bytes (four per pixel, ARGB, most significant byte first) into the int
 * array Image.createRGBImage takes.
 */
public class PixelConverter {

    public static int[] toPixels(byte[] data) {
        int[] pixels = new int[data.length / 4];
        for (int i = 0, j = 0; i < pixels.length; i++, j += 4) {
            pixels[i] = ((data[j] & 0xff) << 24) | ((data[j + 1] & 0xff) << 16)
                    | ((data[j + 2] & 0xff) << 8) | (data[j + 3] & 0xff);
        }
        return pixels;
    }
}
