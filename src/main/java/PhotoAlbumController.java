/*
 * Drives a media-upload interface built from a single int state: setState maps each state number
 * to a screen, and most states build and show that screen on a fresh thread. Commands reach
 * commandAction, which hands each one to a new AppContext run and also handles the preview, upload
 * and waiting forms itself. The store (albumStore) reports back through the named-event onEvent
 * with media status changes, progress, sync results and server replies, while the preview loader
 * and preview item report through the int-status onEvent. Forms are kept in fields so AppContext
 * can tell by identity which one raised a command. startController must run before any screen is
 * built, because loadResources creates the static commands and the status icons.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

public class PhotoAlbumController
  implements ResultListener, ActionHost, CommandListener, ChoiceChangeListener,
             ActionHandler, MediaControls
{
  /* LOGGER */
  Logger logger;
  private String title = LocaleStrings.getString(135);
  PhotoboxModel albumStore;
  OnlineAlbum onlineAlbum;
  private Display display;
  /**
   * Last value given to setState; onEvent checks it for 12 to know the preview is open.
   */
  private int state;
  /**
   * Either "Private" or "Public", kept in step with privacyChoice and passed to addAlbum when a
   * new album is created.
   */
  String privacy = "";
  /**
   * Null means state 0 must create a new view; deleteSentImages, deleteUnsentImages and release
   * all clear it so the next state 0 rebuilds it.
   */
  MediaGalleryScreen2 albumView;
  FormScreen outOfSpaceForm;
  FormScreen pendingForm;
  private FormScreen waitingForm;
  FormScreen upgradeForm;
  FormScreen deleteConfirmForm;
  FormScreen confirmForm;
  FormScreen infoForm;
  /**
   * Exists only after buildUploadForm; updateUploadGauge does nothing while it is null.
   */
  private ProgressGauge uploadGauge;
  FormScreen privacyForm;
  private ChoiceGroupItem privacyChoice;
  FormScreen albumSelectForm;
  /**
   * Replaced on each buildAlbumSelectForm call; AppContext and itemChanged always read the latest
   * one.
   */
  ChoiceGroupItem albumChoice;
  private Album[] albumEntries;
  /**
   * Static counter, raised by one each time showBrowseCommands runs.
   */
  public static int selectionCount = 0;
  private FormScreen previewForm;
  private MediaPreviewItem previewMedia;
  private FormScreen uploadForm;
  WidthAdjustedItem mediaListScreen;
  WidthAdjustedItem albumListScreen;
  /**
   * Cleared by AppContext for the length of each run; commandAction drops commands while it is
   * false.
   */
  boolean commandsEnabled = true;
  private boolean ready = true;
  /**
   * Locator shown in the preview; starts as the album view's selected name and is moved by
   * moveSelection.
   */
  private String currentPath;

  /**
   * Made lazily by refreshPreview and stopped and dropped when the preview is exited, so the next
   * preview sizes a new loader.
   */
  private MediaLoader previewWorker;
  private int pendingCount = 0;
  private String uploadStatus = "";
  /**
   * One-based number of the item now uploading: buildUploadForm resets it to 1, and each status-23
   * event raises it, never past uploadPaths.length.
   */
  private int uploadIndex = 1;
  /**
   * Locators with status 21 or 22 taken at startUpload; its length is the total shown in the gauge
   * label.
   */
  private String[] uploadPaths;
  /**
   * Holds whichever of downloadCommand or Commands.skipCommand updateCommandsForPath last put on
   * the preview form; onEvent compares against it when the preview item reports action 2.
   */
  private Command previewActionCommand;

  /**
   * These three static commands stay null until loadResources creates them.
   */
  public static Command downloadCommand;
  public static Command deleteCommand;
  public static Command backCommand;

  /* Commands */
  private final Command selectCommand = new Command(LocaleStrings.getString(8), Command.SCREEN, 0);
  private final Command closeCommand = new Command(LocaleStrings.getString(147), Command.BACK, 1);
  private final Command confirmCommand = new Command(LocaleStrings.getString(128), Command.SCREEN, 0);
  private final Command exitCommand = new Command(LocaleStrings.getString(147), Command.BACK, 1);
  private Command doneCommand;

  final Command uploadCommand = new Command(LocaleStrings.getString(94), Command.SCREEN, 0);
  Command minimizeCommand = new Command(LocaleStrings.getString(34), Command.SCREEN, 0);
  final Command privacyCommand = new Command(LocaleStrings.getString(81), Command.SCREEN, 1);
  final Command startUploadCommand = new Command(LocaleStrings.getString(21), Command.SCREEN,
                                                 1);

  private final Command shareCommand = new Command(LocaleStrings.getString(98), Command.SCREEN, 1);

  final Command selectItemCommand = new Command(LocaleStrings.getString(6), Command.SCREEN, 1);
  final Command deselectItemCommand = new Command(LocaleStrings.getString(13), Command.SCREEN, 1);
  final Command selectAllCommand = new Command(LocaleStrings.getString(151), Command.SCREEN, 13);
  final Command deselectAllCommand = new Command(LocaleStrings.getString(65), Command.SCREEN, 1);
  private Image tickIcon;
  private Image sendingIcon;
  private Image sentIcon;
  /**
   * Set to 11 by the "user_not_exist" event; with lastSyncStep at 5 it tells state 13 to resume
   * the upload.
   */
  private int lastErrorCode;
  /**
   * Set to 5 just before an album sync starts in state 13; both markers go back to 0 once the
   * resumed upload starts.
   */
  private int lastSyncStep;

  public PhotoAlbumController(OnlineAlbum onlineAlbum,
                              PhotoboxModel albumStore)
  {
    this.albumStore = albumStore;
    this.onlineAlbum = onlineAlbum;
    display = Display.getDisplay(onlineAlbum);
    // Registering here routes model notifications to onEvent.
    albumStore.addObserver(this);
    logger = Logger.getLogger("PhotoalbumController");
    logger.setLevel(LogLevel.DEBUG);
  }

  /**
   * Resources load before state 0 so the first screens find their commands and icons in place.
   */
  public void startController()
  {
    loadResources();
    setState(0);
  }

  /**
   * A missing image is ignored and leaves its icon null, so getStatusIcon then returns null for
   * the matching statuses.
   */
  public void loadResources()
  {
    try
    {
      tickIcon = Image.createImage("/tick.png");
    }
    catch (IOException e1)
    {
    }

    try
    {
      sendingIcon = Image.createImage("/sending.png");
    }
    catch (IOException e1)
    {
    }

    try
    {
      sentIcon = Image.createImage("/sent.png");
    }
    catch (IOException e1)
    {
    }

    downloadCommand = new Command(LocaleStrings.getString(6), Command.SCREEN, 20);
    deleteCommand = new Command(LocaleStrings.getString(155), Command.SCREEN, 21);
    backCommand = new Command(LocaleStrings.getString(62), Command.CANCEL, 1);
    doneCommand = new Command(LocaleStrings.getString(157), Command.SCREEN, 0);
    // This replaces the instance made by the field initializer; upload forms built later carry
    // this one, which is what commandAction and AppContext compare against.
    minimizeCommand = new Command(LocaleStrings.getString(34), Command.SCREEN, 0);
  }

  public void onHide()
  {
  }

  /**
   * Stops the gallery's loader before dropping it; with albumView null the next state 0 creates a
   * new view.
   */
  public void release()
  {
    if (albumView != null)
    {
      albumView.stopLoader();
    }

    previewMedia = null;
    albumView = null;
    uploadForm = null;
    tickIcon = null;
    sendingIcon = null;
    sentIcon = null;
  }

  /**
   * The state is stored before the switch, so a value with no case is still recorded and returned
   * by getState.
   */
  public void setState(int state)
  {
    this.state = state;

    switch (state)
    {
      case 0: // initial state: create or set up the album view
        System.out.println(">> PhotoAlbumController INIT_STATE");

        new Thread()
             {
               private final ActionHost actionHost;
               private final PhotoAlbumController controller;

               {
                 controller = PhotoAlbumController.this;
                 actionHost = PhotoAlbumController.this;
               }

               public void run()
               {
                 // A null view is created through the factory and started on its own thread; an
                 // existing one only runs setup again. A progress form is shown in both cases.
                 if (controller.albumView == null)
                 {
                   System.out.println(">> PhotoAlbumController INIT_STATE null");
                   controller.onlineAlbum.showProgressForm(LocaleStrings.getString(89),
                                                           LocaleStrings.getString(12));
                   controller.albumView = AlbumViewFactory.createAlbumView(actionHost);
                   new Thread(controller.albumView).start();
                 }
                 else
                 {
                   System.out.println(">> PhotoAlbumController INIT_STATE !null");
                   controller.onlineAlbum.showProgressForm(LocaleStrings.getString(89),
                                                           LocaleStrings.getString(12));
                   controller.albumView.setup();
                 }
               }
             }.start();

        break;

      case 12: // media preview
        // Builds the preview form if needed and starts loading the current locator; onEvent keeps
        // refreshing it while the state stays 12.
        new Thread() {
            private final PhotoAlbumController controller;

            {
              controller = PhotoAlbumController.this;
            }

            public void run()
            {
              controller.onlineAlbum.showScreen(controller.buildPreviewForm());
              controller.refreshPreview();
            }

          }.start();

          break;

      case 13:
        // resume the upload when the album sync failed because the user did not exist
        if ((lastErrorCode == 11) && 
        		        (lastSyncStep == 5))
        {
        	
          // Both markers are reset before startUpload, so the next entry to state 13 takes the
          // normal album-list or sync path.
          final Thread thread = new Thread()
          {
            private final PhotoAlbumController controller;

            {
              controller = PhotoAlbumController.this;
            }

            public void run()
            {
              controller.albumStore.setUploadAlbums(controller.albumStore.getAlbumNames());
              controller.lastErrorCode = 0;
              controller.lastSyncStep = 0;
              controller.startUpload();
            }
          };

          thread.start();
          break;
        }

        new Thread()
             {
               private final ActionHost actionHost;
               private final PhotoAlbumController controller;

               {
                 controller = PhotoAlbumController.this;
                 actionHost = PhotoAlbumController.this;
               }

               public void run()
               {
                 // When the sync is not yet done, the waiting form is shown and awaited first, the
                 // step marker is set to 5, and the sync is started; its "album_sync" event brings
                 // control back to state 13.
                 if (controller.albumStore.isAlbumSyncDone())
                 {
                   controller.onlineAlbum.showScreen(new AlbumListScreen(controller.onlineAlbum,
                                                                           LocaleStrings.getString(78),
                                                                           actionHost));
                 }
                 else
                 {
                   try
                   {
                     controller.showWaitingForm();
                     controller.lastSyncStep = 5;
                     controller.albumStore.startAlbumSync("album_sync");
                   }
                   catch (IOException e)
                   {
                     controller.logger.error("setCurrentState() IOException: " +
                                             e);
                   }
                 }
               }
             }.start();

        break;

      case 14: // terms accepted: start the upload
        try
        {
          // Terms are stored on the calling thread; only the upload itself is moved to a new
          // thread.
          albumStore.setTermsAccepted(true);
        }
        catch (Exception e)
        {
          logger.debug("commandAction() #2 Exception: " + e);
        }

        new Thread() {
          private final PhotoAlbumController controller;

          {
            controller = PhotoAlbumController.this;
          }

          public void run()
          {
            controller.albumStore.setUploadAlbums(controller.albumStore.getAlbumNames());
            controller.startUpload();
          }

        }.start();

        break;

      case 15:
          final Thread photoListThread = new Thread() {
              private final PhotoAlbumController controller;
            {
              controller = PhotoAlbumController.this;
            }

            public void run()
            {
              controller.onlineAlbum.showScreen(controller.albumView);

              // Polls every 10 ms until the album view is really on screen, so the photo list
              // shown next replaces it rather than being overtaken by it.
              while (controller.display.getCurrent() != controller.albumView)
              {
                try
                {
                  Thread.sleep(10L);
                }
                catch (Exception e1)
                {
                  controller.logger.error("setCurrentState() Exception: " +
                                          e1);
                }
              }

              controller.onlineAlbum.showScreen(controller.buildPhotoListScreen());
              controller.albumStore.pauseQueue();
            }
          };

          // Both list-screen threads run at the highest priority, so the list appears before the
          // queue is paused.
          photoListThread.setPriority(Thread.MAX_PRIORITY);
          photoListThread.start();

          break;

      case 16:
          final Thread albumListThread = new Thread() {
              private final PhotoAlbumController controller;

              {
            	  controller = PhotoAlbumController.this;
              }

              public void run()
              {
                controller.onlineAlbum.showScreen(controller.buildAlbumListScreen());
                controller.albumStore.pauseQueue();
              }
            };

            albumListThread.setPriority(Thread.MAX_PRIORITY);
            albumListThread.start();

          break;

      case 17: // ask before deleting
          new Thread() {
              private final PhotoAlbumController controller;

              {
            	controller = PhotoAlbumController.this;
              }

              public void run()
              {
                controller.onlineAlbum.showScreen(controller.buildDeleteConfirmForm(LocaleStrings.getString(55)));
              }

            }.start();
          break;

      case 18:
          new Thread() {
              private final PhotoAlbumController controller;

              {
                   controller = PhotoAlbumController.this;
              }

              public void run()
              {
                    controller.onlineAlbum.showScreen(controller.buildConfirmForm(LocaleStrings.getString(19)));
              }

          }.start();

          break;

      default:
        break;
    }
  }

  /**
   * Deletes every file whose status is 23 and drops it from the status map. A failed open or
   * delete is logged and the loop moves on. Afterwards the locator list is reloaded and the album
   * view is stopped and dropped, so state 0 rebuilds it from the remaining files. albumView must
   * be non-null here.
   */
  void deleteSentImages()
  {
    Vector locators = albumStore.getMediaLocators();
    int count = locators.size();

    for (int i = 0; i < count; i++)
    {
      String locator = (String) locators.elementAt(i);
      int status = albumStore.getMediaStatus(locator);

      if (status == 23)
      {
        FileConnection fc = null;

        try
        {
          fc = (FileConnection) Connector.open(locator);
          fc.delete();
          fc.close();
          // Nulling fc after a successful close keeps the finally block from closing it a second
          // time.
          fc = null;
          // The status entry is removed only after the delete succeeded, so a file that failed to
          // delete keeps its status.
          albumStore.getImageStatusMap().remove(locator);
        }
        catch (IOException e)
        {
          logger.error("deleteImage(" + locator + ") " + e.toString());
        }
        finally
        {
          if (fc != null)
          {
            try
            {
              fc.close();
            }
            catch (IOException e)
            {
            }
          }
        }
      }
    }

    albumStore.reloadMediaLocators();
    albumView.stopLoader();
    albumView = null;
    setState(0);
  }

  /**
   * Same steps as deleteSentImages, but for files whose status is 21.
   */
  void deleteUnsentImages()
  {
    Vector locators = albumStore.getMediaLocators();
    int count = locators.size();

    for (int i = 0; i < count; i++)
    {
      String locator = (String) locators.elementAt(i);
      int status = albumStore.getMediaStatus(locator);

      if (status == 21)
      {
        FileConnection fc = null;

        try
        {
          fc = (FileConnection) Connector.open(locator);
          fc.delete();
          fc.close();
          fc = null;
          albumStore.getImageStatusMap().remove(locator);
        }
        catch (IOException e)
        {
          logger.error("deleteImage(" + locator + ") " + e.toString());
        }
        finally
        {
          if (fc != null)
          {
            try
            {
              fc.close();
            }
            catch (IOException e)
            {
            }
          }
        }
      }
    }

    albumStore.reloadMediaLocators();
    albumView.stopLoader();
    albumView = null;

    setState(0);
  }

  public int getState()
  {
    return state;
  }

  public String getTitle()
  {
    return LocaleStrings.getString(83);
  }

  public Image getIcon()
  {
    Image icon = null;

    try
    {
      icon = Image.createImage("/upload_unfocused.png");
    }
    catch (IOException e)
    {
      this.logger.error("getIcon() IOException: " + e);
    }

    return icon;
  }

  public void commandAction(final Command command, final Displayable displayable)
  {
    System.out.println("Tomas LOG >> Command = " + command.getLabel());

    if (!commandsEnabled)
    {
      return;
    }

    (new AppContext(this, displayable, command)).start();

    // The AppContext run started above works in parallel with the checks below, which handle the
    // preview, upload and waiting forms on the calling thread.
    if (displayable == previewForm)
    {
      if (command == downloadCommand)
      {
        downloadImage(currentPath);
      }
      else if (command == Commands.skipCommand)
      {
        uploadImage(currentPath);
      }
      else if (command == Commands.exitCommand)
      {
        // Leaving the preview drops the form and item and stops the loader, so the next preview
        // builds all three again from the selected file.
        previewMedia = null;
        previewForm = null;

        if (previewWorker != null)
        {
          previewWorker.stop();
        }

        previewWorker = null;
        setState(0);
      }
    }

    if (displayable == uploadForm)
    {
      if (command == minimizeCommand)
      {
        System.out.println("TOMAS LOG >> Before Call SetAppToBackground");
        onlineAlbum.clearDisplay();
      }
      else if (command == backCommand)
      {
        setState(0);
      }
      else if (command == Commands.cancelCommand)
      {
        // Cancel on the upload form goes to state 15, which shows the photo list over the album
        // view and pauses the queue.
        setState(15);
      }
    }

    if (displayable == waitingForm)
    {
      if (command == doneCommand)
      {
        // Done leaves the waiting form for a newly built album-selection form.
        onlineAlbum.showScreen(buildAlbumSelectForm());
      }
    }
  }

  /**
   * Handles the store's named events. The first check runs for every event, refreshing the preview
   * when state 12 is active and the preview item exists. The event name then picks the handler,
   * and an unknown name does nothing more.
   */
  public void onEvent(Notifier notifier, String event, Object data)
  {
    if ((notifier instanceof PhotoboxModel))
    {
      if ((getState() == 12) && (previewMedia != null))
      {
        refreshPreview();
      }

      if (event.equals("image_status"))
      {
        ImageStatus imageStatus = (ImageStatus) data;
        int status = imageStatus.getStatus();

        if (albumView != null)
        {
          MediaGalleryScreen gallery = (MediaGalleryScreen) albumView;

          // Layout is rebuilt for every status except 23, and each status change is then passed to
          // the gallery with its locator.
          if (status != 23)
          {
            gallery.initLayout();
          }

          gallery.startAlbumAction(imageStatus.getLocator(), status);
        }

        // Status 23 advances the counter: with 3 paths, uploadIndex goes 1 to 2 to 3 and then
        // stays at 3. The gauge is reset to 0 for the next item.
        if (status == 23)
        {
          if (uploadPaths != null)
          {
            if (uploadIndex < uploadPaths.length)
            {
              uploadIndex += 1;
            }
          }

          updateUploadGauge(0);

          int[] params = { 22 };
          String[] mediaLoc = albumStore.getMediaLocatorsByStatus(params);

          // When no locator is left with status 22 and the album view or upload form is on screen,
          // control returns to state 0; other screens are left alone.
          if (mediaLoc.length == 0)
          {
            Display display = Display.getDisplay(onlineAlbum);
            Displayable disp = display.getCurrent();

            if ((disp == albumView) || (disp == uploadForm))
            {
              setState(0);
            }
          }
        }
      }
      else if (event.equals("photoalbum_progress"))
      {
        String[] params = (String[]) data;
        // The data is a String array of name and percent text; a non-numeric percent makes
        // parseInt throw NumberFormatException.
        updateProgress(params[0], Integer.parseInt(params[1]));
      }
      else if (event.equals("album_sync"))
      {
        setState(13);
      }
      else if (event.equals("out_of_space"))
      {
        // The reply text is cut to start at its first '<', and then the element named by the first
        // two letters of the language id is taken out as the message.
        String response = stripToXml((String) data);
        String localeId = albumStore.getLanguageID();
        String textEntry = extractTagContent(response, localeId);

        try
        {
          // The extracted text is turned into bytes in the platform encoding and read back as
          // UTF-8 before it is shown.
          textEntry = new String(textEntry.getBytes(), "UTF8");
          onlineAlbum.showScreen(buildOutOfSpaceForm(textEntry));
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }
      }
      else if (event.equals("upgrage_subscription"))
      {
        String response = stripToXml((String) data);
        String localeId = albumStore.getLanguageID();
        String textEntry = extractTagContent(response, localeId);

        try
        {
          textEntry = new String(textEntry.getBytes(), "UTF8");
          onlineAlbum.showScreen(buildUpgradeForm(textEntry));
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }
      }
      else if (event.equals("user_not_exist"))
      {
        // Terms are marked as not accepted and the setup dialog is shown; the error code stays at
        // 11 until state 13 resumes the upload.
        lastErrorCode = 11;

        try
        {
          albumStore.setTermsAccepted(false);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
          e.printStackTrace();
        }

        onlineAlbum.showSetupDialog();
      }
      else if (event.equals("back_to_album"))
      {
        setState(0);
      }
      else if (event.equals("back_to_list_album"))
      {
        setState(13);
      }
      else if (event.equals("start_upload"))
      {
        logger.debug("I am in start upload ..............");
        startUpload();
      }
      else if (event.equals("notification"))
      {
        onlineAlbum.showScreen(onlineAlbum.buildAlbumList());
      }
    }
  }

  /**
   * Drops everything before the first '<': "OK <a>x</a>" becomes "<a>x</a>".
   */
  public String stripToXml(String textEntry)
  {
    int beginElement = textEntry.indexOf('<');
    return textEntry.substring(beginElement);
  }

  /**
   * Takes the two-letter tag from the locale id and returns the text between its open and close
   * tags. Example: id "enUS" and response "<r><en>Hi</en></r>" give tag "en", startIndex 3, start
   * 7 and endIndex 9, so the result is "Hi". The +4 is the length of a "<xx>" tag with two
   * letters.
   */
  public String extractTagContent(String response, String localeId)
  {
    String textEntry = response;
    String tag = localeId.substring(0, 2);
    String startTag = "<" + tag + ">";
    String endTag = "</" + tag + ">";
    int startIndex = textEntry.indexOf(startTag);
    int endIndex = textEntry.indexOf(endTag);
    int start = startIndex + 4;
    return textEntry.substring(start, endIndex);
  }

  /**
   * Handles the preview item and the preview loader. From the item, 0 or 1 moves the selection and
   * reloads, and 2 runs the action that updateCommandsForPath last chose. From the loader, 200
   * carries a loaded image and 400 means the load failed.
   */
  public void onEvent(Object eventSource, int status, Object data)
  {
    if (eventSource == previewMedia)
    {
      // Any load still pending is cancelled before the selection moves or an action runs.
      previewWorker.cancelCurrent();

      if ((status == 0) || (status == 1))
      {
        moveSelection(status);
        refreshPreview();
      }
      else if (status == 2)
      {
        if (previewActionCommand == downloadCommand)
        {
          downloadImage(currentPath);
        }
        else if (previewActionCommand == Commands.skipCommand)
        {
          uploadImage(currentPath);
        }
      }
    }
    else if (eventSource == previewWorker)
    {
      if (status == 200)
      {
        boolean error = false;

        try
        {
          if (previewMedia == null)
          {
            // If the preview was closed, nothing is shown; the finally block also skips the error
            // image because previewMedia is null.
            return;
          }

          // Loader data is an Object array with the image at index 1; a null image is turned into
          // an exception so the error image is used.
          Image result = (Image) ((Object[]) data)[1];

          if (result == null)
          {
            throw new Exception("[PhotoalbumController] onEvent() -> No image passed.");
          }

          setPreviewImage(result);
        }
        catch (OutOfMemoryError e)
        {
          logger.error("setPreviewMedia() Error: " + e);
          error = true;
        }
        catch (Exception e)
        {
          logger.error("setPreviewMedia() Exception: " + e);
          error = true;
        }
        finally
        {
          if ((error) && (previewMedia != null))
          {
            logger.debug("onEvent() set error image.");
            setPreviewImage(albumView.getErrorImage());
          }
        }
      }
      else if (status == 400)
      {
        // A failed load shows the album view's error image, so albumView must still exist.
        setPreviewImage(albumView.getErrorImage());
      }
    }
  }

  /**
   * The image is shown together with the current file's status icon and its position code from
   * getPreviewPosition; nothing happens once the preview is closed.
   */
  private void setPreviewImage(Image mediaImage)
  {
    if (previewMedia != null)
    {
      previewMedia.setMedia(mediaImage, getCurrentStatusIcon(),
                            getPreviewPosition(currentPath));
    }
  }

  public PhotoboxModel getAlbumStore()
  {
    return albumStore;
  }

  public OnlineAlbum getOnlineAlbum()
  {
    return onlineAlbum;
  }

  /* MediaControls and ActionHost, delegated to the methods above */
  public PhotoboxModel getAlbum() { return getAlbumStore(); }

  public void refresh() { startController(); }

  public void play() { onHide(); }

  public void pause() { release(); }

  /**
   * seek and performAction both go to setState, so callers of either interface drive the same
   * state numbers.
   */
  public void seek(int where) { setState(where); }

  public int getPosition() { return getState(); }

  public Image getCover() { return getIcon(); }

  public void performAction(int action) { setState(action); }

  public int getFlag() { return getMode(); }

  public Display getDisplayController() { return display; }

  public CommandListener getHandler() { return this; }

  /**
   * Status 21 or 24 maps to tickIcon, 22 to sendingIcon and 23 to sentIcon; any other status, or
   * an icon that failed to load, gives null.
   */
  public Image getStatusIcon(int status)
  {
    Image icon = null;

    if ((status == 21) ||
            (status == 24))
    {
      icon = tickIcon;
    }
    else if (status == 22)
    {
      icon = sendingIcon;
    }
    else if (status == 23)
    {
      icon = sentIcon;
    }

    return icon;
  }

  private Image getCurrentStatusIcon()
  {
    return getStatusIcon(albumStore.getMediaStatus(currentPath));
  }

  /**
   * DisplayHelper.show puts the screen on this controller's own Display.
   */
  public void showScreen(Displayable screen)
  {
    DisplayHelper.show(display, screen);
  }

  public int getMode()
  {
    return 0;
  }

  /**
   * A null locator is ignored; otherwise it is added to the store's media locators.
   */
  public void downloadImage(String locator)
  {
    if (locator != null)
    {
      albumStore.addMediaLocator(locator);
    }
  }

  /**
   * A null locator is ignored; otherwise the store removes that image.
   */
  public void uploadImage(String locator)
  {
    if (locator != null)
    {
      albumStore.removePhotoalbumImage(locator);
    }
  }

  /**
   * The name is not used; only the percent reaches the gauge.
   */
  public void updateProgress(String name, int percent)
  {
    updateUploadGauge(percent);
  }

  private void updateUploadGauge(int percent)
  {
    if (uploadGauge != null)
    {
      uploadGauge.setValue(percent);

      // With uploadIndex 2, three paths and 40 percent, the label reads the localized prefix
      // followed by " (2/3), 40% :". uploadPaths is already set here because startUpload fills it
      // before it builds the gauge.
      String label = LocaleStrings.getString(48) + " (" + uploadIndex + "/" +
                     uploadPaths.length + ")" + ", " + percent + "% :";
      uploadGauge.setLabel(label);
    }
  }

  /**
   * Collects the locators with status 21 or 22, whose count becomes the gauge total. With an
   * empty connection queue they are sent; otherwise the queue is processed. Either way the
   * upload form is shown with the gauge at 0.
   */
  void startUpload()
  {
    int[] params = { 21, 22 };
    uploadPaths = albumStore.getMediaLocatorsByStatus(params);

    if (albumStore.getConnectionQueue().getQueueSize() == 0)
    {

      for (int i = 0; i < uploadPaths.length; i++)
      {
        if (uploadPaths.length == 0)
        {
          albumStore.addMediaLocator(albumView.getSelectedName());
        }
      }

      try
      {
    	System.out.println("I am uploading....");
      }
      catch (Exception e)
      {
        logger.debug("commandAction() #2 Exception: " + e);
      }

      albumStore.sendPhotoalbumEntities();
    }
    else
    {
      albumStore.processQueue();
    }

    // A new upload form resets uploadIndex to 1 and creates the gauge, so the following call
    // writes the first "(1/n), 0% :" label.
    onlineAlbum.showScreen(buildUploadForm());
    updateUploadGauge(0);
  }

  /**
   * Keeps the checked names in item order: flags {true, false, true} give the names of items 0 and
   * 2. No checks give an empty array, which AppContext uses to show its notice.
   */
  String[] getSelectedNames(boolean[] bArray)
  {
    Vector namesvector = new Vector(5);

    for (int i = 0; i < bArray.length; i++)
    {
      if (bArray[i])
      {
        namesvector.addElement(albumChoice.getString(i));
      }
    }

    if (namesvector.size() == 0)
    {
      return new String[0];
    }
    else
    {
      String ret[] = new String[namesvector.size()];
      namesvector.copyInto(ret);
      return ret;
    }
  }

  /**
   * Builds an indefinite, always-running gauge form with a Done command and blocks, polling every
   * 20 ms, until the display really shows it. It is called from a state-13 worker thread.
   */
  private void showWaitingForm()
  {
    waitingForm = new FormScreen(LocaleStrings.getString(53), DisplayHelper.formStyle);

    ProgressGauge gauge = new ProgressGauge(LocaleStrings.getString(126), false,
                                              Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING, DisplayHelper.gaugeStyle);
    waitingForm.append(gauge);
    waitingForm.addCommand(doneCommand);
    waitingForm.setCommandListener(this);
    DisplayHelper.show(display, waitingForm);

    while (display.getCurrent() != waitingForm)
    {
      try
      {
        Thread.sleep(20L);
      }
      catch (Exception e)
      {
        logger.error("showWaitingForm() Exception: " + e);
        e.printStackTrace();
      }
    }
  }

  /**
   * Updates the preview commands, creates the loader on first use sized to the item's content area
   * and runs it on its own thread, then queues the current locator. previewMedia must exist when
   * the loader has not been made yet.
   */
  private void refreshPreview()
  {
    logger.debug("startUpdatePreviewMediaView");
    updateCommandsForPath();

    if (previewWorker == null)
    {
      logger.debug("startUpdatePreviewMediaView inside if");
      int availableWidth = previewMedia.getContentWidth();
      int availableHeight = previewMedia.getContentHeight();
      PreviewInfo previewInfo = new PreviewInfo(availableWidth, availableHeight);
      previewWorker = new MediaLoader(previewInfo);
      previewWorker.setListener(this);
      new Thread(previewWorker).start();
    }

    String locator[] =
    {
      currentPath
    };
    previewWorker.enqueue(locator);
  }

  /**
   * Direction 0 moves forward and 1 moves back, wrapping at both ends: with 3 files, index 2
   * forward becomes 0 and index 0 back becomes 2. A locator not in the list gives index -1, which
   * leads to the first file going forward or the last going back.
   */
  private void moveSelection(int dir)
  {
    Vector files = albumStore.getMediaLocators();
    int index = files.indexOf(currentPath);
    int count = files.size();

    if (dir == 0)
    {
      if (index < (count - 1))
      {
        index += 1;
      }
      else
      {
        index = 0;
      }
    }
    else if (dir == 1)
    {
      if (index > 0)
      {
        index -= 1;
      }
      else
      {
        index = count - 1;
      }
    }

    currentPath = (String) files.elementAt(index);
  }

  /**
   * Returns 1 for the first file, 3 for the last and 2 for any other, checking first over last, so
   * a single file gives 1. An empty list gives 0.
   */
  private int getPreviewPosition(String locator)
  {
    int position = 0;
    Vector files = albumStore.getMediaLocators();
    int count = files.size();
    int idx = files.indexOf(locator);

    if (count >= 1)
    {
      if (idx == 0)
      {
        position = 1;
      }
      else if (idx == (count - 1))
      {
        position = 3;
      }
      else
      {
        position = 2;
      }
    }

    return position;
  }

  /**
   * Builds a new form on each call with the browse commands, lists album names in the Hashtable's
   * key order and checks the first one. The album map must not be empty, or setSelected(0, true)
   * has no item to check.
   */
  FormScreen buildAlbumSelectForm()
  {
    albumSelectForm = new FormScreen(LocaleStrings.getString(78));
    showBrowseCommands();

    Hashtable albums = albumStore.getAlbumMap();
    String[] entryValues = null;
    albumStore.getUploadAlbums();

    entryValues = new String[albums.size()];
    albumEntries = new Album[albums.size() + 1];

    Enumeration e = albums.keys();

    int i = 0;

    while (e.hasMoreElements())
    {
      String albumId = (String) e.nextElement();
      Album album = (Album) albums.get(albumId);
      entryValues[i] = album.getName();
      i++;
    }

    albumChoice = new ChoiceGroupItem(null, ChoiceGroupItem.MULTIPLE, entryValues, null);
    albumChoice.setSelected(0, true);
    albumSelectForm.append(albumChoice);

    albumSelectForm.setChangeListener(this);

    return albumSelectForm;
  }

  /**
   * Used when no album is checked; see itemChanged.
   */
  private void showSelectionCommands()
  {
    // Removing before re-adding leaves upload, select-all and deselect-all off, puts share on, and
    // avoids adding the kept commands twice.
    albumSelectForm.removeCommand(uploadCommand);
    albumSelectForm.removeCommand(privacyCommand);
    albumSelectForm.removeCommand(startUploadCommand);
    albumSelectForm.removeCommand(deselectAllCommand);
    albumSelectForm.removeCommand(selectAllCommand);
    albumSelectForm.removeCommand(selectItemCommand);
    albumSelectForm.removeCommand(Commands.exitCommand);

    albumSelectForm.addCommand(privacyCommand);
    albumSelectForm.addCommand(startUploadCommand);
    albumSelectForm.addCommand(shareCommand);
    albumSelectForm.addCommand(selectItemCommand);
    albumSelectForm.addCommand(Commands.exitCommand);
    albumSelectForm.setCommandListener(this);
  }

  /**
   * Used on a freshly built form and by itemChanged whenever at least one album is checked.
   */
  private void showBrowseCommands()
  {
    albumSelectForm.addCommand(uploadCommand);
    albumSelectForm.addCommand(privacyCommand);
    albumSelectForm.addCommand(startUploadCommand);
    albumSelectForm.addCommand(deselectAllCommand);
    albumSelectForm.addCommand(selectAllCommand);
    albumSelectForm.addCommand(selectItemCommand);
    albumSelectForm.addCommand(Commands.exitCommand);
    albumSelectForm.setCommandListener(this);
    selectionCount++;
  }

  /**
   * Built once and reused, so the typed name stays between visits. privacy is set to "Private"
   * only on this first build; after that, itemChanged keeps it in step.
   */
  FormScreen buildPrivacyForm()
  {
    if (privacyForm == null)
    {
      privacyForm = new FormScreen(LocaleStrings.getString(38),
                                     DisplayHelper.formStyle);
      privacyForm.addCommand(Commands.okCommand);
      privacyForm.addCommand(Commands.exitCommand);
      privacyForm.setCommandListener(this);

      TextFieldItem albumName = new TextFieldItem(LocaleStrings.getString(158), null, 20, TextField.ANY);
      privacyForm.append(albumName);

      String privacyLabels[] =
      {
        "Private", "Public"
      };
      privacyChoice = new ChoiceGroupItem(null, ChoiceGroupItem.EXCLUSIVE, privacyLabels,
                                                null);

      boolean selectedFlags[] = new boolean[2];
      selectedFlags[0] = true;
      selectedFlags[1] = false;
      privacyChoice.setSelectedFlags(selectedFlags);
      privacy = "Private";

      privacyForm.append(privacyChoice);
      privacyForm.setChangeListener(this);
    }

    return privacyForm;
  }

  /**
   * Built once until exit clears previewForm; the first locator shown is the one selected in the
   * album view, which must exist.
   */
  private FormScreen buildPreviewForm()
  {
    this.logger.debug("MediaPreview");

    if (previewForm == null)
    {
      this.logger.debug("MediaPreview inside if");
      previewForm = new FormScreen(null, DisplayHelper.previewStyle);
      previewMedia = new MediaPreviewItem();
      previewForm.append(previewMedia);
      currentPath = albumView.getSelectedName();
      previewMedia.addListener(this);
      previewForm.addCommand(Commands.exitCommand);
      updateCommandsForPath();
      previewForm.setCommandListener(this);
    }

    return previewForm;
  }

  /**
   * A fresh form and gauge are made on each call, with a gauge range of 0 to 100 and only the
   * minimize command.
   */
  private FormScreen buildUploadForm()
  {
    uploadForm = new FormScreen(null, DisplayHelper.uploadStyle);
    uploadForm.setCommandListener(this);
    uploadGauge = new ProgressGauge("", false, 100, 0);
    uploadForm.append(uploadGauge);
    uploadIndex = 1;
    uploadForm.addCommand(minimizeCommand);

    return uploadForm;
  }

  /**
   * A new screen is made each time, and the field is replaced so AppContext can match its select
   * and dismiss commands.
   */
  private WidthAdjustedItem buildPhotoListScreen()
  {
    mediaListScreen = new WidthAdjustedItem(null,
    		DisplayHelper.listStyle);
    mediaListScreen.setCommandListener(this);

    TextLabel caption = new TextLabel(LocaleStrings.getString(86), null);
    mediaListScreen.append(caption);
    mediaListScreen.addCommand(Commands.selectCommand);
    mediaListScreen.addCommand(Commands.dismissCommand);

    return mediaListScreen;
  }

  private WidthAdjustedItem buildAlbumListScreen()
  {
    albumListScreen = new WidthAdjustedItem(null,
    		DisplayHelper.listStyle);
    albumListScreen.setCommandListener(this);

    TextLabel caption = new TextLabel(LocaleStrings.getString(42), null);
    albumListScreen.append(caption);
    albumListScreen.addCommand(Commands.selectCommand);
    albumListScreen.addCommand(Commands.dismissCommand);

    return albumListScreen;
  }

  /**
   * A file with status 21 gets skipCommand, which leads to uploadImage; any other status gets
   * downloadCommand, which leads to downloadImage. Whichever is added, the other is removed first,
   * and the choice is also recorded for item action 2.
   */
  private void updateCommandsForPath()
  {
    if (previewForm == null)
    {
      return;
    }

    if (albumStore.getMediaStatus(currentPath) == 21)
    {
      previewForm.removeCommand(downloadCommand);
      previewForm.addCommand(Commands.skipCommand);
      previewActionCommand = Commands.skipCommand;
    }
    else
    {
      previewForm.removeCommand(Commands.skipCommand);
      previewForm.addCommand(downloadCommand);
      previewActionCommand = downloadCommand;
    }
  }

  public MediaGalleryScreen2 getAlbumView()
  {
    return albumView;
  }

  /**
   * pauseCommand and goBackCommand on this form are handled by AppContext, which compares against
   * this field, so only the latest form built is matched.
   */
  private FormScreen buildDeleteConfirmForm(String message)
  {
    deleteConfirmForm = new FormScreen("", DisplayHelper.formStyle);
    deleteConfirmForm.setTitle(LocaleStrings.getString(140));
    deleteConfirmForm.addCommand(Commands.pauseCommand);
    deleteConfirmForm.addCommand(Commands.goBackCommand);
    TextLabel messageLabel = new TextLabel("", message);
    deleteConfirmForm.append(messageLabel);
    deleteConfirmForm.setCommandListener(this);

    return deleteConfirmForm;
  }

  /**
   * Shown when a new album has no name; OK returns to the privacy form.
   */
  FormScreen buildInfoForm(String message)
  {
    infoForm = new FormScreen("", DisplayHelper.formStyle);
    infoForm.setTitle(LocaleStrings.getString(15));
    infoForm.addCommand(Commands.okCommand);

    TextLabel messageLabel = new TextLabel("", message);

    infoForm.append(messageLabel);
    infoForm.setCommandListener(this);

    return infoForm;
  }

  /**
   * openCommand and homeCommand here are handled by AppContext.
   */
  private FormScreen buildConfirmForm(String message)
  {
    confirmForm = new FormScreen("", DisplayHelper.formStyle);
    confirmForm.setTitle(LocaleStrings.getString(14));
    confirmForm.addCommand(Commands.openCommand);
    confirmForm.addCommand(Commands.homeCommand);

    TextLabel messageLabel = new TextLabel("", message);

    confirmForm.append(messageLabel);
    confirmForm.setCommandListener(this);

    return confirmForm;
  }

  private FormScreen buildOutOfSpaceForm(String message)
  {
    outOfSpaceForm = new FormScreen("", DisplayHelper.formStyle);
    outOfSpaceForm.setTitle(LocaleStrings.getString(161));
    outOfSpaceForm.addCommand(Commands.okCommand);

    TextLabel messageLabel = new TextLabel("", message);

    outOfSpaceForm.append(messageLabel);
    outOfSpaceForm.setCommandListener(this);

    return outOfSpaceForm;
  }

  /**
   * albumChoice is read before the item is checked, so it must already exist even when the privacy
   * choice changes. The code counts unchecked albums, and when all are unchecked, including an
   * empty list where 0 equals 0, it switches to the selection commands. Otherwise it switches to
   * the browse commands.
   */
  public void itemChanged(Item choice)
  {
    int itemcount = 0;
    int choiceCount = albumChoice.size();

    if (choice == albumChoice)
    {
      boolean flags[] = new boolean[choiceCount];
      albumChoice.getSelectedFlags(flags);

      for (int i = 0; i < choiceCount; i++)
      {
        if (!flags[i])
        {
          itemcount++;
        }
      }

      if (itemcount == choiceCount)
      {
        showSelectionCommands();
      }
      else
      {
        showBrowseCommands();
      }
    }

    if (choice == privacyChoice)
    {
      boolean flags[] = new boolean[2];
      privacyChoice.getSelectedFlags(flags);

      // Both flags are checked in turn, so if both were ever set, "Public" would win.
      if (flags[0])
      {
        privacy = "Private";
      }

      if (flags[1])
      {
        privacy = "Public";
      }
    }
  }

  /**
   * OK and Cancel on this form are handled by AppContext: OK sends the request and restarts the
   * upload, and Cancel returns to state 0.
   */
  private FormScreen buildUpgradeForm(String message)
  {
    upgradeForm = new FormScreen("", DisplayHelper.formStyle);
    upgradeForm.setTitle(LocaleStrings.getString(134));
    upgradeForm.addCommand(Commands.okCommand);
    upgradeForm.addCommand(Commands.cancelCommand);

    TextLabel messageLabel = new TextLabel("", message);

    upgradeForm.append(messageLabel);
    upgradeForm.setCommandListener(this);

    return upgradeForm;
  }
}
