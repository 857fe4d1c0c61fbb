import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** The server's answers to an upload, one after another on one phone. */
public class ServerAnswersTest {
	static final int PORT = Integer.getInteger("server.port");

	static void upload() {
		Phone.waitUntil(() -> Phone.commands().contains("Upload"));
		Phone.press("Upload");
	}

	@Test
	public void theAppHandlesEachAnswerOfTheServer() throws Exception {
		Phone.photo("a.jpg", true);
		Phone.photo("b.jpg", true);
		Phone.startToMainMenu();
		Phone.choose("Upload photos");
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.key(Phone.FIRE); // marks the first photo only

		// out of space: the server's text in the user's language; OK goes back to the gallery
		ServiceStandIn.setQuota(0);
		upload();
		Phone.waitFor("Your storage is full");
		assertEquals("Out of space", Phone.title());
		Phone.press("OK");
		ServiceStandIn.setQuota(1 << 20);

		// upgrade offer: Accept asks billing, which answers unpaid, so the upload meets the offer again
		ServiceStandIn.setFreePhotoLimit(0);
		upload();
		Phone.waitFor("Upgrade to store more?");
		Displayable offer = Phone.screen();
		Phone.press("OK");
		Phone.waitUntil(() -> Phone.screen() != offer && Phone.shows("Upgrade to store more?"));
		assertFalse(ServiceStandIn.isAccountPaid());
		// billing's answer without a content length is read as well, and the upload meets the offer again
		ServiceStandIn.server.createContext("/upload", ex -> {
			if (!ex.getRequestHeaders().containsKey("X-newbay-sub-accept")) {
				ServiceStandIn.handle(ex);
				return;
			}
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write((ServiceStandIn.PREFIX + "Sub : -1\nPostcard : 0").getBytes());
			ex.close();
		});
		Displayable chunked = Phone.screen();
		Phone.press("OK");
		Phone.waitUntil(() -> Phone.screen() != chunked && Phone.shows("Upgrade to store more?"));
		ServiceStandIn.server.removeContext("/upload");
		ServiceStandIn.setFreePhotoLimit(-1);

		// user unknown (the service forgot the phone): back to the terms, whose Accept registers again
		ServiceStandIn.stop();
		ServiceStandIn.start(PORT);
		Phone.press("OK");
		Phone.waitFor("You are not registered with the service.");
		assertTrue(Phone.commands().contains("Accept"));
		Phone.press("Accept");
		Phone.waitFor("Main menu");
		assertTrue(ServiceStandIn.registeredCallers().contains("127.0.0.1"));

		// connection failure: Retry, Exit and Reset (labelled OK); Reset drops the upload and shows the menu
		ServiceStandIn.stop();
		Phone.choose("Upload photos");
		Phone.waitFor("Could not connect to the server.");
		assertEquals(Arrays.asList("Retry", "OK", "Exit"), Phone.commands());
		Phone.press("OK");
		Phone.waitFor("Main menu");
		Phone.choose("Upload photos");
		upload();
		Phone.waitFor("Could not connect to the server.");
		// a reply without the resume offset is asked again under a new document id, three times in all
		ServiceStandIn.start(PORT);
		ServiceStandIn.register("127.0.0.1");
		Set<String> documents = new HashSet<>();
		ServiceStandIn.server.createContext("/upload", ex -> {
			documents.add(ex.getRequestHeaders().getFirst("X-Document-id"));
			ServiceStandIn.reply(ex, "text/plain", ServiceStandIn.PREFIX + "Sub : 1\n");
			ex.close();
		});
		Displayable failure = Phone.screen();
		Phone.press("Retry");
		Phone.waitUntil(() -> Phone.screen() != failure && Phone.shows("Could not connect to the server."));
		assertEquals(3, documents.size());
		// Retry sends it once the server answers as it should
		ServiceStandIn.server.removeContext("/upload");
		Phone.press("Retry");
		Phone.waitUntil(() -> ServiceStandIn.photos("Inbox").size() == 1);

		// subscription failure (the server refuses the caller: HTTP 401): a form whose Exit ends the app
		ServiceStandIn.server.createContext("/upload", ex -> {
			ex.sendResponseHeaders(401, -1);
			ex.close();
		});
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.press("Mark all");
		upload();
		Phone.waitFor("Your subscription could not be verified.");
		assertEquals("Subscription failed", Phone.title());
		Phone.press("Exit");
		Phone.waitUntil(() -> "Launcher".equals(Phone.title())); // the emulator's list of MIDlets
	}
}
