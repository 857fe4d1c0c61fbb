/*
 * Opens the online photo album in the device browser, acting as a media control whose only working
 * action is seek(0), which refresh also calls. The URL is the album address plus the first two
 * characters of the session's language id. When the platform request succeeds the application
 * exits, and most other outcomes call setCurrentController(-1). A missing connection instead shows
 * a connection error.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

/**
 * A controller for switching over to online album (wap browser)
 */
public class ViewAlbumController implements MediaControls {

    private Logger logger;
    private OnlineAlbum album;
    private PhotoboxModel session;

    /**
     * Creates a new controller for View Album
     * @param album Main controller
     * @param session Model
     */
    public ViewAlbumController(OnlineAlbum album, PhotoboxModel session) {
        this.album = album;
        this.session = session;

        logger = Logger.getLogger("ViewAlbumController");
        logger.setLevel(LogLevel.DEFAULT);
    }

    public OnlineAlbum getOnlineAlbum() {
        return album;

    }

    public PhotoboxModel getAlbum() {
        return session;
    }

    public void refresh() {
        seek(0);
    }

    public void play() {
    }

    public void pause() {
    }

    /**
     * Only position 0 acts; any other value does nothing.
     */
    public void seek(int pos) {
        switch (pos) {
            case 0:
                // initial state: open the online album in the browser
                logger.debug("INIT_STATE");

                try {
                    String lang = session.getLanguageID();
                    String baseURL = OnlineAlbum.photoalbumUrl;

                    // For example, a language id of "en_GB" makes the URL end in "en".
                    String url = baseURL + lang.substring(0, 2);

                    // In MIDP, a true result means the application must exit before the browser
                    // can handle the request.
                    boolean browserOpened = album.platformRequest(url);
                    if (browserOpened) {
                        album.exitApp();
                    } else {
                        album.setCurrentController(-1);
                    }
                } catch (ConnectionNotFoundException cnfe) {
                    logger.error("setCurrentState(), ConnectionNotFoundException: " + cnfe);
                    album.showConnectionError();
                } catch (SecurityException se) {
                    logger.error("setCurrentState(), SecurityException: " + se);
                    album.setCurrentController(-1);
                }
                break;
        }
    }

    /**
     * Always 0, since seek keeps no position.
     */
    public int getPosition() {
        return 0;
    }

    public String getTitle() {
        return LocaleStrings.getString(133);
    }

    /**
     * Returns null if the image resource cannot be read.
     */
    public Image getCover() {
        Image img = null;
        try {
            img = Image.createImage("/viewalbum_unfocused.png");
        } catch (IOException ioe) {
            logger.error("getIcon() IOException: " + ioe);
        }
        return img;
    }
}
