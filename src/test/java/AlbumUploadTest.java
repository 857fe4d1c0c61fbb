import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The album sync brings the server's albums, the user chooses one and the photo goes there. */
public class AlbumUploadTest {
	@Test
	public void photoGoesToTheChosenAlbumAfterTheSync() throws Exception {
		File photo = Phone.photo("a.jpg", true);
		Phone.startToMainMenu();
		ServiceStandIn.album("Holidays", "Public");
		Phone.markFirstPhotoAndChooseAlbums();
		Phone.waitFor("Holidays");
		Phone.choose("Holidays"); // marks it; Inbox starts marked
		Phone.choose("Inbox"); // unmarks it
		Phone.press("Upload");
		Phone.waitUntil(() -> ServiceStandIn.photos("Holidays").size() == 1);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), ServiceStandIn.photos("Holidays").get(0));
		assertEquals(0, ServiceStandIn.photos("Inbox").size());
	}
}
