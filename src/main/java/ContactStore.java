import java.util.Vector;

/**
 * The phonebook the postcard reads addresses from and adds them to.
 */
public interface ContactStore {
    public Vector getContactNames() throws SecurityException;

    public Address getContact(String name) throws SecurityException;

    public void saveContact(Address contact, boolean overwriteExisting) throws SecurityException;
}
