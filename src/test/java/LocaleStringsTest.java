/*
 * Reads compiled locale bundles one after another into the static LocaleStrings state. Each read
 * replaces the strings. The assertions show that reading de_CH first leaves the locale fields at
 * en and UK, while later reads set them from the bundle. Formatted strings put their argument
 * inside the text.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

public class LocaleStringsTest {
	static void read(String bundle) throws Exception {
		// The bundles are read from the directory named by the midlet.classes system property.
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(System.getProperty("midlet.classes"), bundle)))) {
			LocaleStrings.readBundle(in);
		}
	}

	@Test
	public void theLocaleSectionIsReadForEveryBundleButTheFirstAndFormattedStringsWrapTheirArgument() throws Exception {
		read("de_CH.loc");
		assertEquals("Sprache", LocaleStrings.getString(72));
		// After reading de_CH first, the strings are German but the language code stays "en".
		assertEquals("en", LocaleStrings.languageCode);
		assertEquals("UK", LocaleStrings.regionCode);
		assertEquals("3 Uploads sind ausstehend. Jetzt beenden?", LocaleStrings.getFormattedString(1, "3"));

		read("fr_CH.loc");
		assertEquals("Langue", LocaleStrings.getString(72));
		assertEquals("fr", LocaleStrings.languageCode);
		assertEquals("Français", LocaleStrings.languageName);
		assertEquals('\'', LocaleStrings.groupingSeparator);
		assertEquals("CHF", LocaleStrings.currencyCode);
		// Reading en_UK afterwards sets the language code back to "en".
		assertEquals("Closing OnlineAlbum...", formattedAfter("en_UK.loc", 2, "OnlineAlbum"));
		assertEquals("en", LocaleStrings.languageCode);
	}

	static String formattedAfter(String bundle, int id, String argument) throws Exception {
		read(bundle);
		return LocaleStrings.getFormattedString(id, argument);
	}
}
