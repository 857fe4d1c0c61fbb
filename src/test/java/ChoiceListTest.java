import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Selection in choice lists, as the app's lists use it: in an IMPLICIT list FIRE runs the select
 * command for the focused entry (the main menu), in a MULTIPLE list it toggles the focused entry
 * only and the screen hears of it (the albums to upload to), in an EXCLUSIVE list it selects the
 * focused entry and unselects the others (a new album's privacy).
 */
public class ChoiceListTest {
	@Test
	public void fireSelectsTogglesOrRunsTheSelectCommand() throws Exception {
		Phone.photo("one.jpg", false);
		Phone.startToMainMenu();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> Phone.commands().contains("Mark"));
		Phone.key(Phone.FIRE);
		Phone.waitUntil(() -> Phone.commands().contains("Upload to albums"));
		Phone.press("Upload to albums");
		Phone.waitUntil(() -> "Inbox".equals(Phone.focusedText()));

		assertEquals("Inbox+ Public Inbox-", selection());
		Phone.key(Phone.FIRE);
		assertEquals("Inbox- Public Inbox-", selection());
		// nothing chosen: no upload, but mark all
		assertFalse(Phone.commands().toString(), Phone.commands().contains("Upload"));
		assertTrue(Phone.commands().toString(), Phone.commands().contains("Mark all"));
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals("Inbox- Public Inbox+", selection());
		assertTrue(Phone.commands().toString(), Phone.commands().contains("Upload"));

		Phone.press("New album");
		Phone.waitFor("Private");
		assertEquals("Private+ Public-", selection());
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals("Private- Public+", selection());
		Phone.key(Phone.FIRE);
		assertEquals("Private- Public+", selection());
	}

	/** The entries of the screen's choice list, each with + when selected. */
	static String selection() {
		StringBuilder s = new StringBuilder();
		Object navigator = Phone.field(Phone.screen(), "navigator");
		// a list screen's navigator is its choice list
		Object[] items = navigator.getClass().getName().equals("ChoiceGroupItem") ? new Object[] { navigator } : (Object[]) Phone.invoke(navigator, "getItems");
		for (Object item : items) {
			if (item.getClass().getSuperclass().getName().equals("ChoiceGroupItem") || item.getClass().getName().equals("ChoiceGroupItem")) {
				for (Object entry : (Object[]) Phone.invoke(item, "getItems")) {
					s.append(s.length() > 0 ? " " : "").append(Phone.field(entry, "text")).append(Boolean.TRUE.equals(Phone.field(entry, "selected")) ? "+" : "-");
				}
			}
		}
		return s.toString();
	}
}
