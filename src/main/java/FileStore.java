import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.InputConnection;

/**
 * Interface that can be used to access files on a filesystem.
 */

public interface FileStore {
    /**
     * Lists the files and directories that satisfy the specified filter.
     */
    public Enumeration listFiles(String filter) throws SecurityException;

    /**
     * Read entire file to a byte array.
     * If the file is big, use the openConnection method instead.
     */
    public byte[] readFile(String fileName) throws SecurityException;
    
    /**
     * Read a part of the file contents to a byte array.
     */
    public byte[] readRange(String fileName, int offset, int length) throws IOException, SecurityException;
    
    /**
     * Get the size of a file.
     */
    public int sizeOf(String fileName) throws SecurityException;
    
    /**
     * Deletes the file fileName in the temp folder under the root path.
     */
    public void deleteTempFile(String fileName) throws SecurityException;
    
    /**
     * Deletes the file name.
     */
    public void deleteFile(String fileName) throws SecurityException;
    
    /**
     * Gets the root-directory where the application can save its files.
     * @return The path where user can access files with this method
     */
    public String getRootPath();
    
    /**
     * Gets the path of directory where temp files can be stored.
     * @return The path in which temporary files for this application can be 
     * accessed.
     */
    public String getTempPath();
    
    /**
     * This will open an InputConnection for reading the input of the file.
     * Use this method to avoid reading the entire file at once to memory.
     */
    public InputConnection openConnection(String url) throws SecurityException;
    
    /**
     * Returns the free space of the root holding the file named by 
     * this filename.
     */ 
    public long getAvailableSpace(String fileName);
    
    /**
     * Get a path to application directory.
     */
    public String getAppDir();
    
    /**
     * Get a user specific path for storing the thumbnails
     */
    public String getUserDir();
}
