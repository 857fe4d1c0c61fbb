/*
 * Media controller whose only real action is opening the online help page. refresh, or seek(0),
 * builds the help URL from the first two letters of the language ID and passes it to
 * album.platformRequest. The playback methods do nothing and both getters return null.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

public class HelpController implements MediaControls {
	
	private Logger log;
	private PhotoboxModel settings;
	private OnlineAlbum album;
	
	public HelpController(OnlineAlbum album, PhotoboxModel settings) {
		this.album = album;
		this.settings = settings;
		this.log = Logger.getLogger("OnlineHelpController");
		this.log.setLevel(LogLevel.DEBUG);
	}

	public OnlineAlbum getOnlineAlbum() {
		return null;
	}

	public PhotoboxModel getAlbum() {
		return null;
	}

	public void refresh() {
		seek(0);
	}

	public void play() {

	}

	public void pause() {

	}

	/**
	 * Only position 0 does anything. If no exit is needed, or a SecurityException occurs,
	 * controller -1 is selected; a missing connection shows the album's connection error instead.
	 */
	public void seek(int position) {
		switch(position) {
		case 0:
			this.log.debug("INIT_STATE");
			try {
				String languageId = this.settings.getLanguageID();
				String url = OnlineAlbum.helpUrl + languageId.substring(0,2) + "&page=help";
				boolean mustExit = this.album.platformRequest(url);
				this.log.debug("setCurrentState() mustExit=" + mustExit);
				if (mustExit) { // the platform request is only served after the MIDlet exits
					this.album.exitApp();
				} else {
					this.album.setCurrentController(-1);
				}
			} catch(ConnectionNotFoundException e) {
				this.log.error("setCurrentState(), ConnectionNotFoundException: " + e);
				this.album.showConnectionError();
			} catch(SecurityException e) {
				this.log.error("setCurrentState(), SecurityException: " + e);
				this.album.setCurrentController(-1);
			}
			break;
		}
	}

	public int getPosition() {
		return 0;
	}

	public String getTitle() {
		return LocaleStrings.getString(5);
	}

	/**
	 * Returns null when the icon cannot be loaded; the IOException is only logged.
	 */
	public Image getCover() {
		Image image = null;
		try {
			image = Image.createImage("/onlinehelp_unfocused.png");
		} catch (IOException e) {
			this.log.error("getIcon() IOException: " + e);
		}
		return image;
	}
}
