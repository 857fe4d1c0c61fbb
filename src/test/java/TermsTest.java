/*
 * Chooses French at first start and expects Afficher on the terms screen to yield exactly one
 * platform request: the JAD's terms_url followed by "fr&page=terms". It then presses Refuser,
 * waits until the current MIDlet is no longer OnlineAlbum, and expects no caller to be registered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TermsTest {
	@Test
	public void viewHandsTheTermsPageToThePhoneAndDeclineExitsUnregistered() throws Exception {
		Phone.start();
		Phone.choose("Français");
		Phone.waitFor("Langue enregistrée");
		Phone.press("OK");
		Phone.waitUntil(() -> Phone.commands().contains("Refuser"));
		String page = EmulatorStart.jadAttribute(System.getProperty("jad"), "terms_url") + "fr&page=terms";
		assertEquals(Arrays.asList(page), Phone.platformRequests(() -> {
			Phone.press("Afficher");
			Phone.pause(500);
		}));
		Phone.press("Refuser");
		Phone.waitUntil(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("OnlineAlbum"));
		assertTrue(ServiceStandIn.registeredCallers().isEmpty());
	}
}
