/*
 * Marks c.jpg by choosing it, then checks that answering No to the delete prompt keeps the file
 * and Continue removes both the file and its card. Next it uploads b.jpg to Inbox and deletes sent
 * photos. Finally it checks that only a.jpg is left on the card.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Marked photos, then sent photos, are deleted from the memory card after confirmation. */
public class DeleteTest {
	@Test
	public void markedThenSentPhotosAreDeletedAfterConfirmation() throws Exception {
		File a = Phone.photo("a.jpg", true), b = Phone.photo("b.jpg", true), c = Phone.photo("c.jpg", true);
		Phone.startToMainMenu();
		Phone.choose("Upload photos");
		Phone.waitUntil(() -> Phone.commands().contains("Mark"));
		// Choosing a photo in the gallery marks it, which offers Delete marked.
		Phone.choose("c.jpg");
		Phone.waitUntil(() -> Phone.commands().contains("Delete marked"));
		Phone.press("Delete marked");
		Phone.waitFor("Delete all marked photos from the phone?");
		Phone.press("No");
		Phone.waitUntil(() -> Phone.commands().contains("Delete marked"));
		assertTrue(c.exists());
		Phone.press("Delete marked");
		Phone.waitFor("Delete all marked photos from the phone?");
		Phone.press("Continue");
		// The wait covers three things: the file is gone, the gallery is back and the card is no
		// longer shown.
		Phone.waitUntil(() -> !c.exists() && Phone.commands().contains("Mark") && !Phone.shows("c.jpg"));
		assertTrue(a.exists() && b.exists());

		Phone.choose("b.jpg");
		Phone.waitUntil(() -> Phone.commands().contains("Upload"));
		Phone.press("Upload");
		Phone.waitUntil(() -> ServiceStandIn.photos("Inbox").size() == 1 && Phone.commands().contains("Mark all"));
		Phone.press("Delete sent");
		Phone.waitFor("Delete all sent photos from the phone?");
		Phone.press("Yes");
		Phone.waitUntil(() -> !b.exists() && !Phone.shows("b.jpg") && Phone.shows("a.jpg"));
		assertTrue(a.exists());
		// The folder listing proves that nothing besides a.jpg remains, not only that the deleted
		// files are gone.
		assertEquals(Arrays.asList("a.jpg"), Arrays.asList(Phone.photoFolder().list()));
	}
}
