import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HelpTest {
	@Test
	public void helpHandsTheHelpPageInTheUsersLanguageToThePhone() throws Exception {
		Phone.startToMainMenu();
		String page = EmulatorStart.jadAttribute(System.getProperty("jad"), "help_url") + "en&page=help";
		assertEquals(Arrays.asList(page), Phone.platformRequests(() -> {
			Phone.choose("Help");
			Phone.pause(1000);
		}));
		Phone.waitFor("Main menu");
	}
}
