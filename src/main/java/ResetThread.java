/**
 * Shows a message on the online album, then sets the controller's state to 0 on a separate thread.
 */
public final class ResetThread extends Thread {

	  private final PhotoAlbumController$1 owner;

	  public ResetThread(PhotoAlbumController$1 context) {
	      this.owner = context;
	  }

	  public void run() {
	      PhotoAlbumController albumc = PhotoAlbumController.getOnlineAlbum(PhotoAlbumController$1.getController(this.owner));
	      albumc.setMessage(Texts.getString(89), Texts.getString(12));
	      new Thread() {
	          public void run() {
	              PhotoAlbumController$1.getController(owner).setState(0);
	          }
	      }.start();
	  }

}
