import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance represents an image in the navigator.
 * 
 */
public class AlbumPhotoItem extends ChoiceItem {
  /** Indicates whether the icon is currently being reset. */
  public boolean loading;

  /** Icon showing the current state of the image. */
  public Image stateIcon;

  private BaseCanvas entry;

  public int iconIndex;

  /**
   * Shared by all items and loaded once; an image that fails to load stays null and is never
   * retried, because the array is already non-null.
   */
  private static Image[] stateImages;
  
  private String fileName;
  
  public static Image defaultImage = null;
  
  /* Creates the item with the given state icon and the default image. */
  public AlbumPhotoItem(String name, Image image, int zoomLevel, BaseCanvas entry, int iconIndex) {
    // Only the label is shortened to 20 characters; getText still returns the full name.
    super(shortenName(name, 20), image, zoomLevel, DisplayHelper.defaultStyle);
    this.fileName = name; 
    
    loadStateImages();
    // iconIndex must be 0 to 3, the size of stateImages.
    this.stateIcon = stateImages[iconIndex];
    this.entry = entry;
    this.iconIndex = iconIndex;
    
    try {
      // The default image is loaded once and shared; if loading fails, the item keeps the image
      // passed in.
      if(defaultImage == null) {
        defaultImage = Image.createImage("/default_image.png");
      }
      setIcon(defaultImage);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the full file name of the image.
   * 
   * @return the full file name of the image
   */
  public String getText() {
    return fileName;
  }
  
  /** Paints the image name shifted to the right, together with the current state icon. */
  public void paintText(int x, int y, int width, int height, Graphics g) {
    super.paintText(x + 5, y, width, height, g);
    
    g.drawImage(stateIcon, height - 15 , y + 5, Graphics.TOP|Graphics.LEFT);
  }
  
  /* Loads the state icons. */
  private static void loadStateImages() {
    if (stateImages == null) {
      stateImages = new Image[4];

      try {
        stateImages[0] = Image.createImage("/unmarked.png");
        stateImages[1] = Image.createImage("/tick.png");
        stateImages[2] = Image.createImage("/sending.png");
        stateImages[3] = Image.createImage("/sent.png");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /** Returns the image, or null while the default image is shown. */
  public Image getImage() {
    // Reference comparison: only the shared default instance counts as "no image".
    if(icon == defaultImage) {
      return null;
    } else {
      return icon;
    }
  }
  
  /** Resets the icon to the default image on a background thread. */
  public boolean createUnselectedImage() {
    // The flag stops a second reset thread from starting while one is pending; in that case the
    // call returns false.
    if (!loading) {
      loading = true;
      
      new Thread() {
        public void run() {
          icon = defaultImage;
          loading = false;
        }
      }.start();

      return true;
    } else {
      return false;
    }
  }

  /** Change the state of the image. */
  public int selectIcon(int iconIndex) {
    this.iconIndex = iconIndex;
    updateIcon();
    return iconIndex;
  }

  /** Update the state icon of the image. */
  private boolean updateIcon() {
    stateIcon = stateImages[iconIndex];
    repaint();
    return true;
  }

  /** Shortens the file name to the given length. */
  private static String shortenName(String name, int length) {
    // Drops any path up to the last '/'. A 25-character name shortened to 20 keeps its first 4
    // characters, adds "..", then keeps the last 14 characters (from index 11).
    String shortened = name.substring(name.lastIndexOf('/') + 1, name.length());
    if(shortened.length() > length) {
      StringBuffer buf = new StringBuffer(length);
      buf.append(shortened.substring(0, 4));
      buf.append("..");
      buf.append(shortened.substring(shortened.length() - length + 6, shortened.length()));
      return buf.toString();
    } else return shortened;
  }
}
