import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Account info: a reply without a content length is read to its end; a failed request says so. */
public class AccountInfoTest {
	@Test
	public void aReplyWithoutLengthIsShownAndAFailedRequestShowsTheConnectionError() throws Exception {
		Phone.startToMainMenu();
		ServiceStandIn.server.createContext("/info", ex -> {
			ex.sendResponseHeaders(200, 0); // chunked, without Content-Length
			ex.getResponseBody().write(ServiceStandIn.info("127.0.0.1").getBytes("UTF-8"));
			ex.close();
		});
		Phone.press("Account info");
		Phone.waitUntil(() -> "Account info".equals(Phone.title()) && Phone.texts().size() == 2);
		assertEquals("Account: free (unpaid). Photos: 0 in 1 albums. Storage: 0 KB of 51200 KB.", Phone.texts().get(1));
		Phone.press("OK");
		Phone.waitFor("Main menu");

		ServiceStandIn.server.removeContext("/info");
		ServiceStandIn.server.createContext("/info", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		Phone.press("Account info");
		Phone.waitFor("Could not connect. Please try again later.");
	}
}
