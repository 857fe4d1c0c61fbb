/*
 * Walks the main menu's About, Terms, Account info and Exit entries on a freshly started phone,
 * returning to the main menu after each and checking titles, shown texts, the URL handed to the
 * platform and that Yes ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
	@Test
	public void aboutTermsAccountInfoAndExit() throws Exception {
		Phone.startToMainMenu();
		Phone.press("About");
		Phone.waitFor("Version");
		assertEquals("About", Phone.title());
		Phone.press("OK");
		Phone.waitFor("Main menu");

		Phone.press("Terms");
		Phone.waitFor("Select View to read the terms");
		// English was chosen at start, so the expected URL is the JAD's terms_url followed by
		// "en&page=terms".
		String page = EmulatorStart.jadAttribute(System.getProperty("jad"), "terms_url") + "en&page=terms";
		assertEquals(Arrays.asList(page), Phone.platformRequests(() -> {
			Phone.press("View");
			// Keeps System.out captured long enough for the request to be logged.
			Phone.pause(500);
		}));
		Phone.press("OK");
		Phone.waitFor("Main menu");

		Phone.press("Account info");
		// Two texts means the title plus the account line, so index 1 below is that line.
		Phone.waitUntil(() -> "Account info".equals(Phone.title()) && Phone.texts().size() == 2);
		assertEquals("Account: free (unpaid). Photos: 0 in 1 albums. Storage: 0 KB of 51200 KB.", Phone.texts().get(1));
		Phone.press("OK");
		Phone.waitFor("Main menu");

		Phone.press("Exit");
		Phone.waitFor("No uploads are pending. Exit now?");
		assertEquals(Arrays.asList("Yes", "No"), Phone.commands());
		Phone.press("Yes");
		Phone.waitUntil(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("OnlineAlbum"));
	}
}
