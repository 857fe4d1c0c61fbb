/*
 * Persists the application's data in MIDP record stores. Single-value data (settings, terms flag,
 * image status table, postcard state) is one serialized blob in record 1: writeRecord replaces it,
 * or adds it when the record does not exist, and readRecord returns null when it is missing.
 * Multi-record stores, such as thumbnails and the generic stores callers name, are walked by id
 * from 1 up to getNextRecordID, skipping deleted ids. Each operation opens its store, creating it
 * if absent, and closes it in a finally block through close. The setup data is loaded on first use
 * and then cached.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The application's record stores: the settings vector (msisdn, setup complete, registered,
 * language id), the terms flag, the image status table, thumbnails, the generic records that
 * PhotoboxModel names ("albumElements", "albumChangeLog", "albumConfig"), and the setup data
 * shipped with the application.
 */
public class SettingsStore {

    /**
     * A value kept as one record of a store.
     */
    public interface Record {
        /**
         * Implementations write their fields to out; toBytes turns the result into the bytes that
         * addRecord and setRecord store.
         */
        public void write(DataOutputStream out) throws IOException;
    }

    private Logger log;
    private SetupData setupData;

    public SettingsStore() {
        log = Logger.getLogger("SettingsStore");
        log.setLevel(LogLevel.DEFAULT_LEVEL);
    }

    /**
     * Writes a string as UTF, a null string as "".
     */
    public static void writeString(DataOutputStream out, String value) throws IOException {
        // writeUTF cannot take null, so null is stored as an empty string and reads back as "".
        out.writeUTF(value == null ? "" : value);
    }

    // settings: 0 msisdn, 1 setup complete, 2 registered, 3 language id ("" until one is chosen)
    public Vector getSettings() {
        Vector settings = new Vector(4);
        // The blob is an int count followed by that many UTF strings, as saveSettings writes it.
        byte[] data = readRecord("settings", 1);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    settings.addElement(in.readUTF());
                }
            } catch (IOException ex) {
                log.error("getSettings() IOException: " + ex);
                // A partly read record is dropped whole, so the defaults below apply rather than a
                // vector cut short.
                settings.removeAllElements();
            }
        }
        // Defaults for a missing, empty or unreadable record: no msisdn, setup not complete, not
        // registered, no language chosen.
        if (settings.size() == 0) {
            settings.addElement("");
            settings.addElement("false");
            settings.addElement("false");
            settings.addElement("");
        }
        return settings;
    }

    public void saveSettings(Vector settings) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The count goes first so getSettings knows how many strings to read back.
            out.writeInt(settings.size());
            for (int i = 0; i < settings.size(); i++) {
                writeString(out, (String) settings.elementAt(i));
            }
            writeRecord("settings", 1, bytes.toByteArray());
        } catch (Exception ex) {
            log.error("saveSettings() Exception: " + ex);
        }
    }

    public void savePostcardOptions(String msisdn, boolean setupComplete, boolean registered) {
        // Reading the stored vector first keeps the language id at index 3; the booleans are
        // stored as the strings "true" and "false".
        Vector settings = getSettings();
        settings.setElementAt(msisdn == null ? "" : msisdn, 0);
        settings.setElementAt(String.valueOf(setupComplete), 1);
        settings.setElementAt(String.valueOf(registered), 2);
        saveSettings(settings);
    }

    public String getMsisdn() {
        return (String) getSettings().elementAt(0);
    }

    public boolean isSetupComplete() {
        // Only the exact string "true" counts; the default "false" and any other text give false.
        return "true".equals(getSettings().elementAt(1));
    }

    public void setTermsAccepted(boolean accepted) throws IOException, RecordStoreException {
        // One byte, 1 for accepted and 0 otherwise; unlike the other savers, store failures reach
        // the caller here.
        writeRecord("terms", 1, new byte[]{(byte) (accepted ? 1 : 0)});
    }

    public boolean isTermsAccepted() {
        byte[] data = readRecord("terms", 1);
        // A missing record reads as null, so terms count as not accepted until
        // setTermsAccepted(true) has run.
        return data != null && data[0] == 1;
    }

    // image status table, keyed by locator
    public Hashtable loadImageStatus() {
        Hashtable table = new Hashtable(20);
        byte[] data = readRecord("imageStatus", 1);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // Same count-then-entries layout that saveImageStatus writes; an entry whose
                // locator was already read replaces the earlier one.
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    ImageStatus entity = new ImageStatus(0);
                    entity.read(in);
                    table.put(entity.getLocator(), entity);
                }
            } catch (IOException ex) {
                // Unlike getSettings, entries read before the failure stay in the returned table.
                log.error("loadImageStatus() IOException: " + ex);
            }
        }
        return table;
    }

    public void saveImageStatus(Hashtable table) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The count is the table's size, matching the entries the loop writes; Hashtable order
            // is not kept, and loading keys the entries by locator again.
            out.writeInt(table.size());
            Enumeration e = table.elements();
            while (e.hasMoreElements()) {
                ((ImageStatus) e.nextElement()).write(out);
            }
            writeRecord("imageStatus", 1, bytes.toByteArray());
        } catch (Exception ex) {
            log.error("saveImageStatus() Exception: " + ex);
        }
    }

    // thumbnails, keyed by ImageRecord key
    public Hashtable getThumbnails() {
        Hashtable thumbnails = new Hashtable(10);
        // Each record holds one serialized ImageRecord; a record that fails to parse is logged and
        // skipped while the others still load.
        Vector records = getRecords("thumbnails");
        for (int i = 0; i < records.size(); i++) {
            try {
                ImageRecord record = new ImageRecord();
                record.read(new DataInputStream(new ByteArrayInputStream((byte[]) records.elementAt(i))));
                // A later record with the same key replaces an earlier one in the map.
                thumbnails.put(record.getKey(), record);
            } catch (IOException ex) {
                log.error("getThumbnails() IOException: " + ex);
            }
        }
        return thumbnails;
    }

    public void removeThumbnail(String key) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("thumbnails", true);
            // Ids run from 1 to below getNextRecordID; deleted ids throw InvalidRecordIDException
            // and are skipped, and every record with a matching key is deleted, not only the
            // first.
            int next = store.getNextRecordID();
            for (int id = 1; id < next; id++) {
                try {
                    ImageRecord record = new ImageRecord();
                    record.read(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))));
                    if (record.getKey().equals(key)) {
                        store.deleteRecord(id);
                    }
                } catch (InvalidRecordIDException ex) {
                    // deleted record
                }
            }
        } catch (Exception ex) {
            log.error("removeThumbnail() Exception: " + ex);
        } finally {
            close(store, log);
        }
    }

    /**
     * Keeps the four values its callers hand over (the pausing controller's index and position,
     * the postcard's source and address kind) in the "postcard" store.
     */
    public void savePostcardState(int controllerIndex, int position, int sourceType, boolean addressFromContacts) {
        // Three ints then a boolean, in this order, which a reader must follow; writing always to
        // record 1 makes each save replace the last.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(controllerIndex);
            out.writeInt(position);
            out.writeInt(sourceType);
            out.writeBoolean(addressFromContacts);
            writeRecord("postcard", 1, bytes.toByteArray());
        } catch (Exception ex) {
            log.error("savePostcardState() Exception: " + ex);
        }
    }

    /**
     * The setup data is read once from /setup.txt, shipped with the application.
     */
    public SetupData getSetupData() {
        if (setupData == null) {
            try {
                // Any exception here leaves a default SetupData in the field, so later calls
                // return it without reading the resource again.
                InputStream in = getClass().getResourceAsStream("/setup.txt");
                setupData = new SetupData(in);
                in.close();
            } catch (Exception ex) {
                log.error("getSetupData() Exception: " + ex);
                setupData = new SetupData();
            }
        }
        return setupData;
    }

    // generic records, in record id order
    public Vector getRecords(String storeName) {
        Vector records = new Vector(10);
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // The vector keeps id order but not the ids themselves; deleted ids leave no gap in
            // it.
            int next = store.getNextRecordID();
            for (int id = 1; id < next; id++) {
                try {
                    records.addElement(store.getRecord(id));
                } catch (InvalidRecordIDException ex) {
                    // deleted record
                }
            }
        } catch (RecordStoreException ex) {
            log.error("getRecords(" + storeName + ") RecordStoreException: " + ex);
        } finally {
            close(store, log);
        }
        return records;
    }

    /**
     * Returns the id the store gave the new record, the id that setRecord and deleteRecord take.
     */
    public int addRecord(Record value, String storeName) throws IOException, RecordStoreException {
        byte[] data = toBytes(value);
        // The value is serialized before the store opens, so a failing Record write leaves the
        // store untouched.
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            return store.addRecord(data, 0, data.length);
        } finally {
            close(store, log);
        }
    }

    public void setRecord(Record value, String storeName, int id) throws IOException, RecordStoreException {
        // An id with no record makes writeRecord add one, which gets the store's next id rather
        // than necessarily id.
        writeRecord(storeName, id, toBytes(value));
    }

    public void deleteRecord(String storeName, int id) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            store.deleteRecord(id);
        } finally {
            close(store, log);
        }
    }

    /**
     * Deleting the store drops every record at once; a store that does not exist counts as already
     * clear.
     */
    public void clearRecords(String storeName) throws RecordStoreException {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException ex) {
            // nothing to clear
        }
    }

    /**
     * The id that the next addRecord on this store will return.
     */
    public int nextRecordId(String storeName) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            return store.getNextRecordID();
        } finally {
            close(store, log);
        }
    }

    private byte[] toBytes(Record value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        value.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /**
     * Opening with create true makes an empty store on first read, so a value never written shows
     * up as InvalidRecordIDException and returns null without a log entry.
     */
    private byte[] readRecord(String storeName, int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            return store.getRecord(id);
        } catch (InvalidRecordIDException ex) {
            return null;
        } catch (RecordStoreException ex) {
            log.error("readRecord(" + storeName + ") RecordStoreException: " + ex);
            return null;
        } finally {
            close(store, log);
        }
    }

    /**
     * Replaces the record; a record that was never added (a fresh store) is added instead.
     */
    private void writeRecord(String storeName, int id, byte[] data) throws RecordStoreException {
        // Failures other than a missing id, including those of openRecordStore, reach the caller;
        // the saving methods above catch and log them.
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            store.setRecord(id, data, 0, data.length);
        } catch (InvalidRecordIDException ex) {
            store.addRecord(data, 0, data.length);
        } finally {
            close(store, log);
        }
    }

    /** Closes a store opened by the caller, logging a failure through the caller's logger. */
    static void close(RecordStore store, Logger log) {
        // store is null when openRecordStore failed; a close failure is only logged, so it never
        // replaces the caller's result or exception.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            log.error("close() RecordStoreException: " + ex);
        }
    }
}
