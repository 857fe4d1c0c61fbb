import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The gallery ("Upload photos") shows every JPEG of the memory card as a card with its
 * thumbnail and status icon. The thumbnail comes from the JPEG's embedded one when it has one, else
 * from decoding the whole photo; a file that does not decode shows the error image.
 */
public class GalleryTest {
	@Test
	public void showsEachPhotoAsACardWithItsThumbnailAndStatusIcon() throws Exception {
		Phone.photo("embedded.jpg", true);
		Phone.photo("plain.jpg", false);
		Files.write(new File(Phone.photoFolder(), "broken.jpg").toPath(), "not a photo".getBytes());
		Phone.startToMainMenu();
		Phone.choose("Upload photos");
		Phone.waitFor("broken.jpg");
		Phone.waitUntil(() -> image("embedded.jpg") != null && image("plain.jpg") != null && image("broken.jpg") != null);

		// the embedded thumbnail is red, the photo itself blue; the cards have the JAD's thumb size
		assertEquals("60x45 red", describe(image("embedded.jpg")));
		assertEquals("60x45 blue", describe(image("plain.jpg")));
		assertSame(Phone.field(Phone.screen(), "errorImage"), image("broken.jpg"));
		Object[] stateImages = (Object[]) Phone.field(card("plain.jpg"), "stateImages");
		for (String name : new String[] { "embedded.jpg", "plain.jpg", "broken.jpg" }) {
			assertSame(name + " shows the unmarked icon", stateImages[0], Phone.field(card(name), "stateIcon"));
		}
		assertTrue(Phone.commands().toString(), Phone.commands().contains("Mark all"));
	}

	static Object card(String name) {
		for (Object item : (Object[]) Phone.invoke(Phone.field(Phone.screen(), "navigator"), "getItems")) {
			if (name.equals(Phone.field(item, "text"))) {
				return item;
			}
		}
		throw new AssertionError("no card " + name + " on " + Phone.describe());
	}

	/** The card's image, null while it shows the default image. */
	static Image image(String name) {
		return (Image) Phone.invoke(card(name), "getImage");
	}

	/** Size and the colour of the top half (the test photos are coloured there). */
	static String describe(Image image) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, image.getWidth() / 2, 2, 1, 1);
		String colour = (pixel[0] & 0xff0000) > 0xc00000 ? "red" : (pixel[0] & 0xff) > 0xc0 ? "blue" : Integer.toHexString(pixel[0]);
		return image.getWidth() + "x" + image.getHeight() + " " + colour;
	}
}
