import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The preview shows the focused photo full size with arrows to its neighbours; LEFT and
 * RIGHT step to them (wrapping at the ends), FIRE marks or unmarks the photo shown.
 */
public class PreviewTest {
	@Test
	public void showsAPhotoStepsToItsNeighboursAndMarksIt() throws Exception {
		Phone.photo("red.jpg", true);
		Phone.photo("blue1.jpg", false);
		Phone.photo("blue2.jpg", false);
		Phone.startToMainMenu();
		Phone.choose("Upload photos");
		Phone.waitFor("blue2.jpg");
		List<String> cards = Phone.texts().subList(1, 4);
		Phone.press("Preview");

		// the arrows: 1 right only (first photo), 2 both, 3 left only (last photo)
		expect(cards.get(0), 1, false, "Mark");
		Phone.key(Phone.FIRE);
		expect(cards.get(0), 1, true, "Unmark");
		Phone.key(Phone.RIGHT);
		expect(cards.get(1), 2, false, "Mark");
		Phone.key(Phone.RIGHT);
		expect(cards.get(2), 3, false, "Mark");
		Phone.key(Phone.RIGHT);
		expect(cards.get(0), 1, true, "Unmark");
		Phone.key(Phone.FIRE);
		expect(cards.get(0), 1, false, "Mark");
		Phone.key(Phone.LEFT);
		expect(cards.get(2), 3, false, "Mark");

		Phone.press("Exit");
		Phone.waitFor("blue2.jpg");
		Phone.waitUntil(() -> MarkingTest.icons().equals("000"));
	}

	/**
	 * Waits until the preview shows the photo full size (red has a red embedded thumbnail, the
	 * others are blue), with these arrows, with the marked badge or none, and this action command.
	 */
	static void expect(String name, int arrows, boolean marked, String command) {
		Phone.waitUntil(() -> {
			Object preview = Phone.field(Phone.screen(), "navigator");
			preview = ((Object[]) Phone.invoke(preview, "getItems"))[0];
			Image image = (Image) Phone.field(preview, "previewImage");
			return image != null && GalleryTest.describe(image).equals("236x177 " + (name.startsWith("red") ? "red" : "blue"))
					&& Phone.field(preview, "navMode").equals(arrows) && (Phone.field(preview, "badgeImage") != null) == marked
					&& Phone.commands().contains(command);
		});
	}
}
