/*
 * Keeps the phonebook in the "contacts" record store, one serialized Address per record. Every
 * lookup walks each record ID from 1 up to the store's next ID, reading and parsing each record
 * and skipping deleted IDs. saveContact uses the same scan to find an existing record with the
 * same name. Each public call opens the store and closes it in a finally block. Failures are
 * logged, not thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The phonebook kept in the "contacts" record store, one Address per record (the host has no
 * PIM). Contacts are found by name.
 */
public class ContactManager implements ContactStore {
    private Logger log;

    public ContactManager() {
        log = Logger.getLogger("ContactManager");
        log.setLevel(LogLevel.DEFAULT_LEVEL);
    }

    public Vector getContactNames() {
        Vector names = new Vector(10);
        Vector contacts = readContacts(null);
        for (int i = 0; i < contacts.size(); i++) {
            names.addElement(((Address) contacts.elementAt(i)).getName());
        }
        return names;
    }

    public Address getContact(String name) {
        Vector contacts = readContacts(name);
        // The first match in record-ID order wins. Null means no record has that name, or the
        // store could not be read.
        return contacts.size() > 0 ? (Address) contacts.elementAt(0) : null;
    }

    /**
     * Adds the contact; one with the same name is replaced only when overwriteExisting is set,
     * else it is kept as it is.
     */
    public void saveContact(Address contact, boolean overwriteExisting) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            contact.write(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();

            store = RecordStore.openRecordStore("contacts", true);
            // -1 means no record has this name, so a new one is added. A match with
            // overwriteExisting false writes nothing.
            int id = findContact(store, contact.getName());
            if (id == -1) {
                store.addRecord(data, 0, data.length);
            } else if (overwriteExisting) {
                store.setRecord(id, data, 0, data.length);
            }
        } catch (Exception ex) {
            log.error("saveContact() Exception: " + ex);
        } finally {
            SettingsStore.close(store, log);
        }
    }

    /**
     * All contacts in record order, or those with the given name when name is not null.
     */
    private Vector readContacts(String name) {
        Vector contacts = new Vector(10);
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("contacts", true);
            // Record IDs start at 1 and getNextRecordID is one past the highest issued, so deleted
            // IDs are visited too. Example: records 1 to 3 with 2 deleted gives next = 4; IDs 1, 2
            // and 3 are read, and 2 yields null.
            int next = store.getNextRecordID();
            for (int id = 1; id < next; id++) {
                Address address = readContact(store, id);
                // A null name matches every record.
                if (address != null && (name == null || name.equals(address.getName()))) {
                    contacts.addElement(address);
                }
            }
        } catch (RecordStoreException ex) {
            log.error("readContacts() RecordStoreException: " + ex);
        } finally {
            SettingsStore.close(store, log);
        }
        return contacts;
    }

    private int findContact(RecordStore store, String name) throws RecordStoreException {
        int next = store.getNextRecordID();
        for (int id = 1; id < next; id++) {
            Address address = readContact(store, id);
            if (address != null && address.getName().equals(name)) {
                return id;
            }
        }
        return -1;
    }

    private Address readContact(RecordStore store, int id) throws RecordStoreException {
        try {
            Address address = new Address();
            address.read(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))));
            return address;
        } catch (InvalidRecordIDException ex) {
            // A removed record's ID throws here; returning null lets the scans step over it.
            return null; // deleted record
        } catch (IOException ex) {
            // A record that cannot be parsed is skipped like a deleted one. Other
            // RecordStoreExceptions reach the caller.
            log.error("readContact() IOException: " + ex);
            return null;
        }
    }
}
