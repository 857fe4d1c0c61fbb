/**
 * Shows a progress form on the online album with two localized strings, then starts a second
 * thread that sets the controller's state to 0.
 */
public final class ResetThread extends Thread {

	  private final AppContext owner;

	  public ResetThread(AppContext context) {
	      this.owner = context;
	  }

	  public void run() {
	      OnlineAlbum album = AppContext.getController(this.owner).getOnlineAlbum();
	      album.showProgressForm(LocaleStrings.getString(89), LocaleStrings.getString(12));
	      new Thread() {
	          public void run() {
	              AppContext.getController(owner).setState(0);
	          }
	      }.start();
	  }

}
