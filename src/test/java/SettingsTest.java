import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Settings: delete pending uploads, clear upload history, default albums, language. */
public class SettingsTest {
	static void settings(String entry) {
		Phone.waitFor("Main menu");
		Phone.press("Settings");
		Phone.choose(entry);
	}

	static void uploadThePhoto() {
		Phone.choose("Upload photos");
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> Phone.commands().contains("Upload"));
		Phone.press("Upload");
	}

	@Test
	public void eachSettingChangesWhatTheAppDoes() throws Exception {
		Phone.photo("a.jpg", true);
		Phone.startToMainMenu();
		ServiceStandIn.album("Holiday", "Public");
		// an upload held back by the server (an upgrade offer, declined) stays pending
		ServiceStandIn.setFreePhotoLimit(0);
		uploadThePhoto();
		Phone.waitFor("Upgrade to store more?");
		Phone.press("Cancel");
		ServiceStandIn.setFreePhotoLimit(-1);
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.press("Exit");

		settings("Delete pending uploads");
		Phone.waitFor("Delete all pending uploads?");
		Phone.press("Yes");
		Phone.waitFor("Clear upload history");
		Phone.press("Cancel");
		Phone.waitFor("Main menu");
		Phone.press("Exit");
		Phone.waitFor("No uploads are pending. Exit now?");
		Phone.press("No");

		// default albums: the list comes from the album sync; the next upload goes to the chosen one
		settings("Default albums");
		Phone.waitFor("Holiday");
		Phone.choose("Holiday");
		Phone.press("Select");
		Phone.waitFor("Clear upload history");
		Phone.press("Cancel");
		Phone.waitFor("Main menu");
		uploadThePhoto();
		Phone.waitUntil(() -> ServiceStandIn.photos("Holiday").size() == 1);

		// a sent photo can be marked and sent again only after the upload history is cleared
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.press("Exit");
		settings("Clear upload history");
		Phone.waitFor("Clear the upload history?");
		Phone.press("Yes");
		Phone.waitFor("Clear upload history");
		Phone.press("Cancel");
		Phone.waitFor("Main menu");
		uploadThePhoto();
		Phone.waitUntil(() -> ServiceStandIn.photos("Holiday").size() == 2);

		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.press("Exit");
		settings("Language");
		Phone.choose("Deutsch");
		Phone.waitFor("Fotos hochladen");
		assertEquals("Hauptmenü", Phone.title());
	}
}
