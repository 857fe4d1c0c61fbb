/*
 * Switches the app to German, then checks that choosing Hilfe requests exactly one URL: the JAD's
 * help_url with "de&page=help" appended. The main menu must then be shown again.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Help hands the help page to the phone. */
public class HelpTest {
	@Test
	public void helpHandsTheHelpPageInTheUsersLanguageToThePhone() throws Exception {
		Phone.startToMainMenu();
		Phone.press("Settings");
		Phone.choose("Language");
		Phone.choose("Deutsch");
		Phone.waitFor("Hauptmenü");
		String page = EmulatorStart.jadAttribute(System.getProperty("jad"), "help_url") + "de&page=help";
		assertEquals(Arrays.asList(page), Phone.platformRequests(() -> {
			Phone.choose("Hilfe");
			// The pause leaves time for the request to be made before the recording ends.
			Phone.pause(1000);
		}));
		Phone.waitFor("Hauptmenü");
	}
}
