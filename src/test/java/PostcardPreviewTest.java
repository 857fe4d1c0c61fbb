import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The postcard's picture: a landscape photo is fitted to the preview, a portrait one is
 * turned to landscape, a square one fitted as it is; a photo gone from the card shows the error text.
 */
public class PostcardPreviewTest {
	@Test
	public void turnsAPortraitPhotoShowsASquareOneAndAGoneOne() throws Exception {
		for (String name : new String[] { "portrait.jpg", "square.jpg", "gone.jpg" }) {
			Files.write(new File(Phone.photoFolder(), name).toPath(), Phone.jpeg(240, name.startsWith("p") ? 320 : 240, Color.BLUE));
		}
		Phone.startToMainMenu();
		Phone.choose("Print & Post");
		Phone.waitFor("Memory");
		Phone.choose("Memory");
		Phone.waitFor("gone.jpg");

		// the top half of the photos is blue, the bottom half black: turned, blue is on the left
		Image image = preview("portrait.jpg");
		assertEquals("blue black", colour(image, 2, image.getHeight() - 2) + " " + colour(image, image.getWidth() - 2, 2));
		assertEquals(image.getWidth() * 3 / 4, image.getHeight(), 1);
		image = preview("square.jpg");
		assertEquals("blue black " + image.getWidth(), colour(image, image.getWidth() / 2, 2) + " " + colour(image, image.getWidth() / 2, image.getHeight() - 2) + " " + image.getHeight());
		new File(Phone.photoFolder(), "gone.jpg").delete();
		assertNull(preview("gone.jpg"));
	}

	/** Selects the photo in the postcard's photo list and returns the picture its preview shows, back on the list. */
	static Image preview(String name) {
		for (int i = 0; i < 3 && !name.equals(Phone.focusedText()); i++) {
			Phone.key(Phone.DOWN);
		}
		for (int i = 0; i < 3 && !name.equals(Phone.focusedText()); i++) {
			Phone.key(Phone.UP);
		}
		Phone.press("Select");
		Phone.waitUntil(() -> Phone.screen().getClass().getName().equals("ImagePreviewCanvas"));
		Image image = (Image) Phone.field(Phone.screen(), "image");
		Phone.command("Exit");
		Phone.waitFor(name);
		return image;
	}

	static String colour(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		String rgb = Integer.toHexString(pixel[0] & 0xf0f0f0 | 0x1000000).substring(1);
		return rgb.equals("0000f0") ? "blue" : rgb.equals("000000") ? "black" : rgb;
	}

	/** A big photo is decoded to one pixel per 8x8 block, a partial block at its right and bottom edge too. */
	@Test
	public void decoderKeepsThePartialBlocks() throws Exception {
		JpegImageDecoder decoder = new JpegImageDecoder();
		decoder.setSize(20, 10);
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 20; x++) {
				decoder.setPixel(x, y, x * 100 + y);
			}
		}
		assertEquals(3 + "x" + 2, decoder.getWidth() + "x" + decoder.getHeight());
		assertArrayEquals(new int[] { 0, 800, 1600, 8, 808, 1608 }, decoder.getPixels());
	}
}
