/*
 * Sends an HTTP POST to the URL from the upload parameters and reads the whole response body. It
 * keeps two values from the body: the substring from extractVersion and any text after the
 * postcard marker. On success it reports state 1 to the listener. Any exception ends the run with
 * no event, and the stream and connection are still closed.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class PostcardUploader implements Runnable {
  private String postcardText = null;

  private UploadParams request;

  private ChoiceChangeListener listener;

  private final int stateNone = 0;

  private final int stateDone = 1;

  private int state;

  /**
   * Marker searched for in the response. The postcard text begins right after it.
   */
  private String postcardPrefix = "Postcard : ";

  private String filteredResponse;

  public PostcardUploader(UploadParams request) {
    this.request = request;
  }

  public void run() {
    HttpConnection c = null;
    DataInputStream dis = null;

    try {
      // The third argument asks the connection to raise timeout exceptions.
      c = (HttpConnection) Connector.open(request.getUrl(), Connector.READ_WRITE,
                                                            true);
      // set the request to POST and add the version and handset headers.
      c.setRequestMethod(HttpConnection.POST);
      System.out.println("X-newbay-ugc-version"+String.valueOf(request.getVersion()));
      c.setRequestProperty("X-newbay-ugc-version", String.valueOf(request.getVersion()));
      c.setRequestProperty("X-newbay-handset-type", "K123i");

      // read the response body.
      long length = c.getLength();
      dis = new DataInputStream(c.openInputStream());
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte [] chunk = new byte[512];
      long total = 0;
      // A negative length means no content length was given, so the loop reads until end of
      // stream. Otherwise it stops at the declared length, e.g. 1200 reads 512, 512 and then 176.
      while (length < 0 || total < length) {
        int toRead = chunk.length;
        if (length >= 0) {
          toRead = (int) Math.min(chunk.length, length - total);
        }
        int n = dis.read(chunk, 0, toRead);
        if (n == -1) {
          break;
        }
        body.write(chunk, 0, n);
        total += n;
      }
      byte [] buf = body.toByteArray();
      // Decoded with the default platform encoding.
      String respFromServer = new String(buf);

      System.out.println("response from server about upgrade: " + respFromServer);
      filteredResponse = extractVersion(respFromServer);
      System.out.println("response from server after filter: " + filteredResponse);

      int index = respFromServer.indexOf(postcardPrefix);
      
      if(index != -1) {
        // Everything after the marker up to the end of the response becomes the postcard text,
        // e.g. OK Postcard : Hello gives Hello.
        postcardText = respFromServer.substring(index + postcardPrefix.length());
      }
      
      // The state stays 0 until here, so the listener only ever receives 1.
      state = stateDone;
      listener.onEvent(this, state, null);
    } catch (Exception e)
    {
      // eat the exception in case of any failures.
    } finally {
      // The stream and the connection are closed on every path.
      try {
        if (dis != null) {
          dis.close();
        }
        if (c != null) {
          c.close();
        }
      } catch (Exception e) {
      }
    }
  }

  public static String extractVersion(String respFromServer)
  {
    // Takes index 12 up to, but not including, the character before the first P. Example: Version
    // is: 2.1 Postcard gives 2.1.
    return respFromServer.substring(12, (respFromServer.indexOf("P") - 1));
  }

  public String getPostcardText() {
    return postcardText;
  }

  public void setListener(ChoiceChangeListener listener) {
    this.listener = listener;
  }

  public String getFilteredResponse() {
    return filteredResponse;
  }
  
}
