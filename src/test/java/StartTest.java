/*
 * Walks a first start through the emulated phone: the language list, choosing English and
 * confirming its notice, the terms screen, and after Accept the main menu's entries and commands.
 * ServiceStandIn must hold no registered caller before Accept and exactly one after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartGoesFromTheLanguageChoiceThroughTheTermsToTheMainMenu() throws Exception {
		Phone.start();
		assertEquals(Arrays.asList("Language", "English", "Deutsch", "Français", "Italiano"), Phone.texts());
		Phone.choose("English");
		Phone.waitFor("Language saved");
		Phone.press("OK");
		Phone.waitUntil(() -> Phone.commands().contains("Accept"));
		assertEquals("Terms & Conditions", Phone.title());
		assertTrue(ServiceStandIn.registeredCallers().isEmpty());
		Phone.press("Accept");
		Phone.waitFor("Main menu");
		assertEquals(Arrays.asList("Main menu", "Upload photos", "Online album", "Help", "Print & Post"), Phone.texts());
		assertEquals(Arrays.asList("Select", "Settings", "Account info", "Terms", "About", "Exit"), Phone.commands());
		assertEquals(1, ServiceStandIn.registeredCallers().size());
	}
}
