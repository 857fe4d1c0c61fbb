import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Registers the user with the service: on its own thread, POSTs to connection_url and hands the
 * terms controller the three-digit HTTP code followed by the reply body.
 */
public class RegistrationRequest implements Runnable {
  private Logger log = Logger.getLogger("RegistrationRequest");
  private TermsPromptController controller;

  public RegistrationRequest(TermsPromptController controller) {
    this.controller = controller;
    new Thread(this).start();
  }

  public void run() {
    String response;
    HttpConnection c = null;
    try {
      // A re-poll for a pending registration waits a little before asking again.
      if (controller.registering) {
        Thread.sleep(3000L);
      }
      c = (HttpConnection) Connector.open(OnlineAlbum.connectionUrl, Connector.READ_WRITE, true);
      c.setRequestMethod(HttpConnection.POST);
      c.setRequestProperty("source", OnlineAlbum.source);
      int code = c.getResponseCode();
      if (code == HttpConnection.HTTP_OK) {
        InputStream in = c.openInputStream();
        String body = StringUtil.read(in);
        in.close();
        response = code + body;
      } else {
        response = code + LocaleStrings.getString(27);
      }
    } catch (Exception e) {
      log.error("run(), Exception: " + e);
      response = "000" + LocaleStrings.getString(27);
    } finally {
      try {
        if (c != null) {
          c.close();
        }
      } catch (Exception e) {
      }
    }
    controller.handleResponse(response);
  }
}
