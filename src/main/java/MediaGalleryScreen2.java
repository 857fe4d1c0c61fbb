import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Form of AlbumPhotoItem cards, one per media locator. Images load in the background through
 * MediaLoader and come back through onEvent, keyed by the card text.
 */
public abstract class MediaGalleryScreen2 
		extends FormScreen 
		implements Runnable, CommandListener, ChoiceChangeListener {
	/**
	 * Logger of the gallery.
	 */
	public Logger logger;

	public ActionHost controller;
	
	public Command backCommand2 = new Command(LocaleStrings.getString(57), Command.ITEM, 6);
	
	public int position = 0;

	public int maxItems = 9;

	public int firstVisible = 0;
	/**
	 * Default image, shown for an item until its photo is loaded.
	 */
	public Image defaultImage;
	/**
	 * Shown when an error occurs loading photos into cards/album items.
	 */
	public Image errorImage;
	/**
	 * Wait indicator image.
	 */
	public Image waitImage;
	
	public volatile String selectedName = "";
	
	private PhotoboxModel mediaSource;
	
	private MediaLoader loader;
	
	public int scrollOffset = 0;
	
	public int selectedRow = 0;
	
	private long lastUpdate = 0;
	
	private volatile boolean busy = false;

	/** Layout of the cards; it asks this screen for the images of the visible ones. */
	private MediaGalleryView galleryView = new MediaGalleryView();

	public MediaGalleryScreen2(String text, ActionHost controller) {
		super(text, DisplayHelper.DEFAULT_STYLE);
		
		this.controller = controller;
		logger = Logger.create("MediaGallery");
		logger.setLevel(LogLevel.DEFAULT);
		
		mediaSource = this.controller.getAlbumStore();
		navigator.setView(galleryView);
		
		// Attempt to load resource images.
		try {
			defaultImage = Image.createImage("/default_image.png");
		} catch (IOException e) {
		}
		try {
			waitImage = Image.createImage("/wait_icon.png");
		} catch (Exception e) {
		}
		try {
			errorImage = Image.createImage("/imgerror.png");
		} catch (IOException e) {
		}
	}
	
	public abstract void initLayout();
	
	/**
	 * Constructs the commands for the gallery. If <code>online</code> is true,
	 * enable online-specific commands.
	 * 
	 * @param online
	 *            Whether to enable online commands.
	 * @return An array of <code>Command</code> objects.
	 */
	public Command[] buildMenu(boolean online) {
		Command[] result = null;
		if (online) {
			result = new Command[] { 
				Commands.aboutCommand, 
				Commands.termsCommand, 
				Commands.nextCommand, 
				Commands.languageCommand, 
				Commands.backCommand };
		} else {
			result = new Command[] { 
				Commands.exitCommand };
		}
		return result;
	}
	
	/**
	 * Route all commands to the card handler.
	 * 
	 * @param command The command being executed.
	 * @param c The displayable in which the command was invoked.
	 */
	public void commandAction(Command command, Displayable c) {
		controller.getHandler().commandAction(command, c);
	}
	
	/**
	 * Handles events from the gallery view and from the image loader.
	 */
	public void onEvent(Object source, int eventType, Object payload) {
		// View event 200 requests the item's image unless busy is set, and 300 rebuilds its
		// unselected image. Loader event 200 carries {id, Image}; event 400 carries the id first
		// and shows errorImage.
		if (source instanceof MediaGalleryView) {
			if (payload instanceof AlbumPhotoItem) {
				AlbumPhotoItem item = (AlbumPhotoItem) payload;
				switch (eventType) {
					case 200:
						if (loader != null && !busy) {
							loader.enqueue(new String[] { item.getText() });
						}
						break;
					case 300:
						item.createUnselectedImage();
						break;
				}
			}
	
		} else if (source instanceof MediaLoader) {
			switch (eventType) {
			case 200:
				Object[] results = (Object[]) payload;
				findMediaItem((String) results[0]).setIcon((Image) results[1]);
				break;
			case 400:
				AlbumPhotoItem card = findMediaItem((String) ((Object[]) payload)[0]);
				card.setIcon(errorImage);
				break;
			}
		}
	}
	
	/**
	 * Returns the <code>AlbumPhotoItem</code> (card) with the specified
	 * <code>id</code>. If none are found, return null.
	 * 
	 * @param id
	 *            Id of the album to find.
	 * @return The AlbumPhotoItem with the specified id, or null.
	 */
	public AlbumPhotoItem findMediaItem(String id) {
		// Linear search on the card text; with duplicate texts the first card wins.
		int count = size();
		for (int i = 0; i < count; i++) {
			AlbumPhotoItem item = (AlbumPhotoItem) getItem(i);
			if (item.getText().equals(id))
				return item;
		}
		return null;
	}
	
	
	/**
	 * Runs loadMediaLists on its own thread; any exception is only logged.
	 */
	public void run()
	{
		try {
			loadMediaLists();
		} catch (Exception e) {
			
			logger.error("run(), Exception: " + e);
		}
	}
	
	/**
	 * Builds the gallery items from the model's media list and starts the
	 * image loader.
	 */
	public void loadMediaLists() {
		// Cards are appended on every call, but the loader is created and started only once.
		Vector mediaItems = mediaSource.getMediaLocators();
		int count = mediaItems.size();
		for (int i = 0; i < count; i++) {
			String mediaName = (String) mediaItems.elementAt(i);
			System.out.println("createMediaList =" + mediaName);
			
			int mediaStatus = mediaSource.getMediaStatus(mediaName);
			
			// The card's initial list type comes from the media status (see toListType).
			append(new AlbumPhotoItem(mediaName, defaultImage, 3, this, toListType(mediaStatus)));
			
		}
		
		if (loader == null) {
			loader = new MediaLoader(new ImageDimensions());
			loader.setListener(this);
			
			new Thread(loader).start();
			
		}
		
		setup();
		
	}
	
	public void setup()
	{
		setCommandListener(this);
		galleryView.setListener(this);
		// the item command is built for the focused card: the first one until the user moves
		if (getFocusedItem() == null && size() > 0)
			navigator.focus(0, 0);
		initLayout();
		
		controller.getOnlineAlbum().showScreen(this);
	}
	
	public String getSelectedName()
	{
		// Null when no item has focus.
		String selectedName = null;
		AlbumPhotoItem item = (AlbumPhotoItem) getFocusedItem();
		if(item!=null)
			selectedName = item.getText();
		return selectedName;
	}
	
	public Image getErrorImage()
	{
		return errorImage;
	}
	
	/**
	 * Status 21 maps to type 1, 22 to 2 and 23 to 3; any other status gives 0.
	 */
	public int toListType(int mediaStatus)
	{
		int type = 0; 
		if(mediaStatus==21)
			type = 1;
		else if(mediaStatus==22)
			type = 2;
		else if(mediaStatus==23)
			type = 3;
			
			
		return type;
	}
	
	/**
	 * Stops the loader.
	 */
	public void stopLoader() {
		// The loader reference is kept, so a later loadMediaLists does not start a new loader.
		if (loader != null) {
			loader.stop();
		}
	}
	
}
