import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartAsksForTheLanguage() throws Exception {
		Phone.start();
		System.out.println("S1 " + Phone.describe());
		Phone.choose("English");
		Phone.pause(1000);
		System.out.println("S2 " + Phone.describe());
		Phone.press("OK");
		Phone.pause(1000);
		System.out.println("S3 " + Phone.describe());
		Phone.pause(2000);
		System.out.println("S4 " + Phone.describe());
	}
}
