/**
 * Shows a progress form on the online album with two localized strings, then starts a second
 * thread that deletes unsent images through the controller.
 */
public final class RefreshThread extends Thread {

	  private final AppContext owner;

	  public RefreshThread(AppContext context) {
	      this.owner = context;
	  }

	  public void run() {
	      OnlineAlbum album = AppContext.getController(owner).getOnlineAlbum();
	      album.showProgressForm(LocaleStrings.getString(89), LocaleStrings.getString(12));
	      new Thread() {
	          public void run() {
	              AppContext.getController(owner).deleteUnsentImages();
	          }
	      }.start();
	  }

}
