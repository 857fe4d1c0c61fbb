/*
 * Checks that texts containing "&" and "<" survive the upload XML. One photo goes to an album
 * named "Tom & Jerry", then a postcard is ordered whose caption, message and recipient contain
 * such characters. A replacement root context copies each /upload body into sent before
 * ServiceStandIn handles it, and sentField reads that copy with a real XML parser.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** Uploads are XML documents: texts with "&" and "<" in them reach the server as typed. */
public class UploadXmlTest {
	/**
	 * Collects the /upload bodies one after another. Empty status queries add nothing, so the
	 * parts of one document join into a single parsable XML text.
	 */
	static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

	/** The text of the first element of that name in the document the upload requests made up. */
	static String sentField(String name) throws Exception {
		synchronized (sent) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(sent.toByteArray()))
					.getElementsByTagName("s:" + name).item(0).getTextContent();
		}
	}

	@Test
	public void albumNamesAndPostcardTextsWithMarkupCharacters() throws Exception {
		Phone.photo("card.jpg", true);
		Phone.startToMainMenu();
		ServiceStandIn.server.removeContext("/");
		ServiceStandIn.server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ex.getRequestURI().getPath().equals("/upload")) {
				synchronized (sent) {
					sent.write(body, 0, body.length);
				}
			}
			// The body has already been read, so a new stream over the same bytes lets
			// ServiceStandIn.handle read it again.
			ex.setStreams(new ByteArrayInputStream(body), null);
			ServiceStandIn.handle(ex);
		});
		ServiceStandIn.album("Tom & Jerry", "Public");
		Phone.markFirstPhotoAndChooseAlbums();
		Phone.waitFor("Tom & Jerry");
		Phone.choose("Tom & Jerry");
		Phone.choose("Inbox");
		Phone.press("Upload");
		Phone.waitUntil(() -> ServiceStandIn.photos("Tom & Jerry").size() == 1);
		// The album element holds the name, then "@!@" and a status, as ServiceStandIn.store
		// splits it.
		assertEquals("Tom & Jerry", sentField("album").split("@!@")[0]);

		// Cleared so that the postcard document is not appended after the photo's, which would no
		// longer parse as one document.
		sent.reset();
		Phone.waitUntil(() -> Phone.commands().contains("Exit"));
		Phone.press("Exit");
		Phone.waitFor("Main menu");
		Phone.choose("Print & Post");
		Phone.waitFor("Memory");
		PostcardTest.toAddressSource(null, "Fish & Chips", "1 < 2", "Ann");
		Phone.choose("Create new");
		Phone.waitFor("Name*");
		for (String value : new String[] { "Bob & Co", "12", "High Street", "", "Leeds" }) {
			Phone.type(value);
			Phone.key(Phone.DOWN);
		}
		Phone.press("OK");
		Phone.waitFor("Do you want to add this contact to your phonebook?");
		Phone.press("Yes");
		Phone.waitFor("Confirm Send");
		Phone.press("Send!");
		Phone.waitUntil(() -> ServiceStandIn.postcardOrders().size() == 1);
		assertEquals("Fish & Chips|1 < 2|Bob & Co", sentField("caption") + "|" + sentField("message") + "|" + sentField("recipient"));
		assertEquals("Fish & Chips|1 < 2|Bob & Co", String.join("|", ServiceStandIn.postcardOrders().get(0).get("caption"),
				ServiceStandIn.postcardOrders().get(0).get("message"), ServiceStandIn.postcardOrders().get(0).get("recipient")));
	}
}
