/*
 * Sets a later version on ServiceStandIn before the phone starts, then goes through the first
 * start to Accept and expects the new-version alert. Pressing Yes must yield the configured
 * download URL as the only platform request, after which the current MIDlet stops being
 * OnlineAlbum.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class UpdateCheckTest {
	@Test
	public void aNewerVersionShowsAnAlertWhoseOpenHandsItsUrlToThePhone() throws Exception {
		ServiceStandIn.setLatestVersion("1.1.0", "http://127.0.0.1:1/OnlineAlbum-1.1.0.jad");
		Phone.start();
		Phone.choose("English");
		Phone.waitFor("Language saved");
		Phone.press("OK");
		Phone.waitUntil(() -> Phone.commands().contains("Accept"));
		Phone.press("Accept");
		Phone.waitFor("A new version is available");
		assertEquals(Arrays.asList("New version", "A new version is available. Download it now?"), Phone.texts());
		assertEquals(Arrays.asList("http://127.0.0.1:1/OnlineAlbum-1.1.0.jad"), Phone.platformRequests(() -> {
			Phone.press("Yes");
			Phone.pause(500);
		}));
		Phone.waitUntil(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("OnlineAlbum"));
	}
}
