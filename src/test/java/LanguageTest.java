/*
 * Starts from the language prompt, picks German and checks the terms prompt and main menu in
 * German. It then changes to Italian in Settings and checks the menu texts, commands, soft keys
 * and settings list.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LanguageTest {
	@Test
	public void theChosenLanguageSpeaksOnEveryScreenAndSettingsChangeIt() throws Exception {
		// Unlike startToMainMenu, start leaves the first-run language choice to the test.
		Phone.start();
		Phone.choose("Deutsch");
		Phone.waitFor("Sprache gespeichert");
		Phone.press("OK");
		Phone.waitUntil(() -> Phone.commands().contains("Akzeptieren"));
		assertEquals(Arrays.asList("Akzeptieren", "Anzeigen", "Ablehnen"), Phone.commands());
		Phone.press("Akzeptieren");
		Phone.waitFor("Hauptmenü");
		assertEquals(Arrays.asList("Hauptmenü", "Fotos hochladen", "Online-Album", "Hilfe", "Drucken & Versenden"), Phone.texts());
		Phone.press("Einstellungen");
		Phone.waitFor("Sprache");
		Phone.choose("Sprache");
		Phone.waitFor("Italiano");
		Phone.choose("Italiano");
		Phone.waitFor("Menu principale");
		assertEquals(Arrays.asList("Menu principale", "Carica foto", "Album online", "Aiuto", "Stampa & Spedisci"), Phone.texts());
		assertEquals(Arrays.asList("Seleziona", "Impostazioni", "Info account", "Condizioni", "Informazioni", "Esci"), Phone.commands());
		// Six commands are available, but only two soft keys show: Opzioni and Esci.
		assertEquals(Arrays.asList("Opzioni", "Esci"), Phone.softKeys());
		Phone.press("Impostazioni");
		Phone.waitFor("Lingua");
		assertEquals(Arrays.asList("Impostazioni", "Elimina caricamenti in sospeso", "Cancella cronologia caricamenti",
				"Album predefiniti", "Lingua"), Phone.texts());
	}
}
