/**
 * Builds the photo galleries a controller shows: the upload gallery and the postcard photo selector.
 */
public class AlbumViewFactory {

	public static MediaGalleryScreen2 createAlbumView(ActionHost host) {
		return new MediaGalleryScreen(host);
	}

	public static MediaGalleryScreen2 createSelector(ActionHost wizard) {
		return new PostcardBrowserScreen(wizard);
	}
}
