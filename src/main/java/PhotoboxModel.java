/*
 * Acts as the application's single shared model: one lazily created instance owns the settings,
 * file and contact stores, the upload queue and the current postcard, and the screens call into
 * it. Construction runs in a fixed order: postcard, image-status table, stale-entry pruning,
 * queue, thumbnail check, language, temp folder, temp-file cleanup, Inbox album. Media entries are
 * keyed by file locator and move between status codes 21 (marked), 22 (in progress), 23 (sent) and
 * -1 (reset); every change is saved and sent to observers through the inherited notifier. Album
 * sync sends the stored change log as XML, parses the server's reply into album actions, applies
 * them to the local album records, and writes reply records back into the change log for the next
 * sync.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.RecordStoreException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhotoboxModel extends Notifier {
    private Logger log;
    /**
     * Set once by getInstance; declared volatile so a thread that skips the lock still reads the
     * reference that another thread's constructor published.
     */
    private volatile static PhotoboxModel instance;
    /**
     * Used with a numeric prefix, for example "0_DO_NOT_DELETE_CONF.tmp",
     * "1_DO_NOT_DELETE_CONF.tmp"; restoreConnections and removeConnectionFiles walk these indexes
     * upward from 0 and stop at the first gap.
     */
    private final String confFileName = "_DO_NOT_DELETE_CONF.tmp";
    /**
     * Holds the image payload for the saved connection with the same numeric prefix as its conf
     * file.
     */
    private final String dataFileName = "_DO_NOT_DELETE_DATA.tmp";
    private final String cacheSuffix = ".cache";
    /**
     * Public and mutable: assignTempFolder may replace it with the user directory during
     * construction.
     */
    public static String tempFolder = "file:///c:/camera/temp/";

    private SettingsStore settingsStore;
    private FileStore fileStore;
    private ContactStore contactStore;

    private UploadQueue uploadQueue;
    /**
     * Holds connections rebuilt by restoreConnections until clearConnections hands them to the
     * queue and sets this to null.
     */
    private Vector connections;

    /**
     * Receives every setPostcard* call; createPostcard replaces it with a fresh object.
     */
    private PostcardData currentPostcard;

    /**
     * Maps a media locator string to its ImageStatus; loaded from the settings store in the
     * constructor and written back whole by storeImageStatus.
     */
    private Hashtable imageStatus;
    /**
     * One-element array holding localized string 135; loadLanguage overwrites element 0 in place
     * whenever the language changes.
     */
    private String[] uploadAlbums = new String[]{LocaleStrings.getString(135)};

    /**
     * settingsStore must exist before createPostcard, which reads the MSISDN from it; uploadQueue
     * and imageStatus must both exist before cleanUpTemporaryFiles, which checks each file against
     * them.
     */
    private PhotoboxModel() {
        log = Logger.getLogger("bp");
        log.setLevel(LogLevel.DEFAULT_LEVEL);
        settingsStore = new SettingsStore();
        fileStore = new Jsr75FileAccess();
        contactStore = new ContactManager();
        createPostcard();
        log.debug(" Finish createNewPostardEntity()");

        // removeStaleMedia runs right after loading, so entries whose file size changed since they
        // were saved are dropped before anything reads the table.
        imageStatus = settingsStore.loadImageStatus();
        removeStaleMedia();

        uploadQueue = new UploadQueue(this);
        connections = new Vector(5);

        log.debug("Finish Connection..");
        checkImageIntegrity();
        log.debug("finish checkImageIntegrity()");

        // A missing language bundle is only logged, so construction continues with whatever
        // strings LocaleStrings already holds.
        try {
            loadLanguage(getLanguageID());
        } catch (IOException ex) {
            log.error("ModelFacade() Problem loading language: " + ex.getMessage());
        }
        // The temp folder is chosen before cleanup runs, so both the application and the user
        // directory are swept either way.
        assignTempFolder();
        cleanUpTemporaryFiles(fileStore.getAppDir());
        cleanUpTemporaryFiles(fileStore.getUserDir());
        
        // Failure to create the Inbox album is logged and does not stop construction.
        try{
            addInboxAlbum();
        } catch (Exception ex) {
            log.error("ModelFacade() Exception while adding Inbox: " + ex);
        }
    }

    public static PhotoboxModel getInstance() {
        // The second check inside the lock stops a thread that waited on the lock from building a
        // second model after the first thread finished.
        if (instance == null) {
            synchronized (PhotoboxModel.class) {
                if (instance == null) {
                    instance = new PhotoboxModel();
                }
            }
        }
        return instance;
    }

    public void queueUploadTask() {
        // Hands over the current postcard object; call createPostcard afterwards to start a new
        // one without touching what was queued.
        UploadConnection request = new UploadConnection(this, currentPostcard);
        uploadQueue.enqueue(request);
    }
    /**
     * Set by addAlbum and passed into every PhotoAlbumMessage built by sendPhotoalbumEntities.
     */
    public String albumStatus;
    /**
     * Builds one upload per media entry whose status is 21 or 22 and moves each to 22 before
     * queuing, which saves the table and notifies observers per entry.
     */
    public void sendPhotoalbumEntities() {
        log.debug("1>>>>>>>>..........>>>>>>>sendPhotoalbumEntities()" + albumStatus);
        Enumeration keys = imageStatus.keys();
        String key = null;
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();

            // A key already waiting in the queue is not queued again; the queue is just restarted,
            // possibly once per such key.
            if (uploadQueue.isQueued(key)) {
                uploadQueue.restart();
            } else {
                ImageStatus entity = (ImageStatus) imageStatus.get(key);
                int status = entity.getStatus();
                if ((status == 21) || (status == 22)) {
                    setMediaStatus(key, 22);

                    PhotoAlbumMessage message = new PhotoAlbumMessage(OnlineAlbum.source, getMsisdn(),albumStatus); 
                    log.debug("2>>>>>>>>..........>>>>>>>sendPhotoalbumEntities()" + albumStatus);

                    message.setLocator(key);
                    String fileName = key.substring(key.lastIndexOf('/') + 1, key.length());
                    fileName = stripExtension(fileName) + ".JPG";
                    entity.setFileName(fileName);
                    // The entity is set as the message's listener, so the same ImageStatus object
                    // carries the file name and album list for this upload.
                    entity.setAlbumNames(uploadAlbums);
                    message.setListener(entity);

                    UploadConnection request = new UploadConnection(this, message);
                    uploadQueue.enqueue(request);
                }
            }
        }
    }

    /**
     * Rebuilds saved uploads from files 0, 1, 2, … of confFileName until readFile returns null,
     * appending each to connections; any read or parse error stops the walk and keeps what was
     * already restored.
     */
    public void restoreConnections() {
        int i = 0;
        while (true) {
            byte[] currentArr = null;
            try {
                // A SecurityException raises the permission alert and leaves currentArr null, so
                // the method returns right after.
                currentArr = fileStore.readFile(i + confFileName);
            } catch (SecurityException ex) {
                log.debug("restoreConnections(), SecurityException: " + ex);
                handlePermissionDenied();
            }

            if (currentArr == null) {
                return;
            }

            // The source is null here and is filled in by setUploadSource once the record has been
            // parsed.
            UploadConnection connection = new UploadConnection(this, null);
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;

            try {
                bais = new ByteArrayInputStream(currentArr);
                dis = new DataInputStream(bais);

                // The record layout is: UTF document id, int type, UTF display name, UTF
                // locator. It must be read in this order.
                connection.setDocumentId(dis.readUTF());

                UploadItem currentEntity = null;
                int type = dis.readInt();
                // 50 = postcard, 51 = photo album message
                if (type == 50) {
                    currentEntity = new PostcardData(OnlineAlbum.source, getMsisdn());
                } else if (type == 51) {
                    currentEntity = new PhotoAlbumMessage(OnlineAlbum.source, getMsisdn(),"");
                }
                currentEntity.setXmlFooter(dis.readUTF());
                currentEntity.setLocator(dis.readUTF());

                // The image data lives in a separate file with the same index, for example root +
                // tempDir + "0_DO_NOT_DELETE_DATA.tmp".
                String imageFile = fileStore.getRootPath() + Jsr75FileAccess.tempDir + i + dataFileName;
                log.debug("restoreConnections(), imageLocator connection=" + imageFile);
                log.debug("restoreConnections(), imageLocator entity=" + currentEntity.getLocator());

                connection.setFileId(imageFile);
                connection.setUploadSource(currentEntity);

            } catch (IOException ex) {
                log.error("restoreConnections(), IOException: " + ex);
                return;
            } catch (Exception ex) {
                log.error("restoreConnections(), Exception: " + ex);
                return;
            }

            // Only reached when the whole record parsed; the index then moves on to the next saved
            // file.
            connections.addElement(connection);
            i++;
        }
    }

    public int getConnectionCount() {
        // Returns 0 after clearConnections, which sets connections to null.
        if (connections == null) {
            return 0;
        } else {
            return connections.size();
        }
    }

    public void clearConnections() {
        // The queue takes over the restored vector itself; this model then drops its reference.
        uploadQueue.setQueue(connections);
        connections = null;
        uploadQueue.restart();
    }

    public void processQueue() {
        uploadQueue.restart();
    }

    public void stopQueue() {
        uploadQueue.stop();
    }

    public void pauseQueue() {
        uploadQueue.pause();
    }

    public void cancelQueue() {
        uploadQueue.cancel();
    }

    public void abortConnections() {
        // Empties the queue by giving it a new empty vector; the restored connections vector is
        // left as it is.
        uploadQueue.setQueue(new Vector(3));
    }

    /**
     * Deletes conf and data files in index order until a conf file reports size 0; a
     * SecurityException only ends the loop with a log entry, with no permission alert.
     */
    public void removeConnectionFiles() {
        try {
            int num = 0;
            while (true) {

                String rootPath = fileStore.getRootPath();
                log.debug("removeConnectionFiles(), writableDir()=" + rootPath);
                // Size is probed with the full path, while deleteTempFile below is given only the
                // bare name.
                String pathAndName = fileStore.getRootPath() + Jsr75FileAccess.tempDir + num + confFileName;
                int size = fileStore.sizeOf(pathAndName);
                if (size == 0) {
                    return;
                } else {
                    fileStore.deleteTempFile(num + confFileName);
                    fileStore.deleteTempFile(num + dataFileName);
                }
                num++;
            }
        } catch (SecurityException ex) {
            log.debug("removeConnectionFiles(), SecurityException: " + ex);
        }
    }

    public UploadQueue getConnectionQueue() {
        return uploadQueue;
    }

    /**
     * IOExceptions from the connection, streams or parsing propagate to the caller after the
     * finally block runs; only RecordStoreException is caught here.
     */
    public void startAlbumSync(String fromClass) throws IOException {
        log.debug(".............>>>>>>>>>>.............startAlbumSync() CALLED in ModelFacade = " + fromClass);
        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {

            connection = openHttpConnection(OnlineAlbum.albumSyncUrl);

            // Sends the timestamp stored by the previous successful processTransactions, or the
            // default from a new AlbumConfig when none is stored.
            connection.setRequestProperty("x-client-timestamp", getAlbumConfig().getTimestamp());

            StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><albumsync>");
            // Each change-log record is deserialized and appended in record order; an empty log
            // still sends an empty albumsync element.
            Vector msgArray = settingsStore.getRecords("albumChangeLog");

            int arrSize = msgArray.size();

            for (int i = 0; i < arrSize; i++) {
                byte[] currentArr = (byte[]) msgArray.elementAt(i);
                AlbumSyncMessage albumMessage = new AlbumSyncMessage();
                bais = new ByteArrayInputStream(currentArr);
                dis = new DataInputStream(bais);
                albumMessage.read(dis);

                xml.append(albumMessage.toXml());
            }
            xml.append("</albumsync>");

            log.debug("startAlbumSync() XML:\n" + xml.toString());

            out = connection.openOutputStream();
            out.write(xml.toString().getBytes("UTF-8"));

            in = connection.openInputStream();

            // Clear the change log once the server has answered; a failed sync keeps it for the next.
            settingsStore.clearRecords("albumChangeLog");


            // processTransactions runs after the log was cleared, so the reply records it adds
            // stay in the log and go out with the next sync.
            Vector transactionsMessages = parseSyncTransactions(in);

            log.debug("startAlbumSync() transactions.size()=" + transactionsMessages.size());
            log.debug(">>>>>>>>>>>>>> "+ transactionsMessages.toString());
            processTransactions(transactionsMessages);
            
            printAlbums();
            
        } catch (RecordStoreException ex) {
            log.error("startAlbumSync() Exception: " + ex);
            ex.printStackTrace();
        } finally {
            // syncFinished is set even when the sync failed, so isAlbumSyncDone only tells that an
            // attempt ended.
            syncFinished = true;
            startNotifying();
            // Observers receive the caller-supplied fromClass string as the event name with a null
            // payload.
            notifyObservers(fromClass, (Object) null);
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            out = null;

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            in = null;
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            connection = null;
            try {
                // bais and dis only refer to the streams of the last change-log record; earlier
                // ones were not kept.
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            bais = null;
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            dis = null;

        }
    }
    
    private void printAlbums() {
        Enumeration e = getAlbumMap().elements();
        while (e.hasMoreElements()) {
            Album album = (Album) e.nextElement();
            log.debug("printAlbums() ALBUM=" + album.getName());
        }
    }

    private boolean syncFinished = false;

    /**
     * Starts false and becomes true after the first startAlbumSync finishes, whether or not it
     * succeeded.
     */
    public boolean isAlbumSyncDone() {
        return syncFinished;
    }

    /**
     * Reads only the first record of "albumConfig"; with no records it returns a new AlbumConfig
     * with its default values, and a read error propagates as IOException.
     */
    private AlbumConfig getAlbumConfig() throws IOException {
        AlbumConfig ac = new AlbumConfig();
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            Vector configList = settingsStore.getRecords("albumConfig");
            if (configList.size() > 0) {
                byte[] currentArr = (byte[]) configList.elementAt(0);
                bais = new ByteArrayInputStream(currentArr);
                dis = new DataInputStream(bais);
                ac.read(dis);
            }
        } finally {
            if (dis != null) {
                dis.close();
            }
            if (bais != null) {
                bais.close();
            }
        }
        return ac;
    }

    /**
     * Expects blog elements holding album elements whose child elements carry name, id, tempid,
     * status, imgcount and action; returns the messages parsed so far if the XML is malformed.
     */
    private Vector parseSyncTransactions(InputStream xml) throws IOException {
        Vector messages = new Vector(5);

        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(xml, null);

            boolean isParsing = true;

            String currentTagName = "";
            String value = "";
            AlbumSyncMessage message = null;
            ActionRecord record = null;
            Album album = null;

            while (isParsing) {

                switch (parser.next()) {
                    case XmlPullParser.START_TAG: {
                        currentTagName = parser.getName();

                        // A blog start tag begins a new message; an album start tag begins a new
                        // action record and album, which later end tags fill in.
                        if (currentTagName.equals("blog")) {
                            message = new AlbumSyncMessage();

                        } else if (currentTagName.equals("album")) {
                            record = new ActionRecord();
                            album = new Album();
                        }

                        break;
                    }
                    case XmlPullParser.TEXT: {
                        // Only the latest text event is kept; each field end tag below reads it,
                        // so <name>Trip</name> sets the album name to "Trip".
                        value = parser.getText();
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String endTagName = parser.getName();
                        log.debug("parseSyncTransactionMessage() currentTagName=" + currentTagName);
                        log.debug("parseSyncTransactionMessage() text=" + value);

                        // A blog is added to the result only at its end tag, after all its album
                        // actions were attached.
                        if (endTagName.equals("blog")) {
                            messages.addElement(message);

                        } else if (endTagName.equals("album")) {
                            record.setBody(album);
                            message.addAction(record);

                        } else if (endTagName.equals("name")) {
                            album.setName(value);

                        } else if (endTagName.equals("id")) {
                            album.setId(value);

                        } else if (endTagName.equals("tempid")) {
                            album.setTempId(value);

                        } else if (endTagName.equals("status")) {
                            album.setStatus(value);

                        } else if (endTagName.equals("imgcount")) {
                            // imgcount and action go through Integer.parseInt; a non-numeric value
                            // throws NumberFormatException, which is not caught in this method.
                            album.setImageCount(Integer.parseInt(value));

                        } else if (endTagName.equals("action")) {
                            record.setActionCode(Integer.parseInt(value));


                        } else if (endTagName.equals("album_timestamp")) {
                            // The server timestamp is saved into albumConfig record 1 as soon as
                            // it is parsed; processTransactions later copies it into the timestamp
                            // sent with the next sync.
                            AlbumConfig ac = getAlbumConfig();
                            log.debug("parseSyncTransactionMessage() text=" + value);
                            ac.setServerTimestamp(value);
                            try {
                                settingsStore.setRecord(ac, "albumConfig", 1);
                            } catch (Exception ex) {
                                log.error("parseSyncTransactionMessage() " + ex);
                            }
                        }

                        break;
                    }
                    case XmlPullParser.END_DOCUMENT: {
                        isParsing = false;
                        break;
                    }
                }
            }
        } catch (XmlPullParserException ex1) {
            log.error("parseSyncTransactionMessage() " + ex1);
        }

        return messages;

    }

    /**
     * Applies each parsed action to the local album records, builds one reply per blog, and
     * records the server timestamp; any exception stops the remaining blogs and skips the
     * timestamp update.
     */
    private void processTransactions(Vector transactionsMessages) {
        AlbumSyncMessage reply = null;
        ActionRecord record = null;
        Vector actions;
        Album album = null;

        try {
            int length = transactionsMessages.size();
            //Do for each blog message
            for (int i = 0; i < length; i++) {
                AlbumSyncMessage message = (AlbumSyncMessage) transactionsMessages.elementAt(i);
                // Reply with the blog id received from the server
                reply = new AlbumSyncMessage();
                reply.setBlogId(message.getBlogId());

                actions = message.getActions();
                int actionSize = actions.size();
                // Execute each action record
                for (int j = 0; j < actionSize; j++) {
                    record = (ActionRecord) actions.elementAt(j);

                    int actionCode = record.getActionCode();
                    album = record.getBody();

                    // Only codes 2 and 4 are acted on; any other action code is skipped without a
                    // reply.
                    switch (actionCode) {
                        case 2:
                            try {
                                // The album takes the next record id as its local id before being
                                // stored; for example a next id of 7 gives album id "7", and
                                // delete and update later use that id as the record id.
                                int tempID = settingsStore.nextRecordId("albumElements");
                                album.setId(tempID + "");
                                storeAlbumElement(album);

                                // The same record object is sent back with code 8 to answer the
                                // server's code 2.
                                record.setActionCode(8);

                                reply.addAction(record);

                            } catch (RecordStoreException ex) {
                                log.error("processTransactions() Not able to executea single sync action: " + ex);
                            }
                            break;
                        case 4:
                        {
                            try {
                                // The album id is parsed as the record id; a non-numeric id throws
                                // NumberFormatException, which the outer catch turns into ending
                                // the whole run.
                                int ID = Integer.parseInt(album.getId());
                                settingsStore.deleteRecord("albumElements", ID);

                            } catch (RecordStoreException ex) {
                                log.error("processTransactions() Not able to executea single sync action: " + ex);
                            }
                        }
                    }
                }
                settingsStore.addRecord(reply, "albumChangeLog");
            }
            //Set the time for previous album synchronization in AlbumConfig
            AlbumConfig albumConfig = getAlbumConfig();
            // Copies the server timestamp saved during parsing, so the next startAlbumSync sends
            // it as x-client-timestamp.
            albumConfig.setTimestamp(albumConfig.getServerTimestamp());
            settingsStore.setRecord(albumConfig, "albumConfig", 1);

        } catch (Exception ex) {
            log.error("processTransaction() Exception:" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Stores the album locally right away and logs an action-2 record under blog id "Photobox" so
     * the next startAlbumSync reports it to the server.
     */
    public void addAlbum(String albumName, String status) {
        log.debug("addAlbum() called.");
        try {
            int newID = settingsStore.nextRecordId("albumElements");
            Album newAlbum = new Album(newID + "", albumName, status);
            newAlbum.setStatus(status);

            log.debug(".....................................................");
            log.debug("addAlbum() newID=" + newID);
            log.debug("addAlbum() album=" + albumName);
            log.debug("addAlbum() status=" + status);
            log.debug(".....................................................");
            log.debug(">>>>>> addAlbum() status=" + newAlbum.getStatus());
            log.debug(".....................................................");

            // Remembered for the photo album messages that sendPhotoalbumEntities builds next.
            albumStatus = status;
            storeAlbumElement(newAlbum);

            AlbumSyncMessage message = new AlbumSyncMessage();
            message.setBlogId("Photobox");

            ActionRecord record = new ActionRecord();
            record.setActionCode(2);
            record.setBody(newAlbum);
            message.addAction(record);
            settingsStore.addRecord(message, "albumChangeLog");

        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates every stored album whose name equals albumName, so duplicate names all change;
     * update failures are ignored silently.
     */
    public void setDefaultStatusForAlbumElements(String albumName, boolean status) {
        Enumeration keys = getAlbumMap().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // getAlbumMap rebuilds the table from the record store on each call, so this lookup
            // reads all album records again per key.
            Album album = (Album) getAlbumMap().get(key);
            if (!albumName.equals(album.getName())) {
                continue;
            } else {
                album.setDefault(status);
                log.debug("setDefaultStatusForAlbumElement() albumName=" + album.getName());
                try {
                    int ID = Integer.parseInt(album.getId());
                    updateAlbumElement(album, ID);
                } catch (Exception ex) {
                }
            }
        }
    }

    private int storeAlbumElement(Album albumElement) throws IOException,
            RecordStoreException {
        return settingsStore.addRecord(albumElement, "albumElements");
    }

    private void updateAlbumElement(Album albumElement, int albumID)
            throws IOException, RecordStoreException {
        settingsStore.setRecord(albumElement, "albumElements", albumID);
    }

    /* Loops through all the albums stored as byte[] in the record store,
     * converts them one by one and adds them into the Hashtable.
     * @return Table containing all stored albums keyed by their id.
     */
    public Hashtable getAlbumMap() {
        ByteArrayInputStream input = null;
        DataInputStream dataInput = null;
        Hashtable albumMessageMap = new Hashtable(10);
        Vector messages = settingsStore.getRecords("albumElements");
        int arrSize = messages.size();
        for (int i = 0; i < arrSize; i++) {
            try {
                byte[] currentArr = (byte[]) messages.elementAt(i);
                Album album = new Album();
                input = new ByteArrayInputStream(currentArr);
                dataInput = new DataInputStream(input);
                album.read(dataInput);

                String ID = album.getId();
                albumMessageMap.put(ID, album);
            } catch (IOException ex) {
                log.error("getAlbumMap() IOException: " + ex);
                ex.printStackTrace();
            } finally {
                try {
                    if (input != null) {
                        dataInput.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return albumMessageMap;
    }

    /** Gather the names of all default albums from the albumMap into an array of strings.
     * @return An array of album names.
     */
    public String[] getAlbumNames() {
        // Order follows Hashtable enumeration and is not sorted.
        Vector names = new Vector();
        Enumeration e = getAlbumMap().keys();

        while (e.hasMoreElements()) {
            Album album = (Album) getAlbumMap().get(e.nextElement());
            if (album.isDefault()) {
                names.addElement(album.getName());
            }
        }
        String[] ret = new String[names.size()];
        names.copyInto(ret);
        return ret;
    }
    
    /**
     * Creates the default Inbox album only when no album record exists, so a fresh install always
     * has one default album for getAlbumNames.
     */
    private void addInboxAlbum() throws RecordStoreException, IOException{
        Vector existingAlbums = settingsStore.getRecords("albumElements");
        if(existingAlbums.size()==0){
            Album album = new Album(settingsStore.nextRecordId("albumElements") + "", "Inbox", "");
            album.setDefault(true);
            storeAlbumElement(album);
        }
    }

    public void setUploadAlbums(String[] entries) {
        // Replaces the array itself; a later loadLanguage writes element 0 of this new array.
        uploadAlbums = entries;
    }

    public String[] getUploadAlbums() {
        return uploadAlbums;
    }

    public String userId = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean hasImage(String locator) {
        // Looks only in the thumbnail table from the settings store; it does not check that the
        // file exists.
        return settingsStore.getThumbnails().containsKey(locator);
    }

    public byte[] getImageBytes(String locator) {
        // Only valid when hasImage(locator) is true; otherwise albumImg is null.
        ImageRecord albumImg = (ImageRecord) settingsStore.getThumbnails().get(locator);
        String filePath = albumImg.getFileName();
        return fileStore.readFile(filePath);
    }

    public int[] getImageSize(String locator) {
        // Returns {width, height}; like getImageBytes it needs a locator present in the thumbnail
        // table.
        ImageRecord albumImg = (ImageRecord) settingsStore.getThumbnails().get(locator);
        int[] size = new int[2];
        size[0] = albumImg.getWidth();
        size[1] = albumImg.getHeight();
        return size;
    }

    /**
     * Drops thumbnail records whose file under root + tempDir reports size 0; any exception is
     * printed and the check ends.
     */
    private void checkImageIntegrity() {
        try {
            Enumeration en = settingsStore.getThumbnails().elements();
            while (en.hasMoreElements()) {
                ImageRecord entity = (ImageRecord) en.nextElement();
                String locator = fileStore.getRootPath() + Jsr75FileAccess.tempDir + entity.getFileName();
                log.debug("checkImageIntegrity() thumb file location=" + locator);
                log.debug("checkImageIntegrity() size=" + fileStore.sizeOf(locator));
                if (fileStore.sizeOf(locator) == 0) {
                    settingsStore.removeThumbnail(entity.getKey());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPostcardOptions(String originator, boolean frontCamera, boolean flashEnabled) {
        // The originator goes to the current postcard and the store, while the camera and flash
        // flags are only persisted.
        currentPostcard.setOriginator(originator);
        settingsStore.savePostcardOptions(originator, frontCamera, flashEnabled);
    }

    public String getMsisdn() {
        return settingsStore.getMsisdn();
    }

    public boolean isSetupComplete() {
        return settingsStore.isSetupComplete();
    }

    public String getAlbumField(String albumName) {
        // Needs a setup entry for albumName holding at least five elements; the fifth is returned.
        String[] arr = (String[]) settingsStore.getSetupData().getEntryMap().get(albumName);
        return arr[4];
    }

    public void setTermsAccepted(boolean b) throws IOException, RecordStoreException {
        settingsStore.setTermsAccepted(b);
    }

    public boolean isTermsAccepted() {
        log.debug("TnC : " + settingsStore.isTermsAccepted());
        return settingsStore.isTermsAccepted();
    }

    /**
     * Returns setup entries whose fourth element equals productId, in the order the entries
     * enumerate; an unknown id gives an empty vector.
     */
    public Vector getThemes(String productId) {
        SetupData data = settingsStore.getSetupData();

        Enumeration entries = data.getEntries().elements();
        Vector themes = new Vector(5);
        while (entries.hasMoreElements()) {
            String[] entry = (String[]) entries.nextElement();
            if (entry[3].equals(productId)) {
                themes.addElement(entry);
            }
        }
        return themes;
    }

    public void setLanguageIdentifier(String identifier) throws IOException {
        // Loading the bundle comes first, so a missing bundle throws IOException before the saved
        // settings are changed.
        loadLanguage(identifier);
        Vector languageInfo = settingsStore.getSettings();
        try {
            // Slot 3 of the settings vector holds the language; when the vector is shorter,
            // setElementAt throws and the id is appended, which lands at index 3 only when exactly
            // three elements exist.
            languageInfo.setElementAt(identifier, 3);
        } catch (Exception ex) {
            log.error("setLanguageIdentifier() Exception: " + ex);
            languageInfo.addElement(identifier);
        }

        settingsStore.saveSettings(languageInfo);
    }

    private void loadLanguage(String languageID) throws IOException {
        // The bundle is a resource named after the id, for example "en" gives "/en.loc".
        LocaleStrings.loadBundle("/" + languageID + ".loc");
        log.debug("loadLanguage() Locale.LANGUAGE=" + LocaleStrings.languageCode);
        log.debug("loadLanguage() Locale.COUNTRY=" + LocaleStrings.regionCode);
        // Commands are rebuilt after the bundle loads so their labels use the new strings.
        Commands.getInstance().initCommands();
        // The shared array is updated in place, so holders of getUploadAlbums() see the new string.
        // setUploadAlbums replaces the array instead.
        uploadAlbums[0] = LocaleStrings.getString(135);
    }

    /**
     * Returns null when the settings hold fewer than four entries; the exception is only logged.
     */
    public String getLanguageID() {
        Vector settings = settingsStore.getSettings();
        String strSettings = settings.toString();
        log.debug("settings= " + strSettings);
        String languageID = null;
        try {
            languageID = (String) settings.elementAt(3);
            log.debug("languageID= " + languageID);
        } catch (Exception ex) {
            log.error("getLanguageID() Exception: " + ex);
        }
        return languageID;
    }

    //Photobox files
    public void storeImageStatus() {
        log.debug("storeImageStatus(), _imageStatus=" + imageStatus);
        settingsStore.saveImageStatus(imageStatus);
    }

    public void savePostcardState(int controllerIndex, int position, int sourceType, boolean addressFromContacts) {
        settingsStore.savePostcardState(controllerIndex, position, sourceType, addressFromContacts);
    }

    public void createPostcard() {
        // Any postcard queued earlier keeps the object it was given; this only points the field at
        // a new one.
        currentPostcard = new PostcardData(OnlineAlbum.source, getMsisdn());
        log.debug("_currentPostcard= " + currentPostcard);
    }

    public void setPostcardData(byte[] data) {
        currentPostcard.setPayload(data);
    }

    public void setPostcardFile(String fullFileName) {
        currentPostcard.setLocator(fullFileName);
        // The size is read from the file store when the file is set, not at upload time.
        currentPostcard.setImageSize(fileStore.sizeOf(fullFileName));
    }

    public void setPostcardTheme(String themeId) {
        currentPostcard.setTheme(themeId);
    }

    public void setPostcardDetails(String title, String text, String sender) {
        currentPostcard.setCaption(title);
        currentPostcard.setMessage(text);
        currentPostcard.setFrom(sender);
    }

    public void setPostcardContact(Address to) {
        currentPostcard.setAddress(to);
    }

    public Hashtable getImageStatusMap() {
        return imageStatus;
    }

    /**
     * Returns -1 both for unknown keys and for entries reset to -1, so callers cannot tell these
     * apart.
     */
    public int getMediaStatus(String key) {
        ImageStatus entity;
        if ((entity = (ImageStatus) imageStatus.get(key)) == null) {
            return -1;
        } else {
            return entity.getStatus();
        }
    }

    /**
     * Entries in progress (22) are reset to -1 but stay in the table; addMediaLocator can mark
     * them again.
     */
    public void deletePendingRequests() {
        ImageStatus entity;
        String key;
        int status;

        log.debug("delete Pending request");
        Enumeration keys = imageStatus.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            log.debug("key = " + key);

            entity = (ImageStatus) imageStatus.get(key);
            status = entity.getStatus();
            log.debug("status = " + status);

            if (status == 22) {
                setMediaStatus(key, -1);
            }
        }
    }

    /**
     * Sent entries (23) are reset to -1, each change saved and notified separately.
     */
    public void clearUploadHistory() {
        ImageStatus entity;
        String key;
        int status;

        log.debug("clear Upload History");
        Enumeration keys = imageStatus.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            log.debug("key = " + key);

            entity = (ImageStatus) imageStatus.get(key);
            status = entity.getStatus();

            if (status == 23) {
                setMediaStatus(key, -1);
            }
        }
    }

    /**
     * true moves marked entries (21) to in progress (22); false moves in-progress entries back to
     * marked; all other statuses are left alone.
     */
    public void clearMediaStatus(boolean upActivity) {
        ImageStatus entity;
        String key;
        int status;

        log.debug("clearMediaStatus(" + upActivity + ")");
        Enumeration keys = imageStatus.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();

            entity = (ImageStatus) imageStatus.get(key);
            status = entity.getStatus();
            if (upActivity) {
                if (status == 21) {
                    log.debug("clearMediaStatus() STATUS_MARKED");
                    setMediaStatus(key, 22);
                } else {
                    continue;
                }
            } else { // down activity
                if (status == 22) {
                    log.debug("clearMediaStatus() STATUS_PROGRESS");
                    setMediaStatus(key, 21);
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * An entry is dropped when its saved size differs from the file's current size, for example an
     * entry saved at 52000 whose file now reports 48000; the table is not saved here.
     */
    public void removeStaleMedia() {
        Enumeration keys = imageStatus.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            ImageStatus entity = (ImageStatus) imageStatus.get(key);
            int oldLength = entity.getSize();
            int currLength = fileStore.sizeOf(key);
            if (oldLength != currLength) {
                imageStatus.remove(key);
            }
        }
    }

    public ImageStatus getMediaEntry(String key) {
        // Guarded because Hashtable.get throws NullPointerException on a null key.
        if (key == null) {
            return null;
        }
        return (ImageStatus) imageStatus.get(key);
    }

    /**
     * Unknown keys are ignored apart from the log line; known entries are updated, possibly
     * re-keyed by finalizeMedia, saved whole and announced as "image_status".
     */
    public void setMediaStatus(String key, int status) {
        if (!imageStatus.containsKey(key)) {
        } else {
            ImageStatus entity = (ImageStatus) imageStatus.get(key);
            entity.setStatus(status);
            finalizeMedia(entity, status);
            // Re-inserts under the entity's current locator: a sent ".../IMG_0001.tmp" whose match
            // in mediaLocators is ".../IMG_0001.jpg" ends up keyed by the ".jpg" path.
            imageStatus.put(entity.getLocator(), entity);
            storeImageStatus();
            startNotifying();
            notifyObservers("image_status", entity);
        }
        log.debug("setMediaStatus() media hashtable = " + imageStatus);
    }

    // Once a temporary file has been sent, switch its entry to the permanent media locator.
    private void finalizeMedia(ImageStatus entity, int status) {
        // checks
        if (status != 23) { // only on send
            return;
        } else if (!isTempFile(entity.getLocator())) {
            return;
        }
        // we have a candidate media locator - find the permanent version
        if (mediaLocators == null) {
            reloadMediaLocators();
        }

        // kill temp record
        imageStatus.remove(entity.getLocator());
        //.. and switch to permanent locator
        entity.setLocator(findPermanentLocator(entity.getLocator()));
    }

    public void addMediaLocator(String key) {
        // An entry whose status was reset to -1 (see deletePendingRequests) can be marked again.
        if (imageStatus.containsKey(key) && getMediaStatus(key) != -1) {
        } else {
            // New entries start marked (21) with the current file size, which removeStaleMedia
            // later compares against; the table is saved only on the next setMediaStatus or
            // storeImageStatus.
            ImageStatus entity = new ImageStatus(12);
            entity.setLocator(key);
            entity.setStatus(21);
            entity.setSize(fileStore.sizeOf(key));
            imageStatus.put(key, entity);
            startNotifying();
            notifyObservers("image_status", entity);
        }
        log.debug("addMediaLocator() media hashtable = " + imageStatus);
    }

    public void removePhotoalbumImage(String path) {
        Object object = imageStatus.get(path);
        if (object == null) {
            return;
        } else {
            imageStatus.remove(path);
            ImageStatus entity = (ImageStatus) object;
            // The entity is set to -1 after removal so observers see the entry as cleared; the
            // table is not saved here.
            entity.setStatus(-1);
            startNotifying();
            notifyObservers("image_status", entity);
            log.debug("removePhotoalbumImage(): media hashtable = " + imageStatus);
        }
    }

    public int reloadMediaLocators() {
        // Clears the cache so getMediaLocators scans all media folders again; returns the new
        // count.
        mediaLocators = null;
        getMediaLocators();
        return mediaLocators.size();
    }

    /**
     * Cache of JPEG paths from all media folders; null means not scanned yet.
     */
    public Vector mediaLocators;

    public Vector getMediaLocators() {
        if (mediaLocators == null) {
            mediaLocators = new Vector(20);
            // OnlineAlbum.mediaFolders is a comma-separated list; each folder is scanned
            // recursively into the same vector.
            String[] paths = splitCsv(OnlineAlbum.mediaFolders);
            for (int i = 0; i < paths.length; i++) {
                collectJpegFiles(paths[i], mediaLocators);
            }
        }
        return mediaLocators;
    }

    /**
     * Returns the keys whose status is any of the given codes, in Hashtable order; an empty array
     * gives an empty result.
     */
    public String[] getMediaLocatorsByStatus(int[] status) {

        Enumeration keys = imageStatus.keys();
        String key = null;
        boolean match = false;
        int statusInfo = 0;
        ImageStatus entity = null;
        Vector table = new Vector(10);

        while (keys.hasMoreElements()) {
            match = false;
            key = (String) keys.nextElement();
            statusInfo = ((ImageStatus) imageStatus.get(key)).getStatus();
            for (int i = 0; i < status.length; i++) {
                if (status[i] == statusInfo) {
                    match = true;
                    break;
                }
            }
            if (match) {
                table.addElement(key);
            }
        }
        String[] ret = new String[table.size()];
        table.copyInto(ret);
        return ret;
    }

    // file operations
    public Enumeration getDirectoryElements(String url) {
        // Returns null on a SecurityException as well as when listFiles returns null;
        // collectJpegFiles treats both as an empty folder.
        Enumeration en = null;
        try {
            en = fileStore.listFiles(url);
        } catch (SecurityException ex) {
            log.error("getDirectoryElements(), SecurityException: " + ex);
        }
        return en;
    }

    public byte[] readFile(String filePath) {
        // Returns null on a SecurityException, with no permission alert.
        byte[] data = null;
        try {
            data = fileStore.readFile(filePath);
        } catch (SecurityException ex) {
            log.error("getDirectoryElements(), SecurityException: " + ex);
        }
        return data;
    }

    public InputConnection openFileConnection(String locator) {
        return fileStore.openConnection(locator);
    }

    public byte[] getFileData(String filePath, int offset, int length) throws IOException {
        byte[] data = null;
        try {
            data = fileStore.readRange(filePath, offset, length);
        } catch (SecurityException ex) {
            log.error("getData(), SecurityException: " + ex);
        }
        return data;
    }

    public int getFileSize(String fileName) throws IOException {
        // Returns -1 when a SecurityException blocks the size query.
        int size = -1;
        try {
            size = fileStore.sizeOf(fileName);
        } catch (SecurityException ex) {
            log.error("getFileSize(), SecurityException: " + ex);
        }
        return size;
    }

    public void collectJpegFiles(String base, Vector table) {
        String imageFile = null;

        // Paths are resolved under the file store's temp path; base grows with each subfolder name
        // during recursion.
        Enumeration en = getDirectoryElements(fileStore.getTempPath() + base);
        if (en == null) {
            return;
        }

        String currentEntity = null;

        int location = 0;

        String permanentLocator = null;
        String imageName = null;
        while (en.hasMoreElements()) {
            currentEntity = (String) en.nextElement();
            if (currentEntity.endsWith("/") || !isJpeg(currentEntity)) {
                if (currentEntity.endsWith("/")) {
                    // Entries ending in "/" are folders; their names are appended to base and
                    // scanned the same way.
                    collectJpegFiles(base + currentEntity, table);
                }
                continue;
            } else if (!currentEntity.endsWith("jpg") && !currentEntity.endsWith("JPG")) {
                continue;
            }

            permanentLocator = fileStore.getTempPath() + base + currentEntity;
            imageName = currentEntity.toLowerCase();

            // Insert before the first entry whose file name sorts lower, else at the end
            for (location = 0; location < table.size(); location++) {
                // Keeps the table in descending lowercase name order: with ["b.jpg"], adding
                // "c.jpg" compares "c.jpg" > "b.jpg" and inserts at 0, giving ["c.jpg", "b.jpg"].
                imageFile = (String) table.elementAt(location);
                String fileName = imageFile.substring(imageFile.lastIndexOf('/') + 1, imageFile.length());
                if (imageName.compareTo(fileName.toLowerCase()) > 0) {
                    break;
                }
            }
            table.insertElementAt(permanentLocator, location);
        }
    }

    /**
     * Case-sensitive suffix check: "a.jpg" and "A.JPG" pass, "a.Jpg" and "a.jpeg" do not.
     */
    public boolean isJpeg(String fileName) {
        if (!fileName.endsWith("jpg") && !fileName.endsWith("JPG")) {
            return false;
        } else {
            return true;
        }
    }

    ////////////////////////////////////////////////
    // methods regarding Contact manager
    public Vector getContactNames() {
        // Returns null and raises the permission alert when contact access is denied.
        Vector ret = null;
        try {
            ret = contactStore.getContactNames();
        } catch (SecurityException ex) {
            log.error("getContactNames(), SecurityException: " + ex);
            handlePermissionDenied();
        }
        return ret;
    }

    public Address getContactInfo(String selected) {
        // Returns null on a SecurityException after raising the permission alert.
        Address ret = null;
        try {
            ret = contactStore.getContact(selected);
        } catch (SecurityException ex) {
            log.error("getContactInfo(), SecurityException: " + ex);
            handlePermissionDenied();
        }
        return ret;
    }

    public void saveContactInfo(Address contact, boolean overwriteExisting) {
        try {
            // A SecurityException only raises the permission alert, so the caller is not told that
            // the save failed.
            contactStore.saveContact(contact, overwriteExisting);
        } catch (SecurityException ex) {
            log.error("getContactInfo(), SecurityException: " + ex);
            handlePermissionDenied();
        }
    }

    //////////////////////////////////////////////
    // private methods
    private HttpConnection openHttpConnection(String url) throws IOException {
        HttpConnection connection = null;
        // The third argument asks MIDP to raise timeout exceptions on this connection.
        connection = (HttpConnection) Connector.open(url,
                Connector.READ_WRITE, true);
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("User-Agent",
                "Java Client: Profile/MIDP-2.0 Configuration/CLDC-1.1");
        connection.setRequestProperty("locale", getLanguageID());
        connection.setRequestProperty("source", OnlineAlbum.source);
        String msisdn = settingsStore.getMsisdn();
        // A missing MSISDN is sent as an empty header rather than left out.
        if (msisdn != null) {
            connection.setRequestProperty("x-client-msisdn", msisdn);
        } else {
            connection.setRequestProperty("x-client-msisdn", "");
        }

        String clientVersion = settingsStore.getSetupData().getClientVersion();
        if (clientVersion != null) {
            connection.setRequestProperty("x-client-version", clientVersion);
        } else {
            // "0.0" is sent when the setup data holds no client version.
            connection.setRequestProperty("x-client-version", "0.0");
        }


        return connection;
    }

    /**
     * Observers receive the "denied_data_alert" event with the message text as payload.
     */
    private void handlePermissionDenied() {
        startNotifying();
        notifyObservers("denied_data_alert", (Object) "Permission denied to access user data. Please exit and change your settings to allow reading and writing user data.");
    }

    private String[] splitCsv(String text) {
        int pos = 0;
        int comma = 0;
        Vector arr = new Vector(4);
        String element = null;
        StringBuffer buffer = null;
        // Each element runs from pos to the next comma, so the text must end with a comma:
        // "a/,b/," gives "a/" (pos 3) and "b/" (pos 6), then 6 < 5 fails and the loop stops.
        while (pos < text.length() - 1) {
            comma = text.indexOf(',', pos);
            element = text.substring(pos, comma);
            pos = comma + 1;
            arr.addElement(element);
        }
        String[] ret = new String[arr.size()];
        arr.copyInto(ret);
        return ret;
    }

    /**
     * Returns the first entry in mediaLocators whose name, without its last four characters,
     * equals the given one; mediaLocators must already be loaded, which finalizeMedia ensures.
     */
    public String findPermanentLocator(String locator) {
        log.debug("findPermanentLocator() _mediaLocators=" + mediaLocators);        

        // compare the file names without extension
        Enumeration en = mediaLocators.elements();
        String searchLocator = null;
        String key = null;
        String fileName;

        while (en.hasMoreElements()) {
            searchLocator = (String) en.nextElement();
            log.debug("findPermanentLocator() searchLocator=" + searchLocator);                    
            key = stripExtension(getFileName(locator));
            fileName = stripExtension(getFileName(searchLocator));
            // Case-sensitive: "IMG_0001.tmp" matches "IMG_0001.jpg" but not "img_0001.jpg".
            if (key.equals(fileName)) {
                return searchLocator;
            }
        }
        log.debug("findPermanentLocator() " + "NO PERMANENT LOCATOR FOUND!");                    
        return locator; // no permanent version: the entry keeps its own locator

    }

    private String getFileName(String fileName) {
        // With no '/' lastIndexOf returns -1, so the whole string is returned.
        int index = fileName.lastIndexOf('/');
        fileName = fileName.substring(index + 1, fileName.length());
        return fileName;
    }

    private String stripExtension(String fileName) {
        // Assumes a dot plus three-letter extension: "a.jpg" gives "a"; names shorter than four
        // characters throw StringIndexOutOfBoundsException.
        String ret = fileName.substring(0, fileName.length() - 4);
        return ret;
    }
    
    private boolean isTempFile(String name) {
        String extension = getExtension(name);
        // Case-sensitive: ".TMP" is not treated as a temp file.
        return extension.equals(".tmp");
    }

    public String getExtension(String name) {
        // The last four characters, for example ".tmp" from "x.tmp".
        String extension = name.substring(name.length() - 4, name.length());
        return extension;
    }
    
    // Moves the temp folder to the user directory when only the user directory exceeds the threshold
    private void assignTempFolder() {
        // Example: app dir 3,500,000 free and user dir 10,000,000 free moves tempFolder to the
        // user dir; if the user dir is not above 4,000,000 it stays.
        if (fileStore.getAvailableSpace(fileStore.getAppDir()) < 4000000L
                && fileStore.getAvailableSpace(fileStore.getUserDir()) > 4000000L) {
            tempFolder = fileStore.getUserDir();
            log.debug("assignTempFolder() Reset the temp folder=" + tempFolder);
        }
    }
    
    /**
     * Deletes each file in location that is neither waiting in the upload queue nor a key in
     * imageStatus; a null listing means the folder does not exist yet.
     */
    private void cleanUpTemporaryFiles(String location){
        Enumeration en = fileStore.listFiles(location);
        log.debug("cleanUpTemporaryFiles() en=" + en);
        if(en == null){
            log.debug("cleanUpTemporaryFiles() Temp folder does not exist yet.");
            return;
        }        
        String temp;
        while(en.hasMoreElements()){
            // Listing entries are bare names, so the folder path is prefixed to match queue and
            // imageStatus keys.
            temp = location + (String) en.nextElement();
            log.debug("cleanUpTemporaryFiles() temp file="+temp);
            if(uploadQueue.isQueued(temp)){
                // still waiting in the upload queue
                continue;
            }
            if(imageStatus.containsKey(temp)){
                continue;
            }
            log.debug("cleanUpTemporaryFiles() DELETE TEMPORARY FILE="+temp);
            fileStore.deleteFile(temp); 
        }
    }
}
