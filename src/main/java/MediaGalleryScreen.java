/*
 * Shows the photo album list and maps its commands to album-store work and controller actions. The
 * per-item, sync, cancel and download-all commands run on new threads that read each entry's
 * status and call the controller's download or upload. The batch commands set skipNextRefresh so
 * that initLayout skips one rebuild, then clear it after a short pause and call setup. initLayout
 * rebuilds the command menu from the online state, from whether any entry has status 21 or 24, and
 * from the selected entry's status, and it runs again after each UP or DOWN key.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
*
* MediaGalleryScreen class provides a screen with the photo album.
* 
*/

public  class MediaGalleryScreen extends MediaGalleryScreen2 implements CommandListener {

	/**
	 * This field is not final because updateFolderCommand replaces it with a relabelled instance.
	 */
	public Command folderCommand = new Command(LocaleStrings.getString(43), Command.ITEM, 0);
	public final Command shareCommand = new Command(LocaleStrings.getString(47), Command.ITEM, 4);
	public final Command deleteCommand = new Command(LocaleStrings.getString(88), Command.ITEM, 10);
	public final Command syncCommand = new Command(LocaleStrings.getString(98), Command.ITEM, 11);
	
	public final Command downloadAllCommand = new Command(LocaleStrings.getString(65), Command.ITEM, 10);
	public final Command saveCommand = new Command(LocaleStrings.getString(58), Command.ITEM, 2);
	
	public final Command fileSizeCommand = new Command(LocaleStrings.getString(130), Command.ITEM, 6);
	public final Command thumbnailCommand = new Command(LocaleStrings.getString(142), Command.ITEM, 8);
	public final Command cancelCommand = new Command(LocaleStrings.getString(151), Command.ITEM, 16);
	public AlbumView albumView;
    // set while a batch action runs so the next layout refresh is skipped once
    private volatile boolean skipNextRefresh = false;
	
    /**
     * Builds the album view for the current thumbnail mode from the controller's album store, so
     * the controller must already be set by the superclass constructor.
     */
    public MediaGalleryScreen(ActionHost host ) {
		super(LocaleStrings.getString(83), host);
		this.logger = Logger.getLogger("PhotoalbumMediaGallery");
		logger.setLevel(LogLevel.DEFAULT);
		logger.info("PhotoalbumMediaGallery ="+OnlineAlbum.thumbnailMode);
	    albumView = AlbumViewFactory2.createAlbumView(OnlineAlbum.thumbnailMode, this.controller.getAlbumStore());
	}
       
	/**
	 * Commands from this screen are handled here first. Every command, from any displayable, is
	 * then passed on to super.commandAction.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == this) {
			if (c == PhotoAlbumController.downloadCommand || c == PhotoAlbumController.deleteCommand || c == ListScreen.selectCommand) {
				// Runs on its own thread, so commandAction returns before the store lookup and the
				// transfer happen.
				new Thread()
				{
					public void run()
					{			
						String name = getSelectedName();	
						
						ImageStatus imageStatus = controller.getAlbumStore().getMediaEntry(name);
						// Only status 21 (marked) is unmarked. A missing entry and every other
						// status are marked.
						if (imageStatus == null)
						{
							// image does not exist yet so mark it
							((PhotoAlbumController)controller).downloadImage(name);
						}
						else if (imageStatus.getStatus() == 21)
						{
							// upload image
							((PhotoAlbumController)controller).uploadImage(name);
						}
						else
						{
							((PhotoAlbumController)controller).downloadImage(name);
						}
						logger.info("commandAction() run() end");
					}
				}.start();
			}
			 else if (c == syncCommand) {
				// Marks each locator whose entry is missing or whose status is not 23 by calling
				// downloadImage. Example: statuses null, 23 and 21 mark the first and the third.
				new Thread()
				{
					public void run()
					{
						controller.getOnlineAlbum().showProgressForm(LocaleStrings.getString(89), LocaleStrings.getString(12));
						PhotoboxModel albumStore = controller.getAlbumStore();	
						Vector mediaLocators = albumStore.getMediaLocators();
						int size = mediaLocators.size();
				        for (int i=0; i < size; i++) {
				        	String name = (String)mediaLocators.elementAt(i);
				        	
				        	ImageStatus imageStatus = albumStore.getMediaEntry(name);
				        	boolean notUploaded = false;
				        	if (imageStatus == null) {
				        		notUploaded = true;
				        	} else if (imageStatus.getStatus() != 23) {
				        		notUploaded = true;
				        	}
			        		
				        	if (notUploaded) {
				        		// image is missing or not uploaded, so mark it
				        		skipNextRefresh = true;
				        		((PhotoAlbumController)controller).downloadImage(name);
				        	}
				        } 

						try {
							// Waits 200 ms, then clears the flag before setup runs.
							Thread.sleep(200);
						} catch (Exception e) {}
						skipNextRefresh = false;
						setup();
					}
				}.start();
			 } else if (c == cancelCommand) {
				// Runs the same marking pass as the sync command: missing entries, and entries
				// with a status other than 23, go to downloadImage.
				new Thread()
				{
					public void run()
					{
						controller.getOnlineAlbum().showProgressForm(LocaleStrings.getString(89), LocaleStrings.getString(12));
						PhotoboxModel albumStore = controller.getAlbumStore();	
						Vector mediaLocators = albumStore.getMediaLocators();
						int size = mediaLocators.size();
				        for (int i=0; i < size; i++) {
				        	String name = (String)mediaLocators.elementAt(i);
				        	
				        	ImageStatus imageStatus = albumStore.getMediaEntry(name);
				        	boolean notUploaded = false;
				        	if (imageStatus == null) {
				        		notUploaded = true;
				        	} else if (imageStatus.getStatus() != 23) {
				        		notUploaded = true;
				        	}
			        		
				        	if (notUploaded) {
				        		// image is missing or not uploaded, so mark it
				        		skipNextRefresh = true;
				        		((PhotoAlbumController)controller).downloadImage(name);
				        	}
				        } 

						try {
							Thread.sleep(200);
						} catch (Exception e) {}
						skipNextRefresh = false;
						setup();
					}
				}.start();
			 } else if (c == downloadAllCommand) {
				// Unlike sync, this skips entries that are missing from the store. Only existing
				// entries with a status other than 23 go to uploadImage.
				new Thread()
				{
					public void run()
					{
						controller.getOnlineAlbum().showProgressForm(LocaleStrings.getString(89), LocaleStrings.getString(12));
						PhotoboxModel albumStore = controller.getAlbumStore();	
						Vector mediaLocators = controller.getAlbumStore().getMediaLocators();
						int size = mediaLocators.size();
				        for (int i=0; i < size; i++) {
				        	String name = (String)mediaLocators.elementAt(i);
				        	ImageStatus imageStatus = albumStore.getMediaEntry(name);
					
			        		if (imageStatus != null) {
					        	if (imageStatus.getStatus() != 23) {	        	
					        		skipNextRefresh = true;
					        		((PhotoAlbumController)controller).uploadImage(name);
					        	}
			        		}
				        } 

						try {
							Thread.sleep(200);
						} catch (Exception e) {}
						skipNextRefresh = false;
						setup();
					}
				}.start();
			} else if (c == fileSizeCommand) {
				// Actions 17 and 18 can throw SecurityException. It is logged, so the command
				// handler still returns normally.
				try {
					controller.performAction(17);
				} catch (SecurityException e) {
					logger.error("getFileSize(), SecurityException: "+e);
				}
			} else if (c == thumbnailCommand) {
				try {
					controller.performAction(18);
				} catch (SecurityException e) {
					logger.error("getFileSize(), SecurityException: "+e);
				}
			} else if (c == folderCommand) {
				controller.performAction(14);
			}  
			  else if (c == saveCommand) {
				controller.performAction(13);
			} else if (c == shareCommand) {
				controller.performAction(12);
			} 
			   else if (c == Commands.closeCommand) {
				controller.performAction(16);
			} else if (c == Commands.exitCommand) {
				// The controller switch runs on a new thread, so commandAction returns before it.
				new Thread() {
					public void run() {
						controller.getOnlineAlbum().setCurrentController(-1);
					}
				}.start();
			}
			
			
		}
		
		super.commandAction(c, d);
	}
    
	/**
	 * Scans every stored status and stops at the first 21 or 24. An empty map gives false, which
	 * selects the basic command set.
	 */
	public boolean hasDownloadedItems() {
    	Hashtable statusMap = controller.getAlbumStore().getImageStatusMap();
        int status = -1;
        
        ImageStatus imgStatus = null;
        
        Enumeration statuses = statusMap.elements();
        while(statuses.hasMoreElements()) {
        	imgStatus = (ImageStatus) statuses.nextElement();
        	 status = imgStatus.getStatus();
        	 
        	 if (status == 21 || status == 24) {
        		 return true;
        	 }
        		 
        }
		return false;
	}
	
	 /**
	  * Synchronized, so two callers cannot rebuild the menu at the same time. A pending skip uses
	  * up this call and leaves the commands as they are.
	  */
	 public synchronized void initLayout(){
		 if (skipNextRefresh) {
			 skipNextRefresh = false;
			 return;
		 }
	     clearCommands();
	 boolean online = controller.getOnlineAlbum().hasController();
	 // Commands are added in this order: the main menu for the online state, then the full or
	 // basic set, then the per-item command for the selection.
	 Command[] main = buildMenu(online);
	    for(int i = 0; i < main.length; i++)
	    {
	        addCommand(main[i]);
	     
	    }
	     
	                        Command[] commands;
	if(hasDownloadedItems())
	{
        commands = getFullCommands();
	   
	    for(int i = 0; i < commands.length; i++)
	    {
	        addCommand(commands[i]);
	    }

	    // The folder command is added only in this branch, with a label built from the current
	    // album names.
	    updateFolderCommand();
	}
	else
	{   
		 commands = getBasicCommands();
	  
	    for(int i = 0; i < commands.length; i++)
	    {
	        addCommand(commands[i]);
	    }
	}
	commands = getItemCommands();

	for(int i = 0; i < commands.length; i++)
	{
	    addCommand(commands[i]);
	}
	 
	

}
	 
	/**
	 * A MIDP Command has no way to change its label after construction, so a new Command with the
	 * current label replaces the old one on the screen.
	 */
	private void updateFolderCommand()
	{
		
	    removeCommand(folderCommand);
	    folderCommand = null;
	    System.gc();
	    folderCommand = new Command(getFolderLabel(), Command.ITEM, 0);
	    addCommand(folderCommand);
	}
	
	/**
	 * An empty list or an Inbox folder gives string 43, a Public Inbox folder gives string 152,
	 * and any other list gives pattern 4 wrapped around the first folder name. Inbox is checked
	 * first, so a list holding both gives 43.
	 */
	private String getFolderLabel()
	{
		
		String folders[] = controller.getAlbumStore().getAlbumNames();
	    if(folders.length == 0)
	    {	
	        return LocaleStrings.getString(43);
	    }
	    if(contains("Inbox", folders))
	    {
	        return LocaleStrings.getString(43);
	    }
	    if(contains("Public Inbox", folders))
	    {
	        return LocaleStrings.getString(152);
	    } else
	    {
	        return LocaleStrings.getFormattedString(4, folders[0]);
	    }
	}
	
	/**
	 * Exact, case-sensitive match with equals, which stops at the first hit.
	 */
	private boolean contains(String folderName, String folderNames[])
	{
		 boolean found = false;
	    for(int i = 0; i < folderNames.length; i++)
	    {
	        if(folderNames[i].equals(folderName))
	        {
	            found = true;
	            break;
	        }
	    }
	   
	    return found;
	}

	/**
	 * An empty list gets no commands. Otherwise the set is share, thumbnail and sync.
	 */
	public Command[] getBasicCommands() {
        Vector commands = new Vector();
        if (size() == 0) {
        	return new Command[0];
        }
        commands.addElement(shareCommand);
        commands.addElement(thumbnailCommand);
        commands.addElement(syncCommand);
        
        
        Command[] items = new Command[commands.size()];
        commands.copyInto(items);
        return items;
	}
	
	
	/**
	 * Uses the same empty-list rule as getBasicCommands. The full set adds save, file size,
	 * download-all and cancel.
	 */
	public Command[] getFullCommands() {
        Vector commands = new Vector();
        if (size() == 0) {
        	return new Command[0];
        }
        commands.addElement(saveCommand);
        commands.addElement(shareCommand);
        commands.addElement(fileSizeCommand);
        commands.addElement(thumbnailCommand);
        commands.addElement(downloadAllCommand);
        commands.addElement(cancelCommand);
        
        Command[] items = new Command[commands.size()];
        commands.copyInto(items);
        return items;
	}
	
	/**
	 * A selected entry with status 21 gets deleteCommand, and any other status gets
	 * downloadCommand. With an empty list, no item command is offered.
	 */
	public Command[] getItemCommands() {
		Vector commands = new Vector();
		if (size() == 0) {
        	return new Command[0];
        }
        String name = getSelectedName();
		boolean uploaded = true;
        
        int statusValue = controller.getAlbumStore().getMediaStatus(name);
        
        
			if (statusValue == 21) {
				uploaded = false; 
			
				}
			
		
		if (uploaded) {
			commands.addElement(PhotoAlbumController.downloadCommand);
		} else {
			commands.addElement(PhotoAlbumController.deleteCommand);
		}
		
		Command[] items = new Command[commands.size()];
		commands.copyInto(items);
		return items;
	}
	
	/**
	 * Looks up the item by id and selects its icon for the converted type on a new thread, so the
	 * call returns at once.
	 */
	public void startAlbumAction(final String id, final int type) {
		new Thread() {
			public void run() {
				
				findMediaItem(id).selectIcon(toListType(type));
			}
		}.start();
	}

	public void keyPressed(int keyCode){
	// While the command menu is open, every key goes straight to super.
	if (!isCommandsVisible()){
		int action = getGameAction(keyCode); 
		  
		
		// Moving the selection runs initLayout again so the item command matches the status of the
		// newly selected entry.
		if (action == DOWN || action == UP){
			super.keyPressed(keyCode);
				
				initLayout();
				
			
		}
		else if (action == FIRE){
			
			// FIRE acts as downloadCommand, whose handler downloads or uploads depending on the
			// selected entry's status.
			commandAction(PhotoAlbumController.downloadCommand, this);
			
		}
		else{
			super.keyPressed(keyCode); 
	  
		}
 	}
	else{
		
		super.keyPressed(keyCode); 
	
	}
	
}
	
 

}
