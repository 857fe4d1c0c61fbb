import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartAsksForTheLanguage() throws Exception {
		Phone.start();
		System.out.println("SCREEN " + Phone.screen().getClass().getName() + " " + Phone.texts());
		assertTrue(Phone.shows("English"));
	}
}
