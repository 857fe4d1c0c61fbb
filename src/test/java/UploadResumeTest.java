import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The rules the upload rests on: resuming from the offset the server holds, the reply parsing, the Base64 chunks. */
public class UploadResumeTest {
	@Test
	public void interruptedUploadResumesFromTheBytesTheServerHolds() throws Exception {
		File photo = Phone.photo("a.jpg", true);
		byte[] tail = new byte[60000];
		new Random(2).nextBytes(tail);
		Files.write(photo.toPath(), tail, StandardOpenOption.APPEND);
		Phone.startToMainMenu();
		// The second Base64 chunk breaks off: the server keeps its first 1000 bytes and answers 500.
		HttpServer server = ServiceStandIn.server;
		server.removeContext("/");
		int[] chunks = { 0 };
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length == 28086 && ++chunks[0] == 2) {
				synchronized (ServiceStandIn.class) {
					String id = ex.getRequestHeaders().getFirst("X-Document-id");
					byte[] held = ServiceStandIn.state.documents.get(id);
					byte[] part = Arrays.copyOf(held, held.length + 1000);
					System.arraycopy(body, 0, part, held.length, 1000);
					ServiceStandIn.state.documents.put(id, part);
				}
				ex.sendResponseHeaders(500, -1);
				ex.close();
				return;
			}
			ex.setStreams(new ByteArrayInputStream(body), null);
			ServiceStandIn.handle(ex);
		});
		Phone.choose("Upload photos");
		Phone.waitUntil(() -> Phone.commands().contains("Mark"));
		Phone.press("Mark");
		Phone.waitUntil(() -> Phone.commands().contains("Upload"));
		Phone.press("Upload");
		Phone.waitUntil(() -> ServiceStandIn.photos("Inbox").size() == 1);
		assertTrue("the upload broke off", chunks[0] >= 2);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), ServiceStandIn.photos("Inbox").get(0));
	}

	@Test
	public void statusRepliesAndBase64Chunks() throws Exception {
		// the status between the 12-character prefix and "Postcard", or in a short reply from its "S"
		assertEquals("Sub : 1", UploadConnection.extractStatus("OnlineAlbum\nSub : 1\nPostcard : 56172"));
		assertEquals("Sub : 11", UploadConnection.extractStatus("OnlineAlbum\nSub : 11\nPostcard : 0<en>Full</en><de>Voll</de>"));
		assertEquals("Sub : -2", UploadConnection.extractStatus("OnlineAlbum\nSub : -2\n"));

		// a full chunk of 20385 bytes is 28086 bytes of 60-character CRLF lines, without padding
		byte[] data = new byte[2 * 20385 + 100];
		new Random(3).nextBytes(data);
		String first = Base64Coder.encode(data, 0, 20385, null, false);
		assertEquals(28086, first.length());
		assertEquals("\r\n", first.substring(first.length() - 2));
		assertEquals(-1, first.indexOf('='));
		String last = Base64Coder.encode(data, 2 * 20385, 100, null, true);
		String all = first + Base64Coder.encode(data, 20385, 20385, null, false) + last;
		assertArrayEquals(data, Base64Coder.decode(all));
		assertArrayEquals(data, java.util.Base64.getMimeDecoder().decode(all));
	}
}
