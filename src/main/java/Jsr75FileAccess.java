/*
 * Reads, lists, sizes and deletes files through the JSR 75 FileConnection API, implementing
 * FileStore. Each operation opens its own connection with Connector.open and closes it before
 * returning, except openConnection, which hands the open connection to its caller. Every
 * connection-touching method is synchronized on the instance, so calls on one instance run one at
 * a time. Bare file names are resolved against getRootPath plus the static tempDir, which the
 * constructor may clear. IOExceptions are logged and turned into null, zero or no action rather
 * than passed on.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Instance state is only the logger and the retry flag; tempDir is static and shared by every
 * instance.
 */
public class Jsr75FileAccess implements FileStore {

    /**
     * Falls back to "/" when the platform reports no file.separator; getTempPath builds its URL
     * from this value.
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator") != null ? System.getProperty("file.separator") : "/";
    /**
     * Name of the directory to save the temp files in.
     */
    public static String tempDir = "temp/";
    private Logger logger  = Logger.getLogger("JSR75FileAccess");
    /** Set while readRange repeats a failed read, so that a second failure is not repeated. */
    private boolean retrying = false;

    /**
     * Clearing the static tempDir here changes it for every instance and every later call, so on
     * Samsung phones temp files are read and deleted directly in the root path.
     */
    public Jsr75FileAccess() {
        super();
        if (OnlineAlbum.phoneManufacturer.equals("samsung")) {
            tempDir = "";
        }
    }

    /**
     * Returns the entries from FileConnection.list, or null when the directory does not exist or
     * opening fails; the enumeration is obtained before the finally block closes the connection.
     */
    public synchronized Enumeration listFiles(String directoryLocator) throws SecurityException {
        Enumeration result = null;

        FileConnection connection = null;
        try {
            logger.debug("getDirectoryElements(), directoryLocator="+directoryLocator);
            connection = (FileConnection) Connector.open(directoryLocator, Connector.READ);
            if (connection.exists()) {
                result = connection.list();
            }
        }
        catch (IOException e) {
            logger.error("getDirectoryElements(), IOException: " + e);
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (IOException e) {
                logger.error("getDirectoryElements(), IOException closing InputStream/FileConnection: " + e);
            }
        }
        return result;
    }


    public synchronized byte[] readFile(String fileLocation) throws SecurityException {

        FileConnection connectionForFile = null;

        InputStream fileStream = null;

        try {
            if (fileLocation.indexOf("file://") == -1)
            {
                // a bare file name is resolved against the writable directory of the app
                String rootPath = getRootPath();
                if (rootPath == null) {
                    return null;
                }
                fileLocation = rootPath + tempDir + fileLocation;
            }
            logger.debug("getData() fileLocation="+fileLocation);
            connectionForFile = (FileConnection) Connector.open(fileLocation, Connector.READ);
            if (!connectionForFile.exists()) {
                logger.debug("getData(), File does not exist!");
                return null;
            }
            fileStream = connectionForFile.openInputStream();
            long length = connectionForFile.fileSize();
            // The buffer is sized from the reported file size before any byte is read, so the loop
            // below stops at that length even if more data follows.
            byte[] data = new byte[(int) length];
            int totalRead = 0;
            // Reads until the file size is reached or the stream ends; a stream that ends early
            // yields only the bytes read. An empty file yields an empty array.
            while (totalRead < length) {
                int lengthReaded = fileStream.read(data, totalRead, data.length - totalRead);
                if (lengthReaded == -1) {
                    break;
                }
                totalRead += lengthReaded;
            }
            // Trims the buffer when the stream ended early, e.g. a reported size of 100 with 60
            // bytes read returns a 60-byte array.
            if (totalRead < data.length) {
                byte[] newdata = new byte[totalRead];
                System.arraycopy(data, 0, newdata, 0, totalRead);
                data = newdata;
            }
            fileStream.close();
            connectionForFile.close();
            return data;
        } catch (IOException e) {
            logger.error("getData(), IOException: " + e.getMessage());
            return null;
        } finally { // asure that in any case (returning null, etc.) the connectionToFile will be closed!
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
                if (connectionForFile != null) {
                    connectionForFile.close();
                }
            } catch (IOException e) {
                logger.error("getData(), IOException closing InputStream/FileConnection: " + e);
            }
        }
    }


    /**
     * Returns the FileConnection still open, so the caller must close it; the location is used as
     * given, with no temp-directory resolution. A missing file's connection is closed before null
     * is returned, and an IOException also gives null.
     */
    public synchronized InputConnection openConnection(String fileLocation) throws SecurityException {

        FileConnection connectionForFile = null;

        try {
            connectionForFile = (FileConnection) Connector.open(fileLocation, Connector.READ);
            if (!connectionForFile.exists()) {
                logger.debug("getData(), File does not exist!");
                connectionForFile.close();
                return null;
            }
            return connectionForFile;

        } catch (IOException e) {
            logger.error("getInputConnection(), IOException: " + e.getMessage());
            return null;
        }
    }




    /**
     * Reads one block of length bytes starting at byte offset; the location is used as given, and
     * offset and length must not be negative.
     */
    public synchronized byte[] readRange(String fileLocation, int offset, int length) throws SecurityException {

        // The result is exactly length bytes, or null when the file is missing or its read fails
        // twice. Bytes that skip or a single read leave unfilled stay zero.
        byte[] data = new byte[length];

        FileConnection connectionForFile = null;

        InputStream fileStream = null;
        boolean shallRetry = false;
        try {
            connectionForFile = (FileConnection) Connector.open(fileLocation, Connector.READ);
            if (!connectionForFile.exists()) {
                logger.error("getData(), File does not exist!");
                return null;
            }
            fileStream = connectionForFile.openInputStream();

            fileStream.skip(offset);

            // A single read call whose count is only logged, e.g. offset 0 and length 4096 on a
            // 1000-byte file returns 4096 bytes with the last 3096 left zero.
            int bytesRead = fileStream.read(data, 0, length);
            logger.debug("getData(), read data with #bytes="+bytesRead);
        } catch (IOException e) {
            // the read is repeated once the streams are closed; a repeat that fails gives null
            logger.error("getData(), IOException when reading: " + e);
            logger.error("getData(), IOException message: " + e.getMessage());
            shallRetry = true;
            data = null;
        } finally {
            logger.debug("getData(), finally close.");
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
                if (connectionForFile != null) {
                    connectionForFile.close();
                }
                fileStream = null;
                connectionForFile = null;
            } catch (IOException e) {
                logger.error("getData(), IOException closing InputStream/FileConnection: " + e);
            }
            logger.debug("getData(), after finally close.");
            // A return inside finally takes the place of the try path's result. The retry runs
            // only after both handles are closed, and only once. Java monitors are reentrant, so
            // the recursive call does not block on this instance's lock.
            if (shallRetry && !retrying) {
                retrying = true;
                try {
                    return readRange(fileLocation, offset, length);
                } finally {
                    retrying = false;
                }
            }
        }
        return data;
    }


    /**
     * Returns the reported size, or 0 when the file is missing or the size cannot be read, so the
     * result alone cannot tell an empty file from a missing one.
     */
    public synchronized int sizeOf(String fileLocation) throws SecurityException {
        int fileSize = 0;
        FileConnection connectionForFile = null;
        try {
            connectionForFile = (FileConnection) Connector.open(fileLocation, Connector.READ);
            if (!connectionForFile.exists()) {
                logger.debug("getFileSize(), File does not exist! Return file size 0.");
                return fileSize;
            }
            // The long size from FileConnection is narrowed to int here.
            fileSize = (int) connectionForFile.fileSize();
            logger.debug("getFileSize(), determined size="+fileSize);
        } catch (IOException e) {
            logger.error("getFileSize(), IOException reading the size: " + e);

        } finally {
            try {
                if (connectionForFile != null) {
                    connectionForFile.close();
                }
            } catch (IOException e) {
                logger.error("getFileSize(), IOException closing file connection: " + e);
            }
        }
        return fileSize;
    }


    /**
     * Resolves the name as readFile does for bare names, root path + tempDir + name, and returns
     * silently when no root path is known.
     */
    public synchronized void deleteTempFile(String fileLocation) throws SecurityException {
        String rootPath = getRootPath();
        if (rootPath == null) {
            return;
        }
        FileConnection connectionForFile = null;
        try {
            // Connector.open without a mode opens the connection READ_WRITE, which delete needs.
            connectionForFile = (FileConnection) Connector.open(rootPath + tempDir + fileLocation);
            if (connectionForFile != null && connectionForFile.exists()) {
                connectionForFile.delete();
                logger.debug("deleteFile(), file deleted.");
            }
        } catch (IOException e) {
            logger.error("deleteFile(), IOException: " + e.getMessage());
        } finally {
            try {
                if (connectionForFile != null) {
                    connectionForFile.close();
                }
            } catch (IOException e) {
                logger.error("deleteFile(), IOException closing OutputStream/FileConnection: " + e);
            }
        }
    }


    public synchronized void deleteFile(String fileLocation) throws SecurityException {
        FileConnection connectionForFile = null;
        try {
            // Takes a full URL; a missing file is left alone, and an IOException while closing is
            // ignored.
            connectionForFile = (FileConnection) Connector.open(fileLocation);
            if (connectionForFile != null && connectionForFile.exists()) {
                connectionForFile.delete();
                logger.debug("deleteFile(), file deleted.");
            }
        } catch (IOException e) {
            logger.error("deleteFile(), IOException: " + e.getMessage());
        } finally {
            try {
                if (connectionForFile != null) {
                    connectionForFile.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /*
   * Return the first writable directory reported by the system properties, or a fallback depending on the phone
   */
    public String getRootPath() {
        // Tries the JSR 75 directory properties in the order private, photos, graphics, videos and
        // keeps the first non-null value.
        String dirName = System.getProperty("fileconn.dir.private"); //returned parameter
        if (dirName == null) {
            dirName = System.getProperty("fileconn.dir.photos");
        }
        if (dirName == null) {
            dirName = System.getProperty("fileconn.dir.graphics");
        }
        if (dirName == null) {
            dirName = System.getProperty("fileconn.dir.videos");
        }
        // phones which return null data are mapped here
        if (dirName == null) {
            // Sony Ericsson phones
            if (System.getProperty("com.sonyericsson.imei") != null) {
                // Reached only when all four properties are null; the Sony Ericsson property is
                // checked before the manufacturer string, so it wins when both match.
                dirName = "file:///c:/other/";
            }
            // Motorola phones
            else if (OnlineAlbum.phoneManufacturer.equals("moto")) {
                dirName = "file:///a/";
            }
            else if (OnlineAlbum.phoneManufacturer.equals("samsung")) {
                dirName = "file:///others/";
            }
        }
        // The result can still be null when no property is set and no listed phone matches;
        // readFile and deleteTempFile test for that.
        logger.debug("getWriteableDir() dirName="+dirName);
        return dirName;
    }

    public String getTempPath() {
        return "file://" + FILE_SEPARATOR;
    }

    public long getAvailableSpace(String strFileName) {
        long nAvailSize = 0;
        String Locator = strFileName.substring(0, 11); // substring to cut off the file/dir name
        logger.debug("getAvailableSpace() Locator="+Locator);
        FileConnection CurDir = null;
        try {
            CurDir = (FileConnection) Connector.open(Locator, Connector.READ_WRITE);
            // The free space of that root is returned; on an IOException the result stays 0.
            nAvailSize = CurDir.availableSize();
        } catch (IOException ioex) {
            logger.error("getAvailableSpace("+Locator+") Exception: " + ioex);
        }finally {
            try {
                if(CurDir!=null) CurDir.close();
            } catch (Exception e) {
            }
        }
        return nAvailSize;
    }

    /**
     * Returns a fixed URL that does not depend on getRootPath or tempDir.
     */
    public String getAppDir() {
        return "file:///c:/camera/temp/";
    }

    /**
     * Also a fixed URL, on a different root from getAppDir and likewise independent of getRootPath
     * and tempDir.
     */
    public String getUserDir() {
        return "file:///e:/dcim/temp/";
    }

}
