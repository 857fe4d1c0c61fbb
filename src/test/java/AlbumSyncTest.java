/*
 * Replaces the server's root handler so /sync requests are captured with their body and
 * x-client-timestamp header, while every other path still reaches ServiceStandIn.handle so photo
 * uploads keep working. Each sync waits on a queue for the reply the test puts there, which lets
 * the test check one request before answering the next. The first reply adds two albums with
 * timestamp 1234. The second sync must send that timestamp back, and its reply removes Work.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Album sync parsing: the server's reply creates and deletes albums on the phone, which acknowledges them with the server's timestamp; a deleted album is no longer preselected. */
public class AlbumSyncTest {
	@Test
	public void replyAlbumsAreStoredAcknowledgedAndDeleted() throws Exception {
		Phone.photo("a.jpg", true);
		Phone.photo("b.jpg", true);
		Phone.startToMainMenu();
		List<String> requests = new CopyOnWriteArrayList<>(), timestamps = new CopyOnWriteArrayList<>();
		LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
		ServiceStandIn.server.removeContext("/");
		// Only the /sync path is captured; uploads and other calls fall through to the normal
		// handler.
		ServiceStandIn.server.createContext("/", ex -> {
			if (!ex.getRequestURI().getPath().equals("/sync")) {
				ServiceStandIn.handle(ex);
				return;
			}
			requests.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			timestamps.add(ex.getRequestHeaders().getFirst("x-client-timestamp"));
			try {
				// take blocks until the test queues a reply, so a sync the test has not prepared
				// for stays waiting; an interrupt fails the test.
				ServiceStandIn.reply(ex, "text/xml", replies.take());
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ex.close();
		});
		// The reply is queued before the sync starts, so take returns at once; "Tom &amp; Jerry"
		// must appear unescaped as "Tom & Jerry" on the phone.
		replies.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?><blog><album><action>2</action><id>41</id><tempid>41</tempid>"
				+ "<name>Tom &amp; Jerry</name><status>Public</status><imgcount>3</imgcount></album><album><action>2</action>"
				+ "<id>42</id><tempid>42</tempid><name>Work</name><status>Private</status><imgcount>0</imgcount></album>"
				+ "<album_timestamp>1234</album_timestamp></blog>");
		Phone.choose("Upload photos");
		Phone.waitUntil(() -> Phone.commands().contains("Mark"));
		Phone.press("Mark");
		Phone.waitUntil(() -> Phone.commands().contains("Upload to albums"));
		Phone.press("Upload to albums");
		Phone.waitUntil(() -> Phone.shows("Choose albums") && Phone.shows("Tom & Jerry") && Phone.shows("Work"));
		// A phone that has not synced yet sends "0" as its timestamp.
		assertEquals("0", timestamps.get(0));
		// the photo goes to Work too, which the next album list preselects while it exists
		Phone.choose("Work");
		Phone.press("Upload");
		Phone.waitUntil(() -> ServiceStandIn.photos("Work").size() == 1 && Phone.commands().contains("Mark all"));
		Phone.press("Mark all");
		Phone.waitUntil(() -> Phone.commands().contains("Upload to albums"));
		Phone.press("Upload to albums");
		Phone.waitUntil(() -> Phone.shows("Choose albums") && Phone.shows("Work"));
		// Work stays marked from the previous upload, Inbox keeps its default mark, and Tom &
		// Jerry and Public Inbox stay unmarked.
		assertEquals("Tom & Jerry- Work+ Inbox+ Public Inbox-", ChoiceListTest.selection());

		Phone.press("Synchronise");
		Phone.waitUntil(() -> requests.size() == 2);
		// The phone echoes the album_timestamp of the last reply it read.
		assertEquals("1234", timestamps.get(1));
		// The id the phone reports for Work is captured, so the delete reply below can name that
		// same album.
		Matcher work = Pattern.compile("<album><action>8</action><id>(\\d+)</id><tempid>42</tempid><name>Work</name>").matcher(requests.get(1));
		assertTrue(requests.get(1), work.find());
		// Tom & Jerry goes back to the server with its ampersand escaped again.
		assertTrue(requests.get(1), requests.get(1).contains("<tempid>41</tempid><name>Tom &amp; Jerry</name><status>Public</status><imgcount>3</imgcount>"));
		replies.add("<blog><album><action>4</action><id>" + work.group(1) + "</id><tempid>42</tempid><name>Work</name>"
				+ "<status>Private</status><imgcount>0</imgcount></album><album_timestamp>1300</album_timestamp></blog>");
		Phone.waitUntil(() -> Phone.shows("Choose albums") && !Phone.shows("Work"));
		assertTrue(Phone.describe(), Phone.shows("Tom & Jerry"));
		// Work is gone: nothing stands in for it
		assertEquals("Tom & Jerry- Inbox+ Public Inbox-", ChoiceListTest.selection());
		// nor does the default albums list of Settings
		Phone.press("Exit");
		// Two Exits lead from the album list back through the gallery to the main menu.
		Phone.waitUntil(() -> Phone.commands().contains("Mark"));
		Phone.press("Exit");
		SettingsTest.settings("Default albums");
		Phone.waitFor("Tom & Jerry");
		assertEquals("Tom & Jerry- Inbox+ Public Inbox-", ChoiceListTest.selection());
	}
}
