/**
 * Receives an image's size, then its pixels, from a decoder.
 */
public interface PixelSink {
	
	public void setSize(int width, int height) throws Exception;

	public void setPixel(int x, int y, int value);

    public boolean isDone();
        
}
