/**
 * Maps a thumbnail mode (OnlineAlbum.thumbnailMode, from thumbnail_creation) to its AlbumView:
 * 11 the JPEG decoder, 13 the thumbnails in the "thumb/" folder, any other the scaled full image.
 */
public class AlbumViewFactory2 {

    public static AlbumView createAlbumView(int mode, PhotoboxModel model) {
        AlbumView view;
        if (mode == 11) {
            view = new RemoteImageLoader();
        } else if (mode == 13) {
            view = new ThumbnailLoader2();
        } else {
            view = new ScaledImageLoader();
        }
        view.model = model;
        return view;
    }
}
