/*
 * Runs as the MIDlet that starts the photo album client, holds its configuration and handles the
 * commands of the screens it builds. The constructor copies application properties into public
 * static fields for other classes to read. startApp shows a splash, checks permissions, builds
 * four media controllers, then either asks for a language or starts the setup flow. commandAction
 * matches each Displayable and Command by identity against the cached screen fields and the shared
 * Commands fields, then switches screens through showScreen. Network and waiting steps run on new
 * threads, and the session model and uploader report back through the two onEvent methods.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * One instance exists per run. Anonymous threads reach it through OnlineAlbum.this or getInstance,
 * and it registers itself as the command listener of every screen it builds and as an observer of
 * the session.
 */
public class OnlineAlbum extends MIDlet implements CommandListener, ResultListener, ChoiceChangeListener {
    private Logger logger;
    private boolean started = false;
    /**
     * Each of these URL and path fields is set once in the constructor from the application
     * property of matching name, such as upload_url. They are public static, so any class can read
     * them without a reference to the MIDlet.
     */
    public static String uploadUrl;
    public static String termsUrl;
    public static String infoUrl;
    public static String connectionUrl;
    public static String updateUrl;
    public static String updateUrlCheck;
    public static String albumSyncUrl;
    public static String helpUrl;
    public static String photoalbumUrl;
    public static String imagePhonePath;
    public static String imageMcStandardPath;
    public static String imageMcCustomPath;
    public static String source;
    public static boolean uiPriority = false;
    /**
     * Parsed with Integer.parseInt in the constructor, so each of these size properties must be
     * present and numeric or construction throws.
     */
    public static int maximumJpegWidth;
    public static int maximumJpegHeight;
    public static int imageOffsetY;
    public static int thumbWidth;
    public static int thumbHeight;
    public static int listItems;
    public static boolean supportsThumbnail = false;
    /**
     * The constructor overwrites this with local_reg_port and adds a leading colon when the
     * property lacks one.
     */
    public static String localRegPort = ":5000";
    public static String billingRegNumber = "";
    public static String phoneManufacturer = "";
    public static String defaultManufacturer = "Sony-Ericsson";
    public static String blankValue = "";
    public static String mediaFolders;
    /**
     * Stays 10 when thumbnail_creation matches none of the four names the constructor tests; those
     * names map to 11, 12, 13 and 14 in the order they are tested.
     */
    public static int thumbnailMode = 10;
    private String deniedTitle;
    private String failedTitle;
    private String subscriptionFailedTitle;
    private String mainTitle;
    private final String copyrightText;
    private String appTitle;
    /**
     * Parallel to languageNames: row i of the language list shows languageNames[i] and stores
     * languageCodes[i], so both arrays must keep the same order and length.
     */
    public static String[] languageCodes;
    public static String[] languageNames;
    /**
     * -1 until setCurrentController runs. It then holds the last index passed in, which is also
     * the main menu row and the controllers index.
     */
    private int controllerIndex;
    /**
     * Records which variant buildDetailForm last built (9, 11, 12, 13 or 15), so commandAction can
     * tell what a command on detailForm means.
     */
    private int currentInfoKind;
    private int settingsChoice;
    /**
     * Set to 2 when the language list or album list is opened from the settings list. A language
     * cancel then returns to settings instead of exiting, and the closing cancel check in
     * commandAction skips the main menu.
     */
    private int navigationState;
    /**
     * Order matters: buildMainMenu appends one row per controller in this order, so a selected row
     * index is passed straight to setCurrentController.
     */
    private MediaControls[] controllers;
    private Display display;
    private Command acceptCommand;
    private Command declineCommand;
    private Command cancelCommand;
    private Command exitCommand;
    private Command uploadCommand;
    private Command selectItemCommand;
    private FormScreen albumForm;
    private FormScreen startForm;
    private ListScreen mainMenu;
    private ListScreen settingsList;
    private FormScreen detailForm;
    private ListScreen languageList;
    private FormScreen loadingForm;
    private AlertScreen confirmAlert;
    private FormScreen errorForm;
    private FormScreen deleteForm;
    private FormScreen clearForm;
    private ListScreen albumList;
    /**
     * pendingData holds the language section cut from the account info reply; resultText holds
     * that text after re-decoding, and detail form kind 9 displays it.
     */
    private String pendingData;
    private String resultText;
    /**
     * The screen that was current when a connection failure arrived; the retry command returns to
     * it before the queue is processed again.
     */
    private Displayable returnScreen;
    /**
     * Captured on the event thread and used by worker threads to show screens through
     * DisplayHelper.
     */
    private Display waitDisplay;
    private Command continueCommand;
    private Command retryCommand;
    private Command galleryCommand;
    private Command clearCommand;
    private Command languageHelpCommand;
    private Command resetCommand;
    /**
     * Public and final; commandAction acts on it only when it fires from the main menu.
     */
    public final Command checkUpdateCommand;
    private PhotoboxModel session;
    private MediaControls currentController;
    private FlowController flowController;
    private boolean firstRun;
    private boolean flagF;
    public static String upgradeUrlCheck;
    public static String deployVersion;
    public int unused;
    private String[] selectedAlbumNames;
    private AlertScreen subscriptionAlert;
    private Command checkCommand;
    private Command dismissCommand;
    private String redirectUrl;
    private final Command markItemCommand;
    private final Command cancelLanguageCommand;
    private final Command unmarkItemCommand;
    /**
     * Set to -1 during startup. While it holds a real index, showMainMenu opens that controller
     * instead of the menu list, and hasController reports true.
     */
    private int preselectedControllerIndex;
    /**
     * Checked by goBack and onEvent; while it is set, showing the main menu is deferred
     * through pendingBack.
     */
    public static boolean busy = false;
    private boolean pendingBack;

    /**
     * All static settings are read here, before the platform calls startApp. UI_priority,
     * supports_thumbnail, local_reg_port and thumbnail_creation are used through equals or
     * substring, so a missing one makes construction throw, just as a missing or non-numeric size
     * property does.
     */
    public OnlineAlbum() {
        this.mainTitle = LocaleStrings.getString(135);
        this.copyrightText = "\u00ef\u00bf\u00bd 2007 Acme Mobile Group " + this.getAppProperty("MIDlet-Name") + " powered by PicWave(tm).";
        this.controllerIndex = -1;
        this.settingsChoice = 0;
        this.navigationState = 0;
        this.acceptCommand = new Command(LocaleStrings.getString(39), Command.OK, 1);
        this.declineCommand = new Command(LocaleStrings.getString(33), Command.BACK, 1);
        this.cancelCommand = new Command(LocaleStrings.getString(125), Command.BACK, 1);
        this.exitCommand = new Command(LocaleStrings.getString(157), Command.SCREEN, 0);
        this.uploadCommand = new Command(LocaleStrings.getString(105), Command.ITEM, 1);
        this.selectItemCommand = new Command(LocaleStrings.getString(10), Command.ITEM, 1);
        this.pendingData = "";
        this.resultText = "";
        this.checkUpdateCommand = new Command("Check Update", Command.SCREEN, 10);
        this.firstRun = true;
        this.flagF = false;
        this.unused = 0;
        this.checkCommand = new Command(LocaleStrings.getString(128), Command.OK, 1);
        this.dismissCommand = new Command(LocaleStrings.getString(125), Command.CANCEL, 1);
        this.markItemCommand = new Command(LocaleStrings.getString(23), Command.SCREEN, 1);
        this.cancelLanguageCommand = new Command(LocaleStrings.getString(125), Command.CANCEL, 1);
        this.unmarkItemCommand = new Command(LocaleStrings.getString(95), Command.SCREEN, 1);
        this.pendingBack = false;
        this.logger = Logger.create("OnlineAlbum");
        this.logger.setLevel(LogLevel.DEBUG);
        Commands.getInstance();
        OnlineAlbum.uploadUrl = this.getAppProperty("upload_url");
        OnlineAlbum.infoUrl = this.getAppProperty("info_url");
        OnlineAlbum.connectionUrl = this.getAppProperty("connection_url");
        OnlineAlbum.termsUrl = this.getAppProperty("terms_url");
        OnlineAlbum.updateUrl = this.getAppProperty("update_url");
        OnlineAlbum.updateUrlCheck = this.getAppProperty("update_url_check");
        OnlineAlbum.albumSyncUrl = this.getAppProperty("album_sync_url");
        OnlineAlbum.helpUrl = this.getAppProperty("help_url");
        OnlineAlbum.photoalbumUrl = this.getAppProperty("photoalbum_url");
        OnlineAlbum.imagePhonePath = this.getAppProperty("image_phone_path");
        OnlineAlbum.imageMcStandardPath = this.getAppProperty("image_mc_standard_path");
        OnlineAlbum.imageMcCustomPath = this.getAppProperty("image_mc_custom_path");
        OnlineAlbum.source = this.getAppProperty("source");
        this.logger.debug("Source = " + OnlineAlbum.source);
        // Only the exact text "true" enables the flag; any other value, including "TRUE", leaves
        // it false.
        if (this.getAppProperty("UI_priority").equals("true")) {
            OnlineAlbum.uiPriority = true;
        }
        OnlineAlbum.maximumJpegWidth = Integer.parseInt(this.getAppProperty("maximum_jpeg_width"));
        OnlineAlbum.maximumJpegHeight = Integer.parseInt(this.getAppProperty("maximum_jpeg_height"));
        OnlineAlbum.imageOffsetY = Integer.parseInt(this.getAppProperty("image_offsetY"));
        OnlineAlbum.thumbWidth = Integer.parseInt(this.getAppProperty("thumb_width"));
        OnlineAlbum.thumbHeight = Integer.parseInt(this.getAppProperty("thumb_height"));
        OnlineAlbum.listItems = Integer.parseInt(this.getAppProperty("list_items"));
        if (this.getAppProperty("supports_thumbnail").equals("true")) {
            OnlineAlbum.supportsThumbnail = true;
        }
        // The property is assigned and then tested in one expression. Example: "5000" becomes
        // ":5000", while ":5000" is kept. An empty value makes substring(0, 1) throw.
        if (!(OnlineAlbum.localRegPort = this.getAppProperty("local_reg_port")).substring(0, 1).equals(":")) {
            OnlineAlbum.localRegPort = ":" + OnlineAlbum.localRegPort;
        }
        // Any value other than the four tested names leaves thumbnailMode at its initial 10.
        final String appProperty = this.getAppProperty("thumbnail_creation");
        if (appProperty.equals("jpeg_decoder")) {
            OnlineAlbum.thumbnailMode = 11;
        }
        else if (appProperty.equals("exif_thumb")) {
            OnlineAlbum.thumbnailMode = 12;
        }
        else if (appProperty.equals("samsung")) {
            OnlineAlbum.thumbnailMode = 13;
        }
        else if (appProperty.equals("moto")) {
            OnlineAlbum.thumbnailMode = 14;
        }
        // A missing billing_reg_number or phone_manufacturer becomes an empty string, so later
        // string calls on these fields do not meet null.
        OnlineAlbum.billingRegNumber = this.getAppProperty("billing_reg_number");
        if (OnlineAlbum.billingRegNumber == null) {
            OnlineAlbum.billingRegNumber = "";
        }
        if ((OnlineAlbum.phoneManufacturer = this.getAppProperty("phone_manufacturer")) == null) {
            OnlineAlbum.phoneManufacturer = "";
        }
        // These three may be null. deployVersion and upgradeUrlCheck are handed to UploadParams in
        // startUploadTask.
        OnlineAlbum.mediaFolders = this.getAppProperty("media_folders");
        OnlineAlbum.upgradeUrlCheck = this.getAppProperty("upgrade_url_check");
        OnlineAlbum.deployVersion = this.getAppProperty("deploy_version");
    }

    /**
     * DisplayHelper's static display and midlet are set first, because the splash and every later
     * screen switch go through DisplayHelper. Any exception from startup is logged and not
     * rethrown, so the platform sees a normal start.
     */
    public void startApp() throws MIDletStateChangeException {
        DisplayHelper.display = Display.getDisplay(this);
        DisplayHelper.midlet = this;
        try {
            this.beginStartup();
        }
        catch (Exception ex) {
            this.logger.error("startApp(), Exception on startup: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized, and guarded by firstRun, so a second startApp after a pause does not rebuild
     * the session, controllers or screens; such a call only reaches the final print.
     */
    private synchronized void beginStartup() {
        System.out.println("startApp");
        if (this.firstRun) {
            this.firstRun = false;
            this.display = Display.getDisplay(this);
            DisplayHelper.show(this.display, new SplashScreen());
            // setCurrent takes effect later, and showScreen shows nothing until a screen is
            // current, so the splash is given up to two seconds to appear.
            for (int i = 0; i < 100 && this.display.getCurrent() == null; ++i) {
                try {
                    Thread.sleep(20L);
                }
                catch (InterruptedException ex) {}
            }
            // Index order must match languageNames, which initCommandsAndStrings fills in the same
            // order.
            OnlineAlbum.languageCodes = new String[] { "en_UK", "de_CH", "fr_CH", "it_CH" };
            try {
                this.session = PhotoboxModel.getInstance();
            }
            catch (SecurityException ex) {
                this.initCommandsAndStrings();
                this.showPermissionError();
                return;
            }
            // Registering before the permission check lets session events reach onEvent from here
            // on.
            this.session.addObserver(this);
            this.initCommandsAndStrings();
            // MIDlet.checkPermission returns 1 only when the permission is granted; 0 (denied) and
            // -1 (unknown) both count as failure here. So every one of the five permissions must
            // be granted outright for startup to continue.
            if (checkPermission("javax.microedition.io.Connector.file.read") != 1 || checkPermission("javax.microedition.io.Connector.file.write") != 1 || checkPermission("javax.microedition.io.Connector.http") != 1 || checkPermission("javax.microedition.pim.ContactList.read") != 1 || checkPermission("javax.microedition.pim.ContactList.write") != 1) {
                this.showPermissionError();
                return;
            }
            this.preselectedControllerIndex = -1;
            // PhotoAlbumController sits at index 0, which findMediaControllerIndex and
            // showMediaController rely on to open the gallery.
            this.controllers = new MediaControls[] { new PhotoAlbumController(this, this.session), new ViewAlbumController(this, this.session), new HelpController(this, this.session), new PostcardWizard(this, this.session) };
            // An empty language ID means no language has been chosen yet. The list is shown first,
            // and the first save then leads to the kind 15 detail form and the setup flow.
            if (this.session.getLanguageID().equals("")) {
                this.showScreen(this.buildLanguageList(true));
                return;
            }
            // showSetupDialog always returns true here, so this return is always taken on first
            // start.
            if (this.showSetupDialog()) {
                return;
            }
        }
        System.out.println("END");
    }

    /**
     * Uses the first two characters of language as the tag name: for "de_CH" it returns the text
     * between "<de>" and "</de>" in text. language needs at least two characters, and both tags must
     * be present in that order, or substring throws.
     */
    public String extractTagContent(final String text, String language) {
        language = language.substring(0, 2);
        final String openTag = "<" + language + ">";
        final String closeTag = "</" + language + ">";
        final int start = text.indexOf(openTag);
        final int end = text.indexOf(closeTag);
        return text.substring(start + openTag.length(), end);
    }

    /**
     * The array literal holds exactly one FlowStateFactory, so the length test always passes and
     * the method always returns true after creating the FlowController. onEvent(Object, int,
     * Object) handles a FlowController event with code 1 by showing the main menu and starting the
     * uploader.
     */
    public boolean showSetupDialog() {
        final FlowStateFactory flowStateFactory = new FlowStateFactory(this, this.session);
        final ImageScaler[] array = { flowStateFactory };
        if (array.length > 0) {
            this.flowController = new FlowController(this, array);
            return true;
        }
        return false;
    }

    /**
     * With no active controller there is no position to save, so nothing happens. Otherwise the
     * controller index and its current position are stored in the session before the controller is
     * called.
     */
    public void pauseApp() {
        if (this.currentController == null) {
            return;
        }
        this.session.savePostcardState(this.getControllerIndex(), this.currentController.getPosition(), 0, false);
        this.currentController.play();
    }

    /**
     * The save block runs only when unconditional is true and a session exists. exitApp calls this
     * with false after doing its own saving, so that path skips the block. notifyDestroyed runs
     * even if saving throws.
     */
    public void destroyApp(final boolean unconditional) {
        try {
            if (this.session != null && unconditional) {
                this.logger.debug("destroyApp(), save current state.");
                this.session.stopQueue();
                this.session.storeImageStatus();
                this.session.setTermsAccepted(true);
                this.session.removeConnectionFiles();
                this.session.clearMediaStatus(false);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.notifyDestroyed();
    }

    /**
     * Builds a new list on every call and stores it in albumList, because commandAction recognises
     * the album list by comparing against that field.
     */
    public ListScreen buildAlbumList() {
        // Entry 0 is always "Public Inbox", followed by the album names in Hashtable order. After
        // reordering, "Inbox" and every name from getUploadAlbums are preselected; a name not in the
        // list selects nothing.
        this.albumList = new ListScreen(LocaleStrings.getString(78), Choice.MULTIPLE, new String[0], null, DisplayHelper.listStyle);
        final Hashtable albumMap = this.session.getAlbumMap();
        // One slot more than the album count, for the fixed first entry.
        final String[] array = new String[albumMap.size() + 1];
        array[0] = "Public Inbox";
        int count = 1;
        final String[] uploadAlbums = this.session.getUploadAlbums();
        final Enumeration<String> keys = albumMap.keys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            this.logger.debug("Album key: " + key);
            array[count] = ((Album)albumMap.get(key)).getName();
            ++count;
        }
        // orderAlbums reverses the order, so with map order A, B the list shows B, A, "Public
        // Inbox".
        final String[] orderAlbums = this.orderAlbums(array);
        for (int i = 0; i < orderAlbums.length; ++i) {
            this.albumList.insert(i, orderAlbums[i], null);
        }
        // When no entry equals "Inbox", indexOfAlbum returns 0, so whatever row 0 holds is
        // selected.
        this.albumList.setSelected(this.indexOfAlbum(orderAlbums, "Inbox"), true);
        for (int j = 0; j < uploadAlbums.length; ++j) {
            final int index = this.indexOfAlbum(orderAlbums, uploadAlbums[j]);
            // indexOfAlbum returns 0 for a name it cannot find, so this equals test is what keeps
            // row 0 from being selected for an unknown upload album.
            if (orderAlbums[index].equals(uploadAlbums[j])) {
                this.albumList.setSelected(index, true);
            }
        }
        this.albumList.addCommand(Commands.acceptCommand);
        this.albumList.addCommand(Commands.cancelCommand);
        this.albumList.setCommandListener(this);
        return this.albumList;
    }

    /**
     * Moves each entry to the front in turn, which for distinct names reverses the array. Example:
     * {A,B,C} gives {A,B,C}, then {B,A,C}, then {C,B,A}. Duplicates collapse to one copy, so
     * {A,B,A} ends as {B,A}. An empty input returns null.
     */
    public String[] orderAlbums(String[] albums) {
        String[] reordered = null;
        for (int i = 0; i < albums.length; ++i) {
            // albums is replaced after each step, so both albums[i] and the loop bound come from
            // the newest, possibly shorter, array.
            reordered = this.moveAlbumFirst(albums, albums[i]);
            albums = reordered;
        }
        return reordered;
    }

    // Returns a copy with name in front, followed by the other entries; duplicates of name are dropped.
    public String[] moveAlbumFirst(final String[] names, final String name) {
        // If name is absent, the result is one entry longer, with name added in front. Example:
        // {"a","b","a"} with name "a" counts 2 matches, keeps {"b"} and returns {"a","b"}. Entries must
        // be non-null, as each is compared with equals.
        final String[] others = new String[names.length];
        int matches = 0;
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(name)) {
                ++matches;
            }
            else {
                others[i - matches] = names[i];
            }
        }
        final String[] result = new String[others.length - matches + 1];
        if (matches >= 0) {
            int k = 0;
            result[0] = name;
            for (int j = 1; j <= others.length - matches; ++j) {
                result[j] = others[k];
                ++k;
            }
        }
        return result;
    }

    /**
     * Returns the index of the last entry equal to name, and 0 when none matches, which cannot be
     * told apart from a real match at row 0. Every entry must be non-null.
     */
    public int indexOfAlbum(final String[] array, final String name) {
        int index = 0;
        for (int i = 0; i < array.length; ++i) {
            if (array[i].equals(name)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The blocks below are separate if statements rather than one chain, so a single command can
     * fall into several of them. The closing cancel check also runs for a cancel from any screen.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        this.logger.debug("Command c =" + command.getClass() + ">>" + command.getLabel());
        this.logger.debug("Displayable d =" + displayable.getClass() + ">>" + displayable.getTitle());
        if (command == Commands.aboutCommand) {
            this.showScreen(this.buildDetailForm(11));
        }
        else if (command == Commands.settingsCommand) {
            this.showScreen(this.buildSettingsList());
        }
        else if (command == Commands.accountInfoCommand) {
            // Captured here on the event thread for the worker thread below. The work runs off the
            // event thread because showProgressForm waits until its form is current.
            this.waitDisplay = Display.getDisplay(this);
            new Thread() {
                public void run() {
                    OnlineAlbum.this.showProgressForm(LocaleStrings.getString(46), LocaleStrings.getString(123));
                    try {
                        HttpConnection httpConnection = null;
                        // The request is a POST with one custom header selecting the subscription
                        // case.
                        httpConnection = (HttpConnection)Connector.open(OnlineAlbum.infoUrl);
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setRequestProperty("X-newbay-info-case", "subscription");
                        // The reply is read up to its end, as getLength returns -1 when the server
                        // sends no content length.
                        final String string = StringUtil.read(new DataInputStream(httpConnection.openInputStream()));
                        // Keeps only the section for the current language. Example: for "de_CH"
                        // the text between the de tags. Missing tags make substring throw, which
                        // the outer catch turns into the connection error form.
                        OnlineAlbum.this.pendingData = OnlineAlbum.this.extractTagContent(string, OnlineAlbum.this.session.getLanguageID());
                        try {
                            // getBytes uses the platform default encoding, and the bytes are then
                            // read back as UTF-8. The result is what detail form kind 9 displays.
                            OnlineAlbum.this.resultText = new String(OnlineAlbum.this.pendingData.getBytes(), "UTF8");
                            System.out.println(OnlineAlbum.this.resultText);
                        }
                        catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                        DisplayHelper.show(OnlineAlbum.this.waitDisplay, OnlineAlbum.this.buildDetailForm(9));
                        httpConnection.close();
                    }
                    catch (Exception ex) {
                        OnlineAlbum.this.logger.error("send(), Exception: " + ex);
                        OnlineAlbum.this.showConnectionError();
                    }
                }
            }.start();
        }
        else if (command == Commands.termsCommand) {
            this.showScreen(this.buildDetailForm(12));
        }
        else if (command == Commands.languageCommand) {
            this.showScreen(this.buildLanguageList(true));
        }
        else if (command == Commands.backCommand) {
            this.showScreen(this.buildDetailForm(13));
        }
        else if (displayable == this.albumForm && command == Commands.playCommand) {
            this.showScreen(this.buildAlbumList());
        }
        // Reached for the album list regardless of whether a branch above already matched the
        // command.
        if (displayable == this.albumList) {
            if (command == Commands.cancelCommand) {
                this.showScreen(this.buildSettingsList());
            }
            else if (command == Commands.acceptCommand) {
                // The array is sized to the row count and then read as one selection flag per row.
                final boolean[] array = new boolean[this.albumList.size()];
                this.albumList.countSelected(array);
                this.selectedAlbumNames = this.selectedAlbumNames(array);
                // Every row's album is cleared first and the marked ones are set afterwards, so
                // unmarked albums lose their default status. With nothing marked, "Inbox" is set
                // so at least one album stays marked.
                for (int i = 0; i < this.albumList.size(); ++i) {
                    this.session.setDefaultStatusForAlbumElements(this.albumList.getLabel(i), false);
                }
                for (int j = 0; j < this.selectedAlbumNames.length; ++j) {
                    this.session.setDefaultStatusForAlbumElements(this.selectedAlbumNames[j], true);
                }
                if (this.selectedAlbumNames.length == 0) {
                    this.session.setDefaultStatusForAlbumElements("Inbox", true);
                }
                this.showScreen(this.buildSettingsList());
            }
            else if (command == Commands.markCommand) {
                // Mark and unmark toggle only the row EntryUtils reports as current.
                final int listIndex = EntryUtils.getListIndex(this.albumList);
                this.albumList.setSelected(listIndex, true);
            }
            else if (command == Commands.unmarkCommand) {
                final int listIndex = EntryUtils.getListIndex(this.albumList);
                this.albumList.setSelected(listIndex, false);
            }
        }
        if (displayable == this.deleteForm) {
            if (command == Commands.selectCommand) {
                // The queued uploads are dropped with their pending status, so none is sent later.
                this.session.cancelQueue();
                this.session.deletePendingRequests();
                this.showScreen(this.buildSettingsList());
            }
            else if (command == Commands.dismissCommand) {
                this.logger.debug(">> _fDelete CmdCollection.CMD_NO");
                this.showScreen(this.buildSettingsList());
            }
        }
        if (displayable == this.clearForm) {
            if (command == Commands.selectCommand) {
                this.session.clearUploadHistory();
                this.showScreen(this.buildSettingsList());
            }
            else if (command == Commands.dismissCommand) {
                this.logger.debug(">> _fClear CmdCollection.CMD_NO");
                this.showScreen(this.buildSettingsList());
            }
        }
        if (displayable == this.settingsList) {
            this.logger.debug(">> i am in _lsettings");
            // The action is chosen by the highlighted row before the command is looked at, so for
            // rows 0, 1 and 3 the same form opens whichever command fired. The row order follows
            // buildSettingsList: 0 delete queue, 1 clear history, 2 albums, 3 language.
            if (this.settingsList.getSelectedIndex() == 0) {
                this.settingsChoice = 0;
                this.showScreen(this.buildDeleteForm());
            }
            else if (this.settingsList.getSelectedIndex() == 1) {
                this.settingsChoice = 0;
                this.showScreen(this.buildClearForm());
            }
            else if (this.settingsList.getSelectedIndex() == 3) {
                this.logger.debug(" _lsettings I am in getSelectedIndex()==3");
                // Marks that the language list came from settings, so its cancel returns here
                // instead of exiting.
                this.navigationState = 2;
                this.showScreen(this.buildLanguageList(true));
            }
            else if (this.settingsList.getSelectedIndex() == 2) {
                if (command == Commands.cancelCommand) {
                    this.logger.debug(">> i am in _lsettings CmdCollection.CMD_CANCEL ");
                    this.showMainMenu();
                }
                else {
                    this.logger.debug(">> i am in _lsettings CmdCollection.CMD_CANCEL else");
                    this.navigationState = 2;
                    this.waitDisplay = Display.getDisplay(this);
                    // If album sync has already finished, the list is shown at once; otherwise a
                    // waiting form appears and sync starts. This runs on its own thread because
                    // showWaitingForm blocks until its form is current.
                    new Thread() {
                        public void run() {
                            // If sync is already done, the fresh album list is shown at once.
                            // Otherwise the waiting form carries a play command, which
                            // commandAction turns into the album list.
                            if (OnlineAlbum.this.session.isAlbumSyncDone()) {
                                DisplayHelper.show(OnlineAlbum.this.waitDisplay, OnlineAlbum.this.buildAlbumList());
                            }
                            else {
                                try {
                                    OnlineAlbum.this.showWaitingForm();
                                    OnlineAlbum.this.session.startAlbumSync("notification");
                                }
                                catch (IOException ex) {
                                    OnlineAlbum.this.logger.error("setCurrentState() IOException: " + ex);
                                }
                            }
                        }
                    }.start();
                }
            }
            if (command == this.selectItemCommand) {
                this.albumList.getSelectedIndex();
            }
            else if (command == Commands.cancelCommand) {
                this.showMainMenu();
            }
        }
        else if (command == this.languageHelpCommand) {
            try {
                // platformRequest returns true when the MIDlet must exit before the platform can
                // serve the request; only then is exitApp called.
                if (this.platformRequest("http://album.example/i18nhelp?lang=")) {
                    this.exitApp();
                }
            }
            catch (ConnectionNotFoundException ex) {
                this.logger.error("commandAction(), ConnectionNotFoundException: " + ex);
                this.showConnectionError();
            }
        }
        if (displayable == this.mainMenu) {
            // The main menu's select action is acceptCommand, and each row index equals a
            // controllers index.
            if (command == Commands.acceptCommand || command == ListScreen.selectCommand) {
                this.setCurrentController(this.mainMenu.getSelectedIndex());
            }
            else if (command == this.checkUpdateCommand) {
                try {
                    // Unlike the help command, this exits whatever platformRequest returns.
                    this.platformRequest("http://updates.example/client/extras_java/OnlineGallery_SE-K800i_V1.42.jad");
                    this.exitApp();
                }
                catch (ConnectionNotFoundException ex) {
                    this.logger.error("commandAction(), ConnectionNotFoundException: " + ex);
                    this.showConnectionError();
                }
            }
        }
        else if (displayable == this.loadingForm) {
            if (command == Commands.cancelCommand) {
                // Cancel on the loading form ends the MIDlet directly, without exitApp's saving.
                this.notifyDestroyed();
            }
        }
        else if (displayable == this.startForm) {
            // Any command on the start form first clears the postcard options, and only then is
            // the command itself checked.
            this.session.setPostcardOptions("", false, false);
            if (command == this.continueCommand) {
                this.goBack();
            }
            else if (command == Commands.exitCommand) {
                this.exitApp();
            }
        }
        else if (displayable == this.detailForm) {
            if (command == Commands.closeCommand) {
                // Close returns to the menu only for kinds 9, 10 and 11. For other kinds, close
                // changes nothing unless the closing cancel check below applies.
                if (this.currentInfoKind == 11 || this.currentInfoKind == 10 || this.currentInfoKind == 9) {
                    this.showMainMenu();
                }
            }
            else if (command == Commands.dismissCommand) {
                this.goBack();
            }
            else if (command == Commands.selectCommand) {
                // selectCommand is added only to the kind 13 form, where it exits the application.
                this.exitApp();
            }
            else if (command == Commands.okCommand && this.currentInfoKind == 15) {
                // After the first language choice the terms and registration flow starts.
                this.showSetupDialog();
            }
            else if (command == Commands.okCommand) {
                this.goBack();
            }
            else if (command == Commands.itemCommand) {
                final String languageId = this.session.getLanguageID();
                // The first two characters of the language ID form a query value. Example: "de_CH"
                // appends "de" and then the page parameter to termsUrl. The ID must have at least
                // two characters. A failed request is only logged.
                final String url = OnlineAlbum.termsUrl + languageId.substring(0, 2) + "&page=terms ";
                try {
                    this.platformRequest(url);
                }
                catch (ConnectionNotFoundException ex) {
                    this.logger.error("commandAction(), ConnectionNotFoundException: " + ex);
                }
            }
            else if (command == this.galleryCommand) {
                // A separate thread, so it can wait for the screen change that goBack starts.
                new Thread() {
                    public void run() {
                        OnlineAlbum.this.goBack();
                        // The cast requires the current controller to be a PhotoAlbumController.
                        // The loop polls every 20 ms with no time limit until its album view is
                        // current.
                        while (OnlineAlbum.this.display.getCurrent() != ((PhotoAlbumController)OnlineAlbum.this.currentController).getAlbumView()) {
                            try {
                                Thread.sleep(20L);
                            }
                            catch (Exception ex) {
                                OnlineAlbum.this.logger.error("Waiting for media gallery to change; Exception: " + ex);
                            }
                        }
                        OnlineAlbum.this.clearDisplay();
                    }
                }.start();
            }
            else if (command == this.clearCommand) {
                // Open connections are stopped and media status is cleared before exiting, so
                // exitApp saves the cleared state.
                this.session.abortConnections();
                this.session.clearMediaStatus(false);
                this.exitApp();
            }
        }
        else if (displayable == this.languageList) {
            this.logger.debug("I am in _lSetLanguage");
            this.logger.debug("Command c =" + command.getClass() + ">>" + command.getLabel());
            if (command == ListScreen.selectCommand || command == Commands.acceptCommand) {
                this.saveLanguageSelection();
            }
            else if (command == Commands.closeCommand) {
                this.logger.debug(" _lSetLanguage I am in CmdCollection.CMD_BACK");
                this.showMainMenu();
            }
            else if (command == this.cancelLanguageCommand) {
                this.logger.debug(" _lSetLanguage I am in CmdCollection.CMD_CANCEL");
                if (this.navigationState == 2) {
                    this.logger.debug(" _lSetLanguage I am in cancel");
                    this.showScreen(this.buildSettingsList());
                }
                else {
                    this.navigationState = 2;
                    this.exitApp();
                }
            }
        }
        else if (displayable == this.confirmAlert) {
            if (command == Commands.exitCommand) {
                this.exitApp();
            }
            else if (command == this.retryCommand) {
                // Returning to the saved screen before processQueue means any new failure event
                // replaces a screen that is already visible.
                this.showScreen(this.returnScreen);
                this.session.processQueue();
            }
            else if (command == this.continueCommand) {
                // The loading form is shown on a worker thread, which waits in 200 ms steps until
                // it is current before opening the main menu, so the menu never replaces the form
                // before it has appeared.
                new Thread() {
                    public void run() {
                        OnlineAlbum.this.buildLoadingForm();
                        while (OnlineAlbum.this.display.getCurrent() != OnlineAlbum.this.loadingForm) {
                            synchronized (this) {
                                try {
                                    this.wait(200L);
                                }
                                catch (InterruptedException ex) {}
                            }
                        }
                        // Inside the anonymous thread, this is the Thread, so getInstance supplies
                        // the MIDlet.
                        OnlineAlbum.this.getInstance().showMainMenu();
                    }
                }.start();
            }
        }
        else if (displayable == this.errorForm) {
            // The title shows which error form is up. Denied-permission forms end at once. Forms
            // titled with string 15 also clear the postcard options first. All others exit through
            // exitApp, which saves state.
            if (command == Commands.exitCommand) {
                if (this.errorForm.getTitle().equals(this.deniedTitle)) {
                    this.notifyDestroyed();
                }
                else if (this.errorForm.getTitle().equals(LocaleStrings.getString(15))) {
                    this.session.setPostcardOptions("", false, false);
                    this.notifyDestroyed();
                }
                else {
                    this.exitApp();
                }
            }
            else if (command == this.retryCommand) {
                this.showScreen(this.returnScreen);
                this.session.processQueue();
            }
            else if (command == Commands.okCommand) {
                // showSetupDialog always returns true, so the main menu call after it is never
                // reached.
                this.session.setPostcardOptions("", false, false);
                if (this.showSetupDialog()) {
                    return;
                }
                this.showMainMenu();
            }
            else if (command == this.resetCommand) {
                // Connections are aborted and media status cleared before the queue is processed
                // again. The controller is dropped without being paused, so the menu opens fresh.
                this.session.abortConnections();
                this.session.clearMediaStatus(false);
                this.session.processQueue();
                this.currentController = null;
                this.showMainMenu();
            }
        }
        else if (command == this.markItemCommand) {
            // Reached only when the source matched none of the screens tested above in this chain.
            // It then acts on albumList, whatever screen fired it.
            final int listIndex = EntryUtils.getListIndex(this.albumList);
            this.albumList.setSelected(listIndex, true);
        }
        else if (command == this.unmarkItemCommand) {
            final int listIndex = EntryUtils.getListIndex(this.albumList);
            this.albumList.setSelected(listIndex, false);
        }
        else if (command == Commands.infoCommand) {
            try {
                // redirectUrl is set by onEvent from the uploader's postcard text before the
                // subscription alert shows. Exit follows only when platformRequest does not throw.
                this.platformRequest(this.redirectUrl);
                this.exitApp();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (displayable == this.subscriptionAlert && command == Commands.dismissCommand) {
            this.goBack();
        }
        // Skipped once navigationState is 2. Otherwise a cancel from any screen ends on the main
        // menu, even after a branch above has already switched screens.
        if (command == Commands.cancelCommand && this.navigationState != 2) {
            this.logger.debug(" >>>>CmdCollection.CMD_CANCEL = ");
            this.showMainMenu();
        }
    }

    /**
     * While busy is set, the request is only recorded, not acted on.
     */
    public void goBack() {
        if (OnlineAlbum.busy) {
            this.pendingBack = true;
        }
        else {
            this.showMainMenu();
        }
    }

    private void saveLanguageSelection() {
        // Read before the update, so an empty value here identifies the first choice.
        final String languageId = this.session.getLanguageID();
        final String label = this.languageList.getLabel(this.languageList.getSelectedIndex());
        try {
            // The label of the selected row is matched against languageNames, and the code at the
            // same index is stored. A label matching no name stores nothing.
            for (int i = 0; i < OnlineAlbum.languageNames.length; ++i) {
                if (label.equals(OnlineAlbum.languageNames[i])) {
                    this.session.setLanguageIdentifier(OnlineAlbum.languageCodes[i]);
                }
            }
        }
        catch (IOException ex) {
            this.logger.error("commandAction() Exception: " + ex);
        }
        this.session.getLanguageID();
        // Cached screens and commands carry the old language's strings, so they are dropped
        // and rebuilt, on the first choice as on any later one.
        this.resetForms();
        this.initCommandsAndStrings();
        if (languageId.equals("")) {
            this.logger.debug("here to go");
            this.showScreen(this.buildDetailForm(15));
        }
        else {
            this.showMainMenu();
        }
    }

    /**
     * Handles session notifications by key string. Each error key builds a new errorForm, whose
     * title later decides how the exit command ends the application.
     */
    public void onEvent(Notifier notifier, String key, Object arg) {
        if (key.equals("provider_registered")) {
            final String originator = (String)arg;
            // The originator string from the event is stored with the current setup flag and true,
            // then a confirmation alert is shown.
            this.session.setPostcardOptions(originator, this.session.isSetupComplete(), true);
            this.showScreen(new AlertScreen("Confirmation", "You are now registered by your service provider and can access all services.", null, AlertType.CONFIRMATION, DisplayHelper.alertStyle));
        }
        else if (key.equals("alert")) {
            final String message = (String)arg;
            this.showScreen(new AlertScreen(LocaleStrings.getString(15), message, null, AlertType.ERROR, DisplayHelper.alertStyle));
        }
        else if (key.equals("connection_failure")) {
            (this.errorForm = new FormScreen(LocaleStrings.getString(15), DisplayHelper.formStyle)).appendText(LocaleStrings.getString(27));
            this.errorForm.addCommand(this.retryCommand);
            this.errorForm.addCommand(Commands.exitCommand);
            this.errorForm.addCommand(this.resetCommand);
            this.errorForm.setCommandListener(this);
            this.returnScreen = this.display.getCurrent();
            this.showScreen(this.errorForm);
        }
        else if (key.equals("subscription_failure")) {
            (this.errorForm = new FormScreen(this.subscriptionFailedTitle, DisplayHelper.formStyle)).appendText(LocaleStrings.getString(87));
            this.errorForm.addCommand(Commands.exitCommand);
            this.errorForm.setCommandListener(this);
            this.returnScreen = this.display.getCurrent();
            this.showScreen(this.errorForm);
        }
        else if (key.equals("denied_data_alert")) {
            (this.errorForm = new FormScreen(this.deniedTitle, DisplayHelper.formStyle)).appendText((String)arg);
            this.errorForm.addCommand(Commands.exitCommand);
            this.errorForm.setCommandListener(this);
            this.showScreen(this.errorForm);
        }
        else if (key.equals("denied_mm_alert")) {
            (this.errorForm = new FormScreen(this.deniedTitle, DisplayHelper.formStyle)).appendText((String)arg);
            this.errorForm.addCommand(Commands.exitCommand);
            this.errorForm.setCommandListener(this);
            this.showScreen(this.errorForm);
        }
        else if (key.equals("denied_sms")) {
            (this.errorForm = new FormScreen(LocaleStrings.getString(15), DisplayHelper.formStyle)).appendText("Application was not able to send a SMS. Please exit and change your settings to allow sending a SMS or try again later if connection signal is low.");
            this.errorForm.addCommand(Commands.exitCommand);
            this.errorForm.setCommandListener(this);
            this.showScreen(this.errorForm);
        }
    }

    /**
     * An event from a FlowController with code 1 opens the main menu and starts the uploader,
     * unless busy is set. pendingBack is set in either case.
     */
    public void onEvent(final Object o, final int n, final Object o2) {
        if (o instanceof FlowController && n == 1) {
            if (!OnlineAlbum.busy) {
                this.showMainMenu();
                this.startUploadTask();
            }
            this.pendingBack = true;
        }
        if (o instanceof PostcardUploader) {
            final PostcardUploader postcardUploader = (PostcardUploader)o;
            // On response "Sub : 2" with postcard text present, that text becomes redirectUrl and
            // the subscription alert offers to open it. The other responses tested here trigger no
            // action.
            if (postcardUploader.getFilteredResponse().equals("Sub : 2")) {
                if (postcardUploader.getPostcardText() != null) {
                    this.redirectUrl = postcardUploader.getPostcardText();
                    this.showSubscriptionAlert();
                }
            }
            else if (!postcardUploader.getFilteredResponse().equals("Sub : 1")) {
                postcardUploader.getFilteredResponse().equals("Sub : -2");
            }
        }
    }

    /**
     * Collects the label of each row whose flag is set, in row order. An empty array comes back
     * when no row is flagged.
     */
    private String[] selectedAlbumNames(final boolean[] array) {
        final Vector<String> vector = new Vector<String>(5);
        for (int i = 0; i < array.length; ++i) {
            if (array[i]) {
                vector.addElement(this.albumList.getLabel(i));
            }
        }
        if (vector.size() == 0) {
            return new String[0];
        }
        final String[] array2 = new String[vector.size()];
        vector.copyInto(array2);
        this.logger.debug("startUploadToAlbums() selectedAlbums=" + array2);
        return array2;
    }

    /**
     * Blocks, polling every 20 ms, until the waiting form is current, so it must run on a worker
     * thread. Its play command leads commandAction to show the album list.
     */
    public void showWaitingForm() {
        this.albumForm = new FormScreen(LocaleStrings.getString(53), DisplayHelper.formStyle);
        final ProgressGauge progressGauge = new ProgressGauge(LocaleStrings.getString(126), false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING, DisplayHelper.gaugeStyle);
        this.albumForm.append(progressGauge);
        this.albumForm.addCommand(Commands.playCommand);
        this.albumForm.setCommandListener(this);
        DisplayHelper.show(this.display, this.albumForm);
        while (this.display.getCurrent() != this.albumForm) {
            try {
                Thread.sleep(20L);
            }
            catch (Exception ex) {
                this.logger.error("showWaitingForm() Exception: " + ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * infoCommand opens redirectUrl and exits; dismissCommand goes back to the main menu through
     * goBack.
     */
    private void showSubscriptionAlert() {
        (this.subscriptionAlert = new AlertScreen(LocaleStrings.getString(120), DisplayHelper.formStyle)).setMessage(LocaleStrings.getString(145));
        this.subscriptionAlert.addCommand(Commands.infoCommand);
        this.subscriptionAlert.addCommand(Commands.dismissCommand);
        this.subscriptionAlert.setCommandListener(this);
        this.showScreen(this.subscriptionAlert);
    }

    /**
     * uploadParams carries the deploy_version and upgrade_url_check property values.
     */
    public void startUploadTask() {
        // The uploader runs on its own thread and reports back through onEvent.
        final UploadParams uploadParams = new UploadParams(OnlineAlbum.deployVersion, OnlineAlbum.upgradeUrlCheck);
        final PostcardUploader postcardUploader = new PostcardUploader(uploadParams);
        postcardUploader.setListener(this);
        new Thread(postcardUploader).start();
    }

    /**
     * With a preselected index, the menu list is skipped and that controller is opened directly.
     */
    public void showMainMenu() {
        if (this.preselectedControllerIndex != -1) {
            this.logger.debug("initMainController() #1 _preselectedControllerIndex=" + this.preselectedControllerIndex);
            this.setCurrentController(this.preselectedControllerIndex);
        }
        else {
            this.logger.debug("initMainController() #2");
            this.showScreen(this.buildMainMenu());
        }
    }

    /**
     * -1 shows the main menu. The same index with a live controller only seeks to that
     * controller's current position. Any other index drops the cached screens and refreshes the
     * chosen controller.
     */
    public void setCurrentController(final int index) {
        this.logger.debug("setCurrentController() controllerIndex=");
        if (index == -1) {
            this.showMainMenu();
        }
        else if (index == this.controllerIndex && this.currentController != null) {
            this.currentController.seek(this.currentController.getPosition());
        }
        else {
            this.logger.debug("setCurrentController() CANCEL. ");
            // resetForms pauses the old controller and drops cached screens before the new one is
            // refreshed. index must be a valid index into controllers.
            this.resetForms();
            this.currentController = this.controllers[index];
            this.currentController.refresh();
        }
        // Stored even for -1, so the next call with the same real index takes the refresh path.
        this.controllerIndex = index;
    }

    public int getControllerIndex() {
        return this.controllerIndex;
    }

    /**
     * Runs on a new thread, because showProgressForm waits until its form is current. State is
     * saved here, and destroyApp is then called with false, so its own save block is skipped.
     */
    public void exitApp() {
        new Thread() {
            public void run() {
                final String appProperty = OnlineAlbum.this.getAppProperty("MIDlet-Name");
                OnlineAlbum.this.showProgressForm(LocaleStrings.getString(53), LocaleStrings.getFormattedString(2, appProperty));
                try {
                    OnlineAlbum.this.session.setTermsAccepted(true);
                    if (OnlineAlbum.this.session != null) {
                        OnlineAlbum.this.session.stopQueue();
                        OnlineAlbum.this.session.setTermsAccepted(true);
                        OnlineAlbum.this.session.storeImageStatus();
                        OnlineAlbum.this.session.removeConnectionFiles();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                OnlineAlbum.this.destroyApp(false);
            }
        }.start();
    }

    /**
     * Hands null to DisplayHelper.show. The gallery command calls this only after the album view
     * has become current.
     */
    public void clearDisplay() {
        System.out.println("TARO LOG >> call the setCurrent(null)");
        DisplayHelper.show(this.display, null);
        System.out.println("TARO LOG >> after the setCurrent(null)");
    }

    /**
     * Lets anonymous Thread subclasses, in which this is the Thread, reach the MIDlet.
     */
    public OnlineAlbum getInstance() {
        return this;
    }

    /**
     * The title is string 103, the same string as deniedTitle, so exit on this form ends the
     * MIDlet directly without exitApp's saving.
     */
    public void showCameraPermissionAlert() {
        (this.errorForm = new FormScreen(LocaleStrings.getString(103), DisplayHelper.formStyle)).appendText("Permission required to access camera. Please exit and change your settings to allow accessing the camera.");
        this.errorForm.addCommand(Commands.exitCommand);
        this.errorForm.setCommandListener(this);
        this.showScreen(this.errorForm);
    }

    /**
     * Requires some screen to be current already: showScreen does nothing otherwise, and this loop
     * waits, polling every millisecond, until the new form is current. It must therefore run off
     * the event thread. emptyCommand is the form's only command.
     */
    public FormScreen showProgressForm(final String title, final String text) {
        final FormScreen formScreen = new FormScreen(title, DisplayHelper.formStyle);
        formScreen.addCommand(Commands.emptyCommand);
        final ProgressGauge progressGauge = new ProgressGauge(text, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        formScreen.append(progressGauge);
        this.showScreen(formScreen);
        while (this.display.getCurrent() != formScreen) {
            try {
                Thread.sleep(1L);
            }
            catch (Exception ex) {
                this.logger.error("showWaitingForm() Exception: " + ex);
                ex.printStackTrace();
            }
        }
        return formScreen;
    }

    public void showConfirmation(final String title, final String text, final Displayable displayable) {
        final AlertScreen alertScreen = new AlertScreen(title, text, null, AlertType.CONFIRMATION, DisplayHelper.alertStyle);
        AlertScreen.showAlert(this.display, alertScreen, displayable);
    }

    /**
     * True only while a preselected controller index is set.
     */
    public boolean hasController() {
        if (this.preselectedControllerIndex == -1) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilt whenever the language changes. commandAction matches these commands by identity, so
     * screens built before a call still hold the old Command objects and must be rebuilt, which
     * saveLanguageSelection does through resetForms.
     */
    public void initCommandsAndStrings() {
        this.continueCommand = new Command(LocaleStrings.getString(153), Command.OK, 1);
        this.retryCommand = new Command(LocaleStrings.getString(109), Command.OK, 1);
        this.galleryCommand = new Command(LocaleStrings.getString(8), Command.OK, 1);
        this.clearCommand = new Command(LocaleStrings.getString(147), Command.CANCEL, 1);
        this.languageHelpCommand = new Command(LocaleStrings.getString(143), Command.OK, 1);
        this.resetCommand = new Command(LocaleStrings.getString(128), Command.OK, 1);
        this.deniedTitle = LocaleStrings.getString(103);
        this.failedTitle = LocaleStrings.getString(52);
        this.subscriptionFailedTitle = LocaleStrings.getString(92);
        this.appTitle = LocaleStrings.getFormattedString(5, this.getAppProperty("MIDlet-Name"));
        // Same order as languageCodes in beginStartup, because saveLanguageSelection and
        // buildLanguageList pair the two arrays by index.
        OnlineAlbum.languageNames = new String[] { LocaleStrings.getString(54), LocaleStrings.getString(71), LocaleStrings.getString(35), LocaleStrings.getString(137) };
    }

    /**
     * Clears the lazily cached screens so their builders create them again with current strings
     * and commands. The settings, album, delete and clear screens are rebuilt on every call, so
     * they are not cleared here. An active controller is paused before it is released.
     */
    public void resetForms() {
        this.startForm = null;
        this.mainMenu = null;
        this.detailForm = null;
        this.languageList = null;
        this.loadingForm = null;
        this.errorForm = null;
        if (this.currentController != null) {
            this.currentController.pause();
            this.currentController = null;
        }
    }

    /**
     * The row order must match the index tests in commandAction: delete queue, clear history,
     * albums, language. No screen is cached; each call returns a new list.
     */
    public ListScreen buildSettingsList() {
        this.settingsList = new ListScreen(LocaleStrings.getString(131), Choice.IMPLICIT);
        this.settingsList.append(LocaleStrings.getString(26), (Image)null);
        this.settingsList.append(LocaleStrings.getString(74), (Image)null);
        this.settingsList.append(LocaleStrings.getString(37), (Image)null);
        this.settingsList.append(LocaleStrings.getString(72), (Image)null);
        this.settingsList.addCommand(Commands.cancelCommand);
        this.settingsList.setCommandListener(this);
        return this.settingsList;
    }

    /**
     * Built once and cached until resetForms. The list's default select command is replaced by
     * acceptCommand, so a row selection reaches commandAction as acceptCommand. Rows follow the
     * controllers array, so a row index doubles as a controller index.
     */
    private ListScreen buildMainMenu() {
        if (this.mainMenu == null) {
            this.mainMenu = new ListScreen(LocaleStrings.getString(154), Choice.IMPLICIT, DisplayHelper.listStyle);
            this.mainMenu.removeCommand(ListScreen.selectCommand);
            this.mainMenu.addCommand(Commands.acceptCommand);
            this.mainMenu.setListCommand(Commands.acceptCommand);
            this.mainMenu.addCommand(Commands.aboutCommand);
            this.mainMenu.addCommand(Commands.termsCommand);
            this.mainMenu.addCommand(Commands.settingsCommand);
            this.mainMenu.addCommand(Commands.accountInfoCommand);
            this.mainMenu.addCommand(Commands.backCommand);
            this.mainMenu.setCommandListener(this);
            for (int i = 0; i < this.controllers.length; ++i) {
                this.mainMenu.append(this.controllers[i].getTitle(), this.controllers[i].getCover());
            }
        }
        return this.mainMenu;
    }

    /**
     * selectCommand confirms and clears the upload history; dismissCommand returns to settings.
     * Both are handled in commandAction through the clearForm field.
     */
    private FormScreen buildClearForm() {
        (this.clearForm = new FormScreen("", DisplayHelper.formStyle)).setTitle(LocaleStrings.getString(74));
        this.clearForm.addCommand(Commands.selectCommand);
        this.clearForm.addCommand(Commands.dismissCommand);
        final TextLabel textLabel = new TextLabel("", LocaleStrings.getString(56));
        this.clearForm.append(textLabel);
        this.clearForm.setCommandListener(this);
        return this.clearForm;
    }

    /**
     * selectCommand confirms, cancelling the queue and its pending requests; dismissCommand
     * returns to settings.
     */
    private FormScreen buildDeleteForm() {
        (this.deleteForm = new FormScreen("", DisplayHelper.formStyle)).setTitle(LocaleStrings.getString(26));
        this.deleteForm.addCommand(Commands.selectCommand);
        this.deleteForm.addCommand(Commands.dismissCommand);
        final TextLabel textLabel = new TextLabel("", LocaleStrings.getString(99));
        this.deleteForm.append(textLabel);
        this.deleteForm.setCommandListener(this);
        return this.deleteForm;
    }

    /**
     * currentInfoKind is stored before the form is filled, so commandAction knows which variant is
     * on screen. Kind 10, or any kind not listed, yields an empty form with no commands.
     */
    private FormScreen buildDetailForm(final int currentInfoKind) {
        this.detailForm = new FormScreen("", DisplayHelper.formStyle);
        this.currentInfoKind = currentInfoKind;
        if (currentInfoKind == 12) {
            this.detailForm.setTitle(LocaleStrings.getString(11));
            this.detailForm.addCommand(Commands.okCommand);
            final TextLabel textLabel = new TextLabel("", LocaleStrings.getString(20));
            this.detailForm.append(textLabel);
            // itemCommand on the terms form opens the terms page in the browser for the current
            // language.
            this.detailForm.addCommand(Commands.itemCommand);
        }
        else if (currentInfoKind == 15) {
            this.detailForm.setTitle(LocaleStrings.getString(133));
            this.detailForm.addCommand(Commands.okCommand);
            final TextLabel textLabel = new TextLabel("", LocaleStrings.getString(70));
            this.detailForm.append(textLabel);
        }
        else if (currentInfoKind == 11) {
            this.detailForm.setTitle(LocaleStrings.getString(69));
            this.detailForm.addCommand(Commands.okCommand);
            final String string = LocaleStrings.getString(96) + " ";
            // The about text joins string 96, a fixed version label and string 124.
            final TextLabel textLabel = new TextLabel("", string + "2.15.13 (Build 1)  02-12-2008 " + LocaleStrings.getString(124));
            this.detailForm.append(textLabel);
        }
        else if (currentInfoKind == 9) {
            this.detailForm.setTitle(LocaleStrings.getString(117));
            this.detailForm.addCommand(Commands.okCommand);
            final TextLabel textLabel = new TextLabel("", this.resultText);
            this.detailForm.append(textLabel);
        }
        else if (currentInfoKind != 10 && currentInfoKind == 13) {
            this.detailForm.setTitle(LocaleStrings.getString(139));
            this.detailForm.addCommand(Commands.selectCommand);
            this.detailForm.addCommand(Commands.dismissCommand);
            // Picks the wording by queue size: 0 and 1 have their own strings, and any larger
            // count is inserted into format string 1. Example: 3 queued gives
            // getFormattedString(1, "3").
            final int count = this.session.getConnectionQueue().getQueueSize();
            if (count == 0) {
                final TextLabel textLabel = new TextLabel("", LocaleStrings.getString(61));
                this.detailForm.append(textLabel);
            }
            else if (count == 1) {
                final TextLabel textLabel = new TextLabel("", LocaleStrings.getString(51));
                this.detailForm.append(textLabel);
            }
            else {
                final String string2 = count + "";
                final TextLabel textLabel = new TextLabel("", LocaleStrings.getFormattedString(1, string2));
                this.detailForm.append(textLabel);
            }
        }
        this.detailForm.setCommandListener(this);
        return this.detailForm;
    }

    /**
     * Built once and cached until resetForms, so cancelable only matters on the call that builds
     * it. An empty language ID marks the en_UK row, and a row is marked when the stored ID
     * contains its code.
     */
    private ListScreen buildLanguageList(final boolean cancelable) {
        if (this.languageList == null) {
            String languageId = this.session.getLanguageID();
            if (languageId.equals("")) {
                languageId = "en_UK";
            }
            this.languageList = new ListScreen(LocaleStrings.getString(72), Choice.IMPLICIT, DisplayHelper.listStyle);
            for (int i = 0; i < OnlineAlbum.languageNames.length; ++i) {
                this.languageList.append(OnlineAlbum.languageNames[i], (Image)null);
                if (languageId.indexOf(OnlineAlbum.languageCodes[i]) != -1) {
                    this.languageList.setSelected(i, true);
                }
            }
            if (cancelable) {
                this.languageList.addCommand(this.cancelLanguageCommand);
            }
            this.languageList.setCommandListener(this);
        }
        return this.languageList;
    }

    /**
     * The first call adds a spacer about half the form height minus 20 (300 gives 130) and then
     * the gauge. Each later call inserts one more gauge at position 1, right after the spacer, so
     * the form gains an item per call.
     */
    private void buildLoadingForm() {
        final String s = "Loading Photography\npowered by PicWave (TM)";
        if (this.loadingForm == null) {
            final ProgressGauge progressGauge = new ProgressGauge(s, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            this.loadingForm = new FormScreen(LocaleStrings.getString(53), DisplayHelper.formStyle);
            this.loadingForm.append(new Spacer(10, this.loadingForm.getHeight() / 2 - 20));
            this.loadingForm.append(progressGauge);
            this.loadingForm.setCommandListener(this);
        }
        else {
            this.loadingForm.insert(1, new ProgressGauge(s, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
        }
        this.showScreen(this.loadingForm);
    }

    /**
     * Uses deniedTitle, so the exit command on this form ends the MIDlet directly. The message
     * joins string 2 with format string 3 filled with the MIDlet name.
     */
    private void showPermissionError() {
        (this.errorForm = new FormScreen(this.deniedTitle, DisplayHelper.formStyle)).append(new TextLabel(null, LocaleStrings.getString(2) + LocaleStrings.getFormattedString(3, this.getAppProperty("MIDlet-Name")), 0), DisplayHelper.alertStyle);
        this.errorForm.addCommand(Commands.exitCommand);
        this.errorForm.setCommandListener(this);
        this.showScreen(this.errorForm);
    }

    /**
     * Shown on any failure of the account info request and of the platform requests; its only
     * command is exit.
     */
    public void showConnectionError() {
        (this.errorForm = new FormScreen(this.failedTitle, DisplayHelper.formStyle)).appendText(LocaleStrings.getString(107));
        this.errorForm.addCommand(Commands.exitCommand);
        this.errorForm.setCommandListener(this);
        this.showScreen(this.errorForm);
    }

    /**
     * Switches only when some screen is already current. During startup that means nothing changes
     * until the splash has appeared.
     */
    public void showScreen(final Displayable displayable) {
        if (this.display.getCurrent() != null) {
            DisplayHelper.show(this.display, displayable);
        }
    }

    private int findMediaControllerIndex() {
        // Returns -1 when no PhotoAlbumController exists; setCurrentController then shows the
        // main menu.
        int n = -1;
        for (int i = 0; i < this.controllers.length; ++i) {
            if (this.controllers[i] instanceof PhotoAlbumController) {
                n = i;
                break;
            }
        }
        return n;
    }

    /**
     * With the controllers built at startup, the gallery controller is at index 0, so this opens
     * it. A -1 result shows the main menu instead.
     */
    public void showMediaController() {
        this.setCurrentController(this.findMediaControllerIndex());
    }
}
