import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ViewAlbumTest {
	@Test
	public void viewAlbumHandsTheAlbumPageInTheUsersLanguageToThePhone() throws Exception {
		Phone.startToMainMenu();
		String page = EmulatorStart.jadAttribute(System.getProperty("jad"), "photoalbum_url") + "en";
		assertEquals(Arrays.asList(page), Phone.platformRequests(() -> {
			Phone.choose("Online album");
			Phone.pause(1000);
		}));
		Phone.waitFor("Main menu");
	}
}
