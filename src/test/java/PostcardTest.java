import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/**
 * Print & Post: a memory-card photo with a theme, a message and a typed address, which the
 * phonebook offer saves; then a second postcard to that contact, picked from the phonebook.
 */
public class PostcardTest {
	/** From the wizard's source list to the address source: the photo, its preview (with a theme), the message. */
	static void toAddressSource(String theme, String... message) {
		toMessage(theme);
		for (String line : message) {
			Phone.type(line);
			Phone.key(Phone.DOWN);
		}
		Phone.press("OK");
		Phone.waitFor("Address Source");
	}

	/** From the wizard's source list to the message screen: the photo and its preview (with a theme). */
	static void toMessage(String theme) {
		Phone.choose("Memory");
		Phone.waitFor("card.jpg");
		Phone.press("Select");
		Phone.waitUntil(() -> Phone.screen().getClass().getName().equals("ImagePreviewCanvas"));
		if (theme != null) {
			Phone.command("Theme");
			Phone.waitFor("Select Theme");
			Phone.choose(theme);
			Phone.waitUntil(() -> Phone.screen().getClass().getName().equals("ImagePreviewCanvas"));
		}
		Phone.command("OK");
		Phone.waitFor("Picture caption:");
	}

	@Test
	public void sendsToATypedAddressThenToThePhonebookContact() throws Exception {
		File photo = Phone.photo("card.jpg", true);
		Phone.startToMainMenu();
		Phone.choose("Print & Post");
		Phone.waitFor("Memory");
		toAddressSource("Frame", "Hello", "Greetings from Leeds", "Ann");
		Phone.choose("Create new");
		Phone.waitFor("Name*");
		for (String value : new String[] { "Bob Baker", "12", "High Street", "LS1 4AB", "Leeds", "UK" }) {
			Phone.type(value);
			Phone.key(Phone.DOWN);
		}
		Phone.press("OK");
		Phone.waitFor("Do you want to add this contact to your phonebook?");
		Phone.press("Yes");
		Phone.waitFor("cost you \u00A31.49");
		Phone.press("Send!");
		Phone.waitFor("Your postcard has been sent.");
		Phone.waitUntil(() -> ServiceStandIn.postcardOrders().size() == 1);
		Map<String, String> order = ServiceStandIn.postcardOrders().get(0);
		assertEquals("Bob Baker|12|High Street|LS1 4AB|Leeds|UK|Hello|Greetings from Leeds|Ann|2", String.join("|", order.get("recipient"), order.get("house"),
				order.get("street"), order.get("postcode"), order.get("city"), order.get("country"), order.get("caption"), order.get("message"), order.get("from"), order.get("theme")));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), ServiceStandIn.postcardImage(0));

		Phone.waitFor("Select Source");
		toMessage(null);
		Phone.type("Typo");
		Phone.press("Clear");
		assertEquals("", Phone.focusedText());
		Phone.press("OK");
		Phone.waitFor("Address Source");
		Phone.choose("Phonebook");
		Phone.waitFor("Addresses Found");
		Phone.choose("Bob Baker");
		Phone.waitFor("High Street");
		Phone.press("OK");
		Phone.waitFor("Confirm Send");
		Phone.press("Send!");
		Phone.waitUntil(() -> ServiceStandIn.postcardOrders().size() == 2);
		order = ServiceStandIn.postcardOrders().get(1);
		assertEquals("Bob Baker|High Street|Leeds", order.get("recipient") + "|" + order.get("street") + "|" + order.get("city"));
	}
}
