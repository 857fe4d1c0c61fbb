import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Marking photos in the gallery. FIRE or Mark/Unmark change the focused card, Mark all and
 * Mark remaining mark every card, Unmark all unmarks them; each card's status icon follows.
 */
public class MarkingTest {
	@Test
	public void marksAndUnmarksOneOrAllPhotos() throws Exception {
		Phone.photo("one.jpg", false);
		Phone.photo("two.jpg", false);
		Phone.photo("three.jpg", false);
		Phone.startToMainMenu();
		Phone.choose("Upload photos");
		Phone.waitFor("three.jpg");
		Phone.waitUntil(() -> Phone.commands().contains("Mark"));
		assertEquals("000", icons());

		Phone.key(Phone.FIRE);
		expect("100", "Unmark");
		Phone.key(Phone.DOWN);
		expect("100", "Mark");
		Phone.press("Mark");
		expect("110", "Unmark");
		Phone.press("Unmark");
		expect("100", "Mark");
		Phone.press("Mark remaining");
		expect("111", "Unmark");
		Phone.press("Unmark all");
		expect("000", "Mark");
		assertTrue(Phone.commands().toString(), !Phone.commands().contains("Unmark all"));
		Phone.press("Mark all");
		expect("111", "Unmark all");
	}

	/** Waits until the cards show these status icons (0 unmarked, 1 marked) and the screen offers the command. */
	static void expect(String icons, String command) {
		Phone.waitUntil(() -> icons.equals(icons()) && Phone.commands().contains(command));
	}

	/** The status icon of each card, in the gallery's order: the index of its image among the state images. */
	static String icons() {
		StringBuilder icons = new StringBuilder();
		for (Object card : (Object[]) Phone.invoke(Phone.field(Phone.screen(), "navigator"), "getItems")) {
			icons.append(java.util.Arrays.asList((Object[]) Phone.field(card, "stateImages")).indexOf(Phone.field(card, "stateIcon")));
		}
		return icons.toString();
	}
}
