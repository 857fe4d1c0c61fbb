import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** An album created on the phone reaches the server on the next sync that succeeds; the server's albums come back. */
public class CreateAlbumTest {
	@Test
	public void newPublicAlbumReachesTheServerOnTheNextSync() throws Exception {
		Phone.photo("a.jpg", true);
		Phone.startToMainMenu();
		ServiceStandIn.album("Holidays", "Private");
		Phone.markFirstPhotoAndChooseAlbums();
		Phone.press("New album");
		Phone.waitFor("Album name");
		Phone.type("Trip");
		Phone.choose("Public");
		Phone.press("OK");
		Phone.waitFor("Trip");
		assertTrue(Phone.describe(), Phone.shows("Holidays"));
		assertEquals(null, ServiceStandIn.albumStatus("Trip")); // kept on the phone until the next sync

		// a sync the server fails keeps the new album for the next one
		ServiceStandIn.server.removeContext("/");
		AtomicBoolean failed = new AtomicBoolean();
		ServiceStandIn.server.createContext("/", ex -> {
			failed.set(true);
			ServiceStandIn.reply(ex, 500, "text/plain", "down");
			ex.close();
		});
		Phone.press("Synchronise");
		Phone.waitUntil(() -> failed.get() && Phone.commands().contains("Synchronise"));
		ServiceStandIn.server.removeContext("/");
		ServiceStandIn.server.createContext("/", ServiceStandIn::handle);
		Phone.press("Synchronise");
		Phone.waitUntil(() -> ServiceStandIn.albumNames().contains("Trip"));
		assertEquals("Public", ServiceStandIn.albumStatus("Trip"));
		Phone.waitFor("Choose albums");
		assertTrue(Phone.describe(), Phone.shows("Trip") && Phone.shows("Holidays"));
	}
}
