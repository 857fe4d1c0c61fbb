import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** Marked photos go to the default album (Inbox) with the progress gauge and end as sent. */
public class UploadTest {
	@Test
	public void markedPhotosReachTheInboxByteForByteAndEndAsSent() throws Exception {
		File small = Phone.photo("a.jpg", true);
		File large = Phone.photo("b.jpg", true);
		byte[] tail = new byte[70000]; // several upload chunks of 20385 bytes and a short last one
		new Random(1).nextBytes(tail);
		Files.write(large.toPath(), tail, StandardOpenOption.APPEND);
		Phone.startToMainMenu();
		Phone.choose("Upload photos");
		Phone.waitUntil(() -> Phone.commands().contains("Mark all"));
		Phone.press("Mark all");
		Phone.waitUntil(() -> Phone.commands().contains("Upload"));

		List<String> seen = new ArrayList<>();
		Thread watcher = new Thread(() -> {
			while (ServiceStandIn.photos("Inbox").size() < 2) {
				try {
					for (String text : Phone.texts()) {
						if (text != null && text.startsWith("Uploading (") && !seen.contains(text)) {
							seen.add(text);
						}
					}
				} catch (RuntimeException | AssertionError e) {
					// the screen changed while it was read
				}
				Phone.pause(5);
			}
		});
		watcher.start();
		Phone.press("Upload");
		Phone.waitUntil(() -> ServiceStandIn.photos("Inbox").size() == 2);
		watcher.join();

		assertTrue("the gauge showed " + seen, seen.stream().anyMatch(t -> t.matches("Uploading \\([12]/2\\), \\d+% :")));
		List<byte[]> inbox = ServiceStandIn.photos("Inbox");
		boolean smallFirst = inbox.get(0).length == small.length();
		assertArrayEquals(Files.readAllBytes(small.toPath()), inbox.get(smallFirst ? 0 : 1));
		assertArrayEquals(Files.readAllBytes(large.toPath()), inbox.get(smallFirst ? 1 : 0));
		// back in the gallery, every card shows the sent icon (icon index 3)
		Phone.waitUntil(() -> Phone.screen().getClass().getName().equals("MediaGalleryScreen") && allSent());
		assertEquals(2, ((Object[]) Phone.invoke(Phone.field(Phone.screen(), "navigator"), "getItems")).length);
		// a sent photo is not marked again, so it is not sent twice
		Phone.key(Phone.FIRE);
		Phone.pause(1000);
		assertTrue(allSent());
	}

	static boolean allSent() {
		return Arrays.stream((Object[]) Phone.invoke(Phone.field(Phone.screen(), "navigator"), "getItems")).allMatch(card -> Integer.valueOf(3).equals(Phone.field(card, "iconIndex")));
	}
}
