import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The thread loops over the list of media objects to load. If one object is
 * finished, the next one starts to load.
 * 
 */
public class MediaLoader implements Runnable {

  /** Flag whether this thread is stopped. */
  private boolean stopped;

  /** List of media objects to load. */
  private Vector queue;

  /** The current image creator. */
  private ImageJob creator;

  /** Passed to the creators when loading an image. */
  private Sized imageSize;

  private Logger log = Logger.getLogger("MediaLoader");
  
  /** The choice change listener. */
  private ChoiceChangeListener listener;
  
  public MediaLoader(Sized imageSize) {
    stopped = false;
    queue = new Vector(20);
    this.imageSize = imageSize;
    log.setLevel(LogLevel.STANDARD); 
  }

  /**
   * Main thread loop. Takes the next image name from the queue, creates the
   * image and notifies the listener of the result or of an error.
   */
  public void run() {
    while (!stopped) {
      // The whole load runs while holding the queue lock, so enqueue and stop block until the
      // current image is done.
      synchronized (queue) {
        System.out.println("start of loader ... Size = " + queue.size());

        // remove the first entry
        if (queue.size() > 0) {
          String imageName = (String) queue.firstElement();
          ImageJob imageCreator = createCreator(imageName);

          boolean progressiveFailed = false;
          boolean exceptionOccured = false;

          // Set when the fallback loader had to be used
          boolean usedDefaultImage = false;
          
          try {
            // create the image
           usedDefaultImage = createImage(imageName, imageCreator);
          }
          catch (OutOfMemoryError ex) {
            log.error("run() OOME: " + ex);
            
            exceptionOccured = true;
          }
          catch (Exception ex) {
            log.error("run() Exception when creating image: " + ex);
            
            exceptionOccured = true;
          }
          finally {
            log.debug("Default Used = " + usedDefaultImage + " Exception = " + exceptionOccured + " progressive failed = " + progressiveFailed);
            // Always removes the name, even after a failure, so a failed image is not retried.
            // Failures send event 400 with a null image.
            creator = null;
            queue.removeElement(imageName);

            log.debug("Remove item = " + imageName + " newSize = " + queue.size());

            // an error has occured. Send out a message
            if (exceptionOccured || progressiveFailed) {
              log.debug("run() Send out MEDIA_LOADING_ERROR");
              listener.onEvent(this, 400,
                               new Object[] { imageName, null });
            }
          }
        } else if (!stopped) {
          // wait for new entries in the queue
          try {
            // Woken by enqueue or stop; an interrupt only loops back to check stopped. stopped
            // is read again under the lock, so a stop that came after the loop's check is seen.
            queue.wait();
          } catch (InterruptedException ex) {
            // this is a normal behaviour
          }
        }
        log.debug("end of loader ... Size = " + queue.size());
      }
    }

    log.debug("Media Loader finished ================================ ");
  }

  /**
   * Adds images to the list of media objects to load.
   * 
   * @param imageNames
   *                array of image names.
   */
  public void enqueue(String [] imageNames) {
    for (int i = 0; i < imageNames.length; i++) {
      System.out.println("--------->> add >> " + imageNames[i]);
    }

    synchronized (queue) {
      for (int i = 0; i < imageNames.length; i++) {
        // Names already in the queue are skipped.
        if (!queue.contains(imageNames[i])) {
          queue.addElement(imageNames[i]);
        }
      }
      queue.notify();
    }
  }

  /** Cancel the current loading. */
  public void cancelCurrent() {
    // Reads creator outside the queue lock, so it can reach the job that run is loading while it
    // holds that lock.
    ImageJob current = creator;
    if (current != null) {
      current.cancel();
    }
  }

  /**
   * Stops the loader. The current creator is cancelled and the thread stopped.
   */
  public void stop() {
    cancelCurrent();
    // stopped is set before the notify, so the woken thread sees it and leaves the loop.
    stopped = true;
    synchronized (queue) {
      queue.notify();
    }
  }

  public void setListener(ChoiceChangeListener listener) {
    this.listener = listener;
  }
 
  private ImageJob createCreator(String imageName) {
    return new ThumbnailLoader(imageName, PhotoboxModel.getInstance());
  }
  
  /**
   * Tries the thumbnail loader first and falls back to the full image loader, returning true in
   * that case; if both give null it throws. Success sends event 200 with name and image, or event
   * 300 with no data if the loader was stopped meanwhile.
   */
  private boolean createImage(String imageName, ImageJob imageCreator) throws OutOfMemoryError, Exception {
    creator = imageCreator;
    boolean usedDefaultImage = false;
    log.debug("CurrentMediaCreator = " + this.creator.getClass().getName());
    Image loaded = (Image) creator.load(imageSize);

    if (loaded == null) {
      usedDefaultImage = true;
      creator = new ImageLoader(imageName, PhotoboxModel.getInstance());
      loaded = (Image)creator.load(imageSize);
      if (loaded == null) {
        throw new Exception("Image could not be created.");
      }
    }

    Object[] payload = { imageName, loaded };

    if (!stopped) {
      listener.onEvent(this, 200, payload);
    } else {
      listener.onEvent(this, 300, null);
    }
    
    return usedDefaultImage;
  }
}
