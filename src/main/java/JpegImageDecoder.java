/*
 * Reduces a JPEG to one pixel per 8x8 block, acting as the PixelSink that ImageDecoder fills.
 * decode and extractResolution each run ImageDecoder on a maximum-priority worker thread while the
 * caller waits on this object's monitor until the worker notifies. stop, called from another
 * thread, interrupts that worker. After decode, getWidth, getHeight and getPixels give the reduced
 * size and pixels, and decode throws if the worker hit an error.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class JpegImageDecoder implements PixelSink {
    private int width = 0;
    private int height = 0;
    /**
     * Reduction factor in each direction; setSize and setPixel both divide by it.
     */
    private int blockSize = 8;
    private int[] pixels;
    private Thread t;
    private byte[] data;
    /**
     * Set by the worker thread and read by the caller after the wait ends.
     */
    private boolean failed = false;
    private ImageDecoder decoder;
    /** {width, height} read by extractResolution, or null. */
    private int[] resolution;

    public Logger log = Logger.getLogger("JPEGImageData");

    public JpegImageDecoder() {
        log.setLevel(LogLevel.DEFAULT);
    }

    public void setSize(int width, int height) throws Exception {
        // Partial blocks count as whole ones. Example: 640x480 becomes 80x60, an array of 4800;
        // 100x100 becomes 13x13.
        this.width = (width + blockSize - 1) / blockSize;
        this.height = (height + blockSize - 1) / blockSize;
        pixels = new int[this.width * this.height];
    }

    public void setPixel(int x, int y, int pixel) {
        // Only the top-left pixel of each block is kept. Example: x 16, y 8 at reduced width 80
        // goes to index 2 + 1*80 = 82.
        if (x % blockSize != 0 || y % blockSize != 0) {
            // Ignore pixels
            return;
        }

        // Divide with blocksize because of thumbnail  imagesize
        pixels[(x/blockSize + y/blockSize * this.width)] = pixel;
    }

    public boolean isDone() {
        return false;
    }
    
    public void decode(final byte[] jpegData) throws Exception {
        decoder = new ImageDecoder(this);
        t = new Thread() {
            public void run() {
                try {
                    InputStream in = new ByteArrayInputStream(jpegData);
                    decoder.decode(in, JpegImageDecoder.this);
                    
                } catch (Exception e) {
                    log.error("createImage(), Exception: "+e);
                    failed = true;
                    
                } catch (OutOfMemoryError error) {
                    log.error("createImage(), OOME!");
                    failed = true;
                    
                } 
                
                synchronized(JpegImageDecoder.this) {
                    JpegImageDecoder.this.notify();
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        
        synchronized(this) {
            // Started while holding the lock, so the worker's notify cannot come before the wait.
            t.start();
            try {
                // Returns when the worker notifies. If the caller is interrupted, the worker is
                // interrupted too and the method goes straight to the failure check.
                wait();
                
            } catch (InterruptedException e) {
                log.debug("createImage(), InterruptedException="+e);
                log.debug("createImage(), thread.isAlive()="+t.isAlive());
                t.interrupt();
            }
        }
        
        data= null;
        decoder = null;
        t = null;
        // failed is only set in the worker's catch blocks, so any decoding error or memory error
        // ends here.
        if (failed) {
            throw new Exception("[JPEGImageData->] Exception happened during encoding");
        }
    }
    
    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
    
    public int[] getPixels() {
        return this.pixels;
    }
    
    public int[] extractResolution(final InputStream in) {
        t = new Thread() {
            public void run() {
                try {
                    // A decoder with no sink is used only to read the header size.
                    decoder = new ImageDecoder(null);
                    resolution = decoder.readSize(in);
                    
                } catch (Exception e) {
                    log.error("extractResolution(), Exception: "+e);
                    
                } catch (OutOfMemoryError error) {
                    log.error("extractResolution(), OOME!");
                    
                } 
                
                synchronized(JpegImageDecoder.this) {
                    JpegImageDecoder.this.notify();
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        
        synchronized(this) {
            // Started while holding the lock, so the worker's notify cannot come before the wait.
            t.start();
            try {
                wait();
                
            } catch (InterruptedException e) {
                log.debug("createImage(), InterruptedException="+e);
            }
        }
        
        data= null;
        t = null;
        decoder = null;
        
        // resolution keeps its earlier value if reading failed, which is null on a fresh decoder.
        return resolution;
    }


    public void stop() {
        // Interrupts only while a worker is recorded; decode and extractResolution clear both
        // fields when they finish.
        if (decoder != null && t != null) {
            t.interrupt();
        }
        data = null;
        decoder = null;
        t = null;
        log.debug("stop(), leave method.");
    }
}
