import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Uploads an upload item to the server. The data is read in raw chunks,
 * Base64 encoded and posted over HTTP in pieces. The data comes either from a
 * file or from the upload item itself (Postcard or PhotoAlbumMessage).
 */
public class UploadConnection implements Runnable {

    public Logger logger;

    // raw bytes read per chunk before Base64 encoding
    private final int rawChunkSize = 20385;

    // size of an encoded chunk, used to compute where to resume
    private final int postChunkSize = 28086;

    // maximum number of bytes posted in one HTTP request
    private final int postChunkLimit = 28086;

    // document length sent with the pre content and the data chunks
    private final int maxUploadSize = 10000000;

    private PhotoboxModel session;

    private UploadQueue transferMonitor;

    // Postcard Or PhotoAlbumMessage
    private UploadItem uploadSource;

    /**
     * Says on which stage of the upload are we currently.
     */
    private int stage;

    /**
     * Document id sent with every request
     */
    private String documentId;

    /**
     * A flag telling whether the data upload is complete
     */
    private boolean uploadComplete;

    /**
     * A flag telling whether the upload process is ongoing
     */
    private boolean running;

    /**
     * A flag telling whether an upload connection is ok
     */
    private boolean connectionOk;

    /**
     * Current HTTP connection
     */
    private HttpConnection httpConnection;

    /**
     * HTTP output stream
     */
    private OutputStream outputStream;

    /**
     * HTTP input stream
     */
    private InputStream inputStream;

    private String requestBody;

    /**
     * Id of the file being uploaded, or null if the data comes from the upload item.
     */
    private String fileId;

    /**
     * Bytes of the current postChunk range written so far
     */
    private int bytesWritten;

    /**
     * Number of failed attempts
     */
    private int failureCount;

    /**
     * Maximum number of upload attempts
     */
    private final int maxRetries = 3;

    public String lastStatus;

    /**
     * Creates a new upload connection.
     *
     * @param sessionModel
     *            Model
     * @param uploadSource
     *            Postcard Or PhotoAlbumMessage
     */
    public UploadConnection(PhotoboxModel sessionModel, UploadItem uploadSource) {

        this.lastStatus = "";
        this.failureCount = 0;
        // Starts at -1 and is reset to 0 at the start of every postChunk call.
        this.bytesWritten = -1;
        this.requestBody = "";
        this.connectionOk = true;
        this.running = false;
        this.uploadComplete = false;
        this.session = sessionModel;
        this.uploadSource = uploadSource;

        logger = Logger.getLogger("Connection");
        logger.setLevel(LogLevel.DEFAULT);

        if (uploadSource != null) {
            // A null fileId makes the upload read from the upload item; a non-null one reads the
            // session file with that id.
            fileId = uploadSource.getLocator();
        }

        // The document id is the current time followed by a random long (no MSISDN), the data size
        // (empty MSISDN with an upload item) or the MSISDN itself. For example, time 1000 and size
        // 5120 give "10005120".
        if (session.getMsisdn() == null) {
            documentId = System.currentTimeMillis() + ""
                    + new Random().nextLong();

        } else if (session.getMsisdn().equals("")) {

            if (uploadSource == null) {
                documentId = System.currentTimeMillis() + ""
                        + new Random().nextLong();

            } else if (fileId != null) {
                try {
                    documentId = System.currentTimeMillis() + ""
                            + session.getFileSize(fileId);
                } catch (IOException e) {
                    logger.debug("Constructor(), IOException when reading filesize: " + e);
                }

            } else if (fileId == null) {
                documentId = System.currentTimeMillis() + ""
                        + uploadSource.getLength();
            }
        } else {
            documentId = System.currentTimeMillis() + ""
                    + session.getMsisdn();
        }
        this.stage = 1;
    }

    /**
     * Thread's main loop
     */
    public void run() {
        // Loops on sendWithRetry until running is cleared. That happens on completion, on a status
        // that ends the upload, on the last failed attempt, on an interrupted transfer, or through
        // setRunning(false).
        logger.debug("run(), Connection thread started: "
                + Thread.currentThread());
        running = true;
        connectionOk = true;
        failureCount = 0;

        while (running) {
            sendWithRetry();
        }

        // Lets the queue go on once this connection stops; setTransferMonitor must be called
        // before run.
        transferMonitor.wake();
    }

    /**
     * Sends the upload item of this connection. When the server response
     * carries no offset the sending is retried with a new document id.
     * <p>
     * This method is called internally when uploading the object and it should
     * not be called from the outside.
     */
    public void sendWithRetry() {
        String fileName = uploadSource.getLocator();

        logger.debug("send() = " + fileName);

        if (fileName == null) {
            fileName = fileId;
        }

        try {
            sendPayload(); // This will throw an exception if it fails

            // The payload reference is also dropped when sendPayload returns early on a status
            // that ends the upload.
            uploadSource.setPayload(null);

        } catch (MissingPostcardException me) {
            // A reply without the resume offset is retried at once with a new document id,
            // recursing at most maxRetries deep. failureCount is shared with the other failures
            // and reset only in run.
            failureCount++;
            if (failureCount == maxRetries) {

                // Notify the model that the connection failed

                running = false;
                transferMonitor.pause();
                session.startNotifying();
                session.notifyObservers("connection_failure", null);
            } else {
                if (session.getMsisdn() != null) {
                    documentId = System.currentTimeMillis() + ""
                            + session.getMsisdn();
                } else {
                    documentId = System.currentTimeMillis() + "";
                }
                sendWithRetry();
            }

        } catch (Exception e) {

            logger.error("send(), Exception: " + e);
            // No retry here: running stays set, so run calls sendWithRetry again until the count
            // reaches maxRetries.
            failureCount++;

            if (failureCount == maxRetries) {

                // Notify the model that the connection failed

                running = false;
                transferMonitor.pause();
                session.startNotifying();
                session.notifyObservers("connection_failure", null);

            }

            // An interrupted transfer stops the loop at once, whatever the failure count.
            if (e instanceof InterruptedIOException) {
                running = false;
                logger.debug("send() after setting _isRunning to false withing the catchblock");
            }
        }
    }

    /**
     * Extract the value in the XML tag
     * @param entireText Entire message
     * @param tag Tag to extract; its first two characters name the element
     * @return value in the tag
     */
    private String extractTagValue(String entireText, String tag) {

        // Only the first two characters of tag are used, so "enGB" matches "<en>" and "</en>". The
        // + 4 skips those four start-tag characters. tag needs at least two characters.
        String startTag = "<" + tag.substring(0, 2) + ">";
        String endTag = "</" + tag.substring(0, 2) + ">";

        int start = entireText.indexOf(startTag) + 4;
        int end = entireText.indexOf(endTag);
        return entireText.substring(start, end);
    }

    /**
     * Sends the data of the upload item to the server in chunks.
     *
     * @throws Exception
     *             If the data could not be sent.
     */
    private void sendPayload()
            throws Exception {
        System.out.println(">>>>>>>>>>>>>>>>>>sendHTTP()");
        String responseString = "";

        try {
            // requestBody is never reassigned after the constructor, and a length of 0 makes
            // postChunk send an empty request. Its reply carries the account status and the resume
            // offset.
            byte[] postbody = requestBody.getBytes();

            System.out.println(">>> sendHTTP() = " + responseString);

            responseString = postChunk(postbody, 0, 0, postbody.length);
            System.out.println("responseString = " + responseString);

            String result = extractStatus(responseString);
            System.out.println("After Filtering Result= " + result+".");

            // The three statuses below end the upload without sending data. Observers match the
            // event names exactly as written.
            if (result.equals("Sub : 10")) {//upgrade subscription
                running = false;
                session.startNotifying();
                session.notifyObservers("upgrage_subscription", responseString);
                return;
            }

            else if (result.equals("Sub : 11")) {//out of space
                // Out of space cancels the queue as well as pausing it.
                running = false;
                transferMonitor.pause();
                transferMonitor.cancel();

                session.startNotifying();
                session.notifyObservers("out_of_space", responseString);
                return;
            } else if (result.equals("Sub : -2")) {//User doesn't exist
                running = false;
                System.out.println("I am Sub: -2");

                String responseMsg = "";

                String tag = session.getLanguageID();

                // For an unknown user the reply carries the user id inside the tag named by the
                // language id.
                responseMsg = extractTagValue(responseString, tag);
                responseMsg = new String(responseMsg.getBytes(), "UTF-8");
                System.out.println("responseString after filtering  = " + responseMsg);
                session.setUserId(responseMsg);

                transferMonitor.pause();
                closeStreams();
                session.startNotifying();
                session.notifyObservers("user_not_exist", responseString);
                return;
            }

            logger.debug("sendHTTP() responseString=" + responseString);

        } catch (InterruptedIOException e) {
            logger.error("sendHTTP(), InterruptedIOException when reading offset:" + e);
            throw e;
        } catch (IOException e) {
            logger.error("sendHTTP(), IOException when reading offset:" + e);
            throw e;
        }

        //  handling Subscription failure.
        if (responseString != null && responseString.indexOf("Sub : -1") != -1) {
            logger.debug("sendHTTP() Subscription failure.");
            running = false;
            transferMonitor.pause();
            session.startNotifying();
            session.notifyObservers("subscription_failure", null);
            return;
        }

        // manage offset
        int offset = 0;
        // to handle resume / pause
        int offsetFrom = responseString.indexOf("Postcard");
        // Without "Postcard" in the reply, sendWithRetry asks again with a new document id.
        if (offsetFrom == -1) {
            throw new MissingPostcardException();
        } else {
            // Skips the 8 characters of "Postcard" and the three after them, then parses the rest
            // as the server's byte offset. If parsing fails, offset stays 0 and the upload
            // restarts from the first byte.
            String subresponseString = responseString.substring(offsetFrom + 11).trim();
            try {
                offset = Integer.parseInt(subresponseString);
            } catch (NumberFormatException e) {
                logger.error("sendHTTP(), NumberFormatException: " + e);
            }
        }

        // The server offset counts one stream: the payload (pre content), then the Base64 chunks,
        // then the UTF-8 display name.
        byte[] contentAsUTF8 = uploadSource.getPayload();
        byte[] dataAsUTF8 = uploadSource.getXmlFooter().getBytes("UTF-8");
        int skip = 0;

        // Send post content: skip bytes if some parts of the post content
        // have been sent already
        int maxSize = 0;

        if (fileId == null) {
            maxSize = uploadSource.getLength();
        } else {
            maxSize = session.getFileSize(fileId);
        }

        // Returning here leaves running set, so run calls sendWithRetry again.
        if (maxSize == -1) {
            // the size of the data could not be read
            return;
        }

        // sentBytes tracks the position in that stream, so the display-name part the server
        // already has can be found.
        int sentBytes = offset;
        if (offset < contentAsUTF8.length) {
            // Send the data to the stream
            try {
                postChunk(contentAsUTF8, offset,
                        (contentAsUTF8.length - offset), maxUploadSize);
                sentBytes = contentAsUTF8.length;
            } catch (InterruptedIOException ie) {
                logger.error(
                        "sendHTTP(), InterruptedIOException when writing pre content:"
                        + ie);
                throw ie;
            } catch (IOException e) {
                logger.error(
                        "sendHTTP(), InterruptedIOException when writing pre content:"
                        + e);
                throw e;
            }
        }

        // Each raw chunk of 20385 bytes (6795 groups of 3, so full chunks need no Base64 padding)
        // counts as 28086 encoded bytes. Example: pre content 500 and offset 60672 give 60172 /
        // 28086 = 2 chunks, skip = 40770 raw bytes and postOffset = 4000 into the third chunk.
        int chunkCount = (offset - contentAsUTF8.length) / postChunkSize;
        skip = chunkCount * rawChunkSize;
        int postOffset = (offset - contentAsUTF8.length) -
                (chunkCount * postChunkSize);
        
        // While the offset is inside the pre content the difference is negative. For example, pre
        // content 500 and offset 0 give -500, clamped so the data starts at its first chunk.
        if (postOffset < 0) {
            postOffset = 0;
        }

        // Send the image data
        int bytesSent = 0;

        // Without a file id the data is read from the upload item's thumbnail
        ByteArrayInputStream dataInputStream = null;
        // The thumbnail stream is moved past the raw bytes the server already has.
        if (fileId == null || fileId.equals("")) {
            dataInputStream =
                    new ByteArrayInputStream(uploadSource.getThumbnail());
            dataInputStream.skip(skip);
        }

        byte[] bytes = new byte[0];

        // Every chunk but the last is exactly rawChunkSize bytes; only the last is encoded with
        // the final argument true.
        while (skip < maxSize) {
            // setRunning(false) takes effect here, between chunks.
            if (!running) {
                // The upload has been stopped
                return;
            }

            bytesSent = 0;
            int availableBytes = maxSize - skip;

            try {
                if (availableBytes > rawChunkSize) {
                    if (fileId == null || fileId.equals("")) {
                        bytes = new byte[rawChunkSize];
                        dataInputStream.read(bytes, 0, rawChunkSize);
                    } else {
                        bytes = session.getFileData(fileId, skip,
                                rawChunkSize);
                        // A null read ends this attempt quietly with running still set.
                        if (bytes == null) {
                            return;
                        }
                    }
                    bytesSent += rawChunkSize;
                    contentAsUTF8 = Base64Coder.encode(bytes, 0, bytes.length, null, false).getBytes("UTF-8");

                } else {
                    if (fileId == null || fileId.equals("")) {
                        bytes = new byte[availableBytes];
                        dataInputStream.read(bytes, 0, availableBytes);
                    } else {
                        bytes = session.getFileData(fileId, skip,
                                availableBytes);
                        if (bytes == null) {
                            return;
                        }
                    }
                    bytesSent += availableBytes;
                    contentAsUTF8 = Base64Coder.encode(bytes, 0, bytes.length, null, true).getBytes("UTF-8");
                }
            } catch (Exception e) {
                // The failure reaches sendWithRetry, which counts it as a failed attempt.
                logger.error("sendHTTP(), Exception when encoding (Base 64) data: " + e.getMessage());
                throw e;
            } catch (OutOfMemoryError e) {
                logger.error("sendHTTP(), OutOfMemoryError when encoding (Base 64) data: " + e.getMessage());
                continue;
            }

            skip += bytesSent;

            try {
                // postOffset is nonzero only for the first chunk after a resume and is reset once
                // that chunk is posted.
                int chunkLength = contentAsUTF8.length - postOffset;
                if (chunkLength < 0) {
                    chunkLength = 0;
                }
                responseString = postChunk(contentAsUTF8, postOffset,
                        chunkLength, maxUploadSize);

                logger.debug("sendHTTP() responseString=" + responseString);

                sentBytes += chunkLength;

                postOffset = 0;
            } catch (InterruptedIOException ie) {
                logger.error("sendHTTP(), InterruptedIOException: " + ie);
                throw ie;
            } catch (IOException e) {
                logger.error("sendHTTP(), InterruptedIOException: " + e);
                throw e;
            } catch (OutOfMemoryError e) {
                logger.error("sendHTTP(), OutOfMemoryError when sending the data, begin a new connection attempt: " + e.getMessage());
                throw e;
            }

            // A full chunk reports the share of raw bytes sent; the last chunk reports 99.
            // Example: maxSize 100000 after one chunk gives 100 * 20385 / 100000 = 20. The product
            // stays within int only while maxSize is below about 21474836.
            int progress = 99;
            if (availableBytes > rawChunkSize) {
                chunkCount++;
                progress = (100 * chunkCount * rawChunkSize) / maxSize;
            }

            //  Send update message to the UI
            try {
                session.startNotifying();

                // Postcards get an Integer, album messages a fileId and percentage pair; other
                // item types are not notified.
                if (uploadSource instanceof PostcardData) {
                    session.notifyObservers("postcard_progress",
                            new Integer(progress));
                } else if (uploadSource instanceof PhotoAlbumMessage) {
                    session.notifyObservers("photoalbum_progress", new String[]{fileId,
                                progress + ""});
                }
                logger.debug("sendHTTP(), NOTIFIED PROGRESS!");
            } catch (Exception exception) {
                logger.error("Thread.run(), Exception: " + exception);
            }
        }

        // The display name is sent last; bytes of it that the server
        // already has are skipped
        int skipData = 0;
        // Whatever the server has beyond sentBytes belongs to the display name, and that many
        // bytes of it are skipped.
        if (offset > sentBytes) {
            skipData = offset - sentBytes;
        }

        try {

            int lenData = dataAsUTF8.length - skipData;
            // Here the document length is the stream position after the display name.
            postChunk(dataAsUTF8, skipData, lenData,
                    (sentBytes + lenData));
            uploadComplete = true;
        } catch (InterruptedIOException ie) {
            logger.error("sendHTTP(), InterruptedIOException:" + ie);
            throw ie;
        } catch (IOException e) {
            logger.error("sendHTTP(), InterruptedIOException:" + e);
            throw e;
        }


        // Completion ends the run loop.
        running = false;
    }

    /**
     * Extract the parameters from the HTTP response string
     * @param responseString The entire HTTP response
     * @return the status part of the response
     */
    public static String extractStatus(String responseString) {
        // Replies over 25 characters yield the text from index 12 up to one character before the
        // first "P". Shorter ones yield the text from the first "S" with the last character
        // dropped. A reply lacking these letters throws StringIndexOutOfBoundsException, which
        // reaches sendWithRetry as a failure.
        System.out.println(responseString.length());
        String result = "";
        if (responseString.length() > 25)
            result = responseString.substring(12, responseString.indexOf("P")-1);
        else
            result = responseString.substring(responseString.indexOf("S"), responseString.length()-1);

        return result;
    }

    /**
     * Posts a part of the data, split into several requests if needed.
     *
     * @param data
     *            the complete data blob
     * @param offset
     *            offset of data that will be uploaded
     * @param length
     *            length of data that will be uploaded
     * @param totalLength
     *            full length of the data
     * @return the response string, or null if the upload was stopped
     * @throws IOException
     *             if http connection cannot be established successfully
     */
    private String postChunk(byte[] data, int offset, int length, int totalLength)
            throws Exception {
        String responseString = "";

        int currentOffset = offset;

        String msisdn = session.getMsisdn();

        try {
            // bytesWritten counts the bytes of this call's range written so far.
            bytesWritten = 0;

            // Each pass opens a new POST with the same document id and total length. Data goes out
            // in requests of at most postChunkLimit bytes, and only the last request reads the
            // reply.
            while (currentOffset <= offset + length) {
                httpConnection = (HttpConnection) Connector.open(OnlineAlbum.uploadUrl,
                        Connector.READ_WRITE, true);

                httpConnection.setRequestMethod(HttpConnection.POST);

                httpConnection.setRequestProperty("X-Document-id", documentId);
                logger.debug("X-Document-id = " + documentId);

                httpConnection.setRequestProperty("X-Document-length",
                        totalLength + "");
                logger.debug("X-Document-length= " + totalLength);

                httpConnection.setRequestProperty("X-inamobile-client",
                        OnlineAlbum.source);
                httpConnection.setRequestProperty("Content-Type", "text/xml");
                httpConnection.setRequestProperty("User-Agent",
                        "Java Client: Profile/MIDP-2.0 Configuration/CLDC-1.1");
                httpConnection.setRequestProperty("locale",
                        session.getLanguageID());
                logger.debug("X-newbay-upload-filesize= " +
                        session.getFileSize(fileId) + "");
                httpConnection.setRequestProperty("X-newbay-upload-filesize",
                        session.getFileSize(fileId) + "");

                logger.debug(">>>>>>>>>>>>> All the request has been send waiting now for a response.....");

                int len = length - bytesWritten;
                boolean lastPacket = false;

                if (len <= postChunkLimit) {
                    logger.debug("#1 String.valueOf(rest) = " +
                            String.valueOf(len));
                    httpConnection.setRequestProperty("Content-Length",
                            String.valueOf(len));
                    lastPacket = true;
                } else {
                    logger.debug("#2 String.valueOf(rest) = " +
                            String.valueOf(len));
                    httpConnection.setRequestProperty("Content-Length",
                            String.valueOf(postChunkLimit));
                }
                //  ----------------------------
                //   WRITE DATA TO HTTP REQUEST
                //  ----------------------------

                outputStream = httpConnection.openOutputStream();

                // Cancellation is checked after the output stream opens and before any data is
                // written; the caller then gets null.
                if (!running)
                // User has cancelled this upload
                {
                    closeStreams();
                    return null;
                }

                if (!lastPacket) {
                    outputStream.write(data, currentOffset, postChunkLimit);
                    bytesWritten = currentOffset - offset + postChunkLimit;
                    // Marks the time of the last write for the upload queue; finally resets it to
                    // -1.
                    transferMonitor.setCurrentTimestamp(System.currentTimeMillis());

                } else {
                    outputStream.write(data, currentOffset,
                            len);
                    bytesWritten = currentOffset - offset + len;
                    // get repsonse, return it; the code is read first, as a non-2xx reply
                    // throws at openInputStream
                    int responseCode = httpConnection.getResponseCode();
                    // 401 is returned as the status text "Sub : -1", so sendPayload reports a
                    // subscription failure.
                    if (responseCode == 401) { // authentication failed

                        return "Sub : -1";

                    } else if (responseCode != 200)
                    {
                        // This IOException is caught below, which also clears connectionOk.
                        throw (new IOException(
                                "Bad HTTP response code=" +
                                responseCode));
                    } else {
                        inputStream = httpConnection.openInputStream();
                        String msisdnFromResponse = httpConnection.
                                getHeaderField("X-originator");

                        logger.debug(
                                "sendViaHTTPConnection(), parsed MSISDN=" +
                                msisdnFromResponse);
                        // A different, non-empty MSISDN in X-originator replaces the stored one;
                        // it is ignored when no MSISDN is stored.
                        if (msisdnFromResponse != null && !msisdnFromResponse.equals("") &&
                                msisdn != null && !msisdn.equals(msisdnFromResponse)) {
                            session.setPostcardOptions(msisdnFromResponse, true, false);
                        }

                        // parse response text and return it
                        StringBuffer sb = new StringBuffer();
                        int ch;

                        // Each byte becomes one char, so the reply is read as single-byte text.
                        while ((ch = inputStream.read()) != -1) {
                            sb.append((char) ch);
                        }
                        responseString = sb.toString();
                        logger.debug(
                                ">>>>>>>>>>> sendViaHTTPConnection(), response string:\n" +
                                responseString);
                        return responseString;
                    }
                }
                // postChunkSize equals postChunkLimit, so this advances by one full request.
                currentOffset = currentOffset + postChunkSize;
            }
        } catch (InterruptedIOException e) {
            logger.error("sendViaHTTPConnection(), @" +
                    System.currentTimeMillis() + ", " +
                    Thread.currentThread() + ", InterruptedIOException: " + e);
            throw e;
        } catch (IOException e) {
            logger.error("sendViaHTTPConnection(), @" + System.currentTimeMillis() +
                    ", " + Thread.currentThread() + ", IOException: " + e);
            // Only plain IOExceptions mark the connection as broken; interrupted ones do not.
            connectionOk = false;
            throw e;
        } finally {
            logger.debug(
                    "Finally >>>>>>> ");
            // Runs on every exit from this method, including the early returns.
            closeStreams();
            transferMonitor.setCurrentTimestamp(-1);
        }

        return responseString;
    }

    /**
     * Sets the document id.
     *
     * @param documentId
     *            A new document id.
     */
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    /**
     * Sets the id of the file to upload
     *
     * @param fileId to set
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Getter for attribute 'uploadSource'.
     * @return the uploadSource
     */
    public UploadItem getUploadSource() {
        return uploadSource;
    }

    /**
     * Setter for attribute 'uploadSource'.
     * @param uploadSource the uploadSource to set
     */
    public void setUploadSource(UploadItem uploadSource) {
        this.uploadSource = uploadSource;
    }

    /**
     * Setter for transferMonitor
     * @param transfers UploadQueue of this connection
     */
    public void setTransferMonitor(UploadQueue transfers) {
        this.transferMonitor = transfers;
    }

    /**
     * Setter for attribute 'running'.
     * @param running the running to set
     */
    public void setRunning(boolean running) {
        // Clearing running stops the upload at the next chunk or request, since sendPayload and
        // postChunk both check it.
        this.running = running;
    }

    /**
     * Getter for attribute 'fileId'
     * @return the fileId of the file currently being sent by this connection
     */
    public String getFileId() {
        return this.fileId;
    }

    /**
     * Getter for attribute 'uploadComplete'
     * @return the uploadComplete
     */
    public boolean isUploadComplete() {
        return uploadComplete;
    }

    /**
     * Getter for attribute 'running'
     * @return the running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Getter for attribute 'connectionOk'
     * @return the connectionOk
     */
    public boolean isConnectionOk() {
        return connectionOk;
    }

    /**
     * Closes all streams and the httpconnection
     */
    public void closeStreams() {

        // Each close has its own try so one failure does not skip the others. A field is set to
        // null only when its close succeeded.
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            outputStream = null;
        } catch (IOException ioe) {
            logger.error("closeConnection(), IOException: " + ioe);
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
            inputStream = null;
        } catch (IOException ioe) {
            logger.error("closeConnection(), IOException: " + ioe);
        }

        try {
            if (httpConnection != null) {
                httpConnection.close();
            }
            httpConnection = null;
        } catch (IOException ioe) {
            logger.error("closeConnection(), IOException: " + ioe);
        }
    }
}
