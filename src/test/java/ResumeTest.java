import org.junit.Test;

/** Exit saves the state; the next start resumes the unfinished upload. */
public class ResumeTest {
	@Test
	public void exitKeepsAnUnfinishedUploadAndTheNextStartSendsIt() throws Exception {
		Phone.photo("a.jpg", true);
		Phone.photo("b.jpg", true);
		Phone.startToMainMenu();
		Phone.choose("Upload photos");
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.key(Phone.FIRE); // marks the first photo
		// the server holds the upload back (an upgrade offer, declined): it stays unfinished
		ServiceStandIn.setFreePhotoLimit(0);
		Phone.waitUntil(() -> Phone.commands().contains("Upload"));
		Phone.press("Upload");
		Phone.waitFor("Upgrade to store more?");
		Phone.press("Cancel");
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.press("Exit");
		Phone.waitFor("Main menu");
		Phone.press("Exit");
		Phone.waitFor("1 upload is pending. Exit now?");
		Phone.press("Yes");
		ServiceStandIn.setFreePhotoLimit(-1);

		// the next start needs no language and no terms, and the next upload takes the unfinished one along
		Phone.restart();
		Phone.waitFor("Main menu");
		Phone.choose("Upload photos");
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // marks the other photo only
		Phone.waitUntil(() -> Phone.commands().contains("Upload"));
		Phone.press("Upload");
		Phone.waitUntil(() -> ServiceStandIn.photos("Inbox").size() == 2);
	}
}
