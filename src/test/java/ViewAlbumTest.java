/*
 * Switches the language to German in Settings, then expects choosing Online-Album to yield only
 * the JAD's photoalbum_url with "de" appended, and the main menu to come back afterwards.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** View album hands the album page to the phone. */
public class ViewAlbumTest {
	@Test
	public void viewAlbumHandsTheAlbumPageInTheUsersLanguageToThePhone() throws Exception {
		Phone.startToMainMenu();
		Phone.press("Settings");
		Phone.choose("Language");
		Phone.choose("Deutsch");
		Phone.waitFor("Hauptmenü");
		String page = EmulatorStart.jadAttribute(System.getProperty("jad"), "photoalbum_url") + "de";
		assertEquals(Arrays.asList(page), Phone.platformRequests(() -> {
			Phone.choose("Online-Album");
			Phone.pause(1000);
		}));
		Phone.waitFor("Hauptmenü");
	}
}
