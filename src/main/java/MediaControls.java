/*
 * Declares playback control over an album: play, pause, seek and position, plus a title and cover
 * for display.
 */
import javax.microedition.lcdui.Image;

public interface MediaControls {

    OnlineAlbum getOnlineAlbum();

    PhotoboxModel getAlbum();

    void refresh();

    void play();

    void pause();

    void seek(int where);

    int getPosition();

    String getTitle();

    Image getCover();
}
