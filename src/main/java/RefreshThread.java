/**
 * Shows a message on the online album, then deletes unsent images on another thread so run returns
 * at once.
 */
public final class RefreshThread extends Thread {

	  private final PhotoAlbumController$1 owner;

	  public RefreshThread(PhotoAlbumController$1 controller) {
	      this.owner = controller;
	  }

	  public void run() {
	      PhotoAlbumController albumc = PhotoAlbumController.getOnlineAlbum(PhotoAlbumController$1.getController(owner));
	      albumc.setMessage(Texts.getString(89), Texts.getString(12));
	      new Thread() {
	          public void run() {
	              PhotoAlbumController.deleteUnsentImages(PhotoAlbumController$1.getController(owner));
	          }
	      }.start();
	  }

}
