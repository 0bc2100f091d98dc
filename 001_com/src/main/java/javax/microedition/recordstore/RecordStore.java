/*
 * Provides record stores on Android app-private files. Each store has an index file name+".datrms"
 * holding only its record count, and each record is a file name_ID.datrms. OPEN_STORES shares one
 * instance per name with an open count, so openRecordStore and closeRecordStore must be paired,
 * and every record method first checks that the store is open. Ids run from 1 to recordCount and
 * are handed out in sequence by addRecord. File operations lock OPEN_STORES, and listeners hear
 * about changes after the index is rewritten.
 */
package javax.microedition.recordstore;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.AppCtrl;

public class RecordStore {
    /**
     * Name to open instance. Holding its lock also serializes all record file access across
     * stores.
     */
    private static final Hashtable OPEN_STORES = new Hashtable();
    private static String FILE_SUFFIX = ".datrms";
    private static String FILE_PREFIX = "RS";
    /**
     * Number of unclosed opens. At zero the instance is out of OPEN_STORES and every record method
     * throws RecordStoreNotOpenException.
     */
    private int openCount;
    private String name;
    /**
     * Highest id handed out so far. It is persisted by writeCount and grows only in addRecord.
     */
    private int recordCount;
    private final Vector listeners;

    /**
     * Reads the count from the index file. A missing index file creates one with count 0 if
     * allowed; otherwise RecordStoreNotFoundException is thrown. Other read errors are wrapped.
     */
    private RecordStore(String name2, boolean createIfNecessary) throws RecordStoreException {
        this.name = null;
        this.recordCount = 0;
        this.openCount = 0;
        this.listeners = new Vector();
        this.name = name2;
        this.recordCount = 0;
        try {
            readCount();
        } catch (FileNotFoundException e) {
            if (createIfNecessary) {
                writeCount();
            } else {
                throw new RecordStoreNotFoundException();
            }
        } catch (Exception e2) {
            throw new RecordStoreException("constr " + e2.getMessage());
        }
    }

    /**
     * Opens without creating, so a missing store throws RecordStoreNotFoundException. All record
     * files 1..count are then deleted, followed by the index file. Example: a store with 3 records
     * loses name_1, name_2 and name_3.datrms, then name.datrms.
     */
    public static void deleteStore(String recordStoreName) throws RecordStoreException {
        synchronized (OPEN_STORES) {
            if (OPEN_STORES.get(recordStoreName) != null) {
            }
            RecordStore rs = openRecordStore(recordStoreName, false);
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                rs.deleteRecord(i);
            }
            // Forcing the count to 1 makes the single close below drop the instance from
            // OPEN_STORES, however many opens were outstanding.
            rs.openCount = 1;
            rs.closeRecordStore();
            AppCtrl.activity.deleteFile(recordStoreName + FILE_SUFFIX);
        }
    }

    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
        return openRecordStore(recordStoreName, createIfNecessary, 0, true);
    }

    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary, int authmode, boolean writable) throws RecordStoreException {
        // Names must be 1 to 32 characters long, and authmode must be 0 or 1. The writable flag is
        // not checked.
        if (recordStoreName == null || recordStoreName.length() < 1 || recordStoreName.length() > 32 || (authmode != 0 && authmode != 1)) {
            throw new IllegalArgumentException();
        }
        synchronized (OPEN_STORES) {
            RecordStore rs = (RecordStore) OPEN_STORES.get(recordStoreName);
            if (rs == null) {
                rs = new RecordStore(recordStoreName, createIfNecessary);
                rs.openCount = 1;
                OPEN_STORES.put(recordStoreName, rs);
            } else {
                // Reopening returns the same instance: two opens need two closes before it leaves
                // OPEN_STORES.
                rs.openCount++;
            }
            return rs;
        }
    }

    public void closeRecordStore() throws RecordStoreNotOpenException {
        synchronized (OPEN_STORES) {
            if (this.openCount <= 0) {
                throw new RecordStoreNotOpenException();
            }
            this.openCount--;
            // The last close drops the instance and its listeners. The next open builds a fresh
            // instance that rereads the count from the file.
            if (this.openCount <= 0) {
                OPEN_STORES.remove(this.name);
                this.listeners.removeAllElements();
            }
        }
    }

    public int getNumRecords() throws RecordStoreNotOpenException {
        if (this.openCount <= 0) {
            throw new RecordStoreNotOpenException();
        }
        return this.recordCount;
    }

    public int getSizeAvailable() throws RecordStoreNotOpenException {
        if (this.openCount <= 0) {
            throw new RecordStoreNotOpenException();
        }
        // A fixed 10,485,760 bytes (10 x 1024 x 1024), not measured from storage.
        return 10485760;
    }

    public int getNextRecordId() throws RecordStoreNotOpenException {
        if (this.openCount <= 0) {
            throw new RecordStoreNotOpenException();
        }
        // Matches the file name addRecord will use next.
        return this.recordCount + 1;
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        if (this.openCount <= 0) {
            throw new RecordStoreNotOpenException();
        }
        synchronized (OPEN_STORES) {
            try {
                // Copies numBytes starting at offset. A range outside data throws and is wrapped
                // into RecordStoreException.
                byte[] buffer = new byte[numBytes];
                System.arraycopy(data, offset, buffer, 0, numBytes);
                // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name.
                // Example: with count 2 this writes name_3.datrms.
                FileOutputStream fos = AppCtrl.activity.openFileOutput(this.name + "_" + (this.recordCount + 1) + FILE_SUFFIX, 0);
                fos.write(buffer);
                fos.flush();
                fos.close();
                // The count rises only after the file is written, so a failed write leaves ids
                // unchanged.
                this.recordCount++;
                writeCount();
                notifyListeners(0, this.recordCount);
            } catch (Exception e) {
                throw new RecordStoreException("aR " + e.getMessage());
            }
        }
        return this.recordCount;
    }

    public void deleteRecord(int recordID) throws RecordStoreException {
        if (this.openCount <= 0) {
            throw new RecordStoreNotOpenException();
        } else if (recordID < 1 || recordID > this.recordCount) {
            throw new InvalidRecordIDException();
        } else {
            synchronized (OPEN_STORES) {
                // recordCount is not reduced, so the id stays in range. Reading it afterwards
                // fails with RecordStoreException because the file is gone.
                AppCtrl.activity.deleteFile(this.name + "_" + recordID + FILE_SUFFIX);
                writeCount();
                notifyListeners(2, recordID);
            }
        }
    }

    public int getRecordSize(int recordID) throws InvalidRecordIDException, RecordStoreNotOpenException {
        int result = 0;
        if (this.openCount <= 0) {
            throw new RecordStoreNotOpenException();
        } else if (recordID < 1 || recordID > this.recordCount) {
            throw new InvalidRecordIDException();
        } else {
            synchronized (OPEN_STORES) {
                try {
                    // Taken from the file length, which is 0 for a record file that does not
                    // exist.
                    result = (int) AppCtrl.activity.getFileStreamPath(this.name + "_" + recordID + FILE_SUFFIX).length();
                } catch (Exception e) {
                }
            }
            return result;
        }
    }

    public int getRecord(int recordID, byte[] buffer, int offset) throws RecordStoreException {
        int result = 0;
        byte[] data = readRecordBytes(recordID);
        if (!(data == null || data.length == 0)) {
            // Example: a 10-byte buffer at offset 4 holds 6 bytes, so an 8-byte record throws
            // ArrayIndexOutOfBoundsException before anything is copied.
            if (buffer.length - offset < data.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            System.arraycopy(data, 0, buffer, offset, data.length);
            result = data.length;
        }
        return result;
    }

    public byte[] readRecordBytes(int recordID) throws RecordStoreException {
        if (this.openCount <= 0) {
            throw new RecordStoreNotOpenException();
        } else if (recordID < 1 || recordID > this.recordCount) {
            throw new InvalidRecordIDException();
        } else {
            byte[] bArr;
            synchronized (OPEN_STORES) {
                try {
                    FileInputStream fis = AppCtrl.activity.openFileInput(this.name + "_" + recordID + FILE_SUFFIX);
                    DataInputStream dis = new DataInputStream(fis);
                    try {
                        // The buffer is sized from the file length. An empty record file throws
                        // here and is reported as a RecordStoreException.
                        int streamSize = (int) AppCtrl.activity.getFileStreamPath(this.name + "_" + recordID + FILE_SUFFIX).length();
                        if (((long) streamSize) == 0) {
                            throw new Exception();
                        }
                        byte[] dist = new byte[streamSize];
                        dis.readFully(dist);
                        bArr = dist;
                    } finally {
                        dis.close();
                    }
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                    throw new RecordStoreException("gR FNF " + fe.getMessage());
                } catch (Exception e) {
                    throw new RecordStoreException("gR " + e.getMessage());
                }
            }
            return bArr;
        }
    }

    public void setRecord(int recordID, byte[] newData, int offset, int numBytes) throws RecordStoreException {
        if (this.openCount <= 0) {
            throw new RecordStoreNotOpenException();
        } else if (recordID < 1 || recordID > this.recordCount) {
            throw new InvalidRecordIDException();
        } else {
            synchronized (OPEN_STORES) {
                try {
                    // Replaces the whole record file with just the given slice, so the record's
                    // size becomes numBytes.
                    FileOutputStream fos = AppCtrl.activity.openFileOutput(this.name + "_" + recordID + FILE_SUFFIX, 0);
                    fos.write(newData, offset, numBytes);
                    fos.flush();
                    fos.close();
                    writeCount();
                    notifyListeners(1, recordID);
                } catch (Exception e) {
                    throw new RecordStoreException("sR " + e.getMessage());
                }
            }
        }
    }

    // The store's index file holds only the record count
    private void writeCount() throws RecordStoreException {
        try {
            // Rewrites the index with a single int in private mode. Errors are logged under tag
            // "RS" and then rethrown.
            DataOutputStream dos = new DataOutputStream(AppCtrl.activity.openFileOutput(this.name + FILE_SUFFIX, 0));
            dos.writeInt(this.recordCount);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            Log.e(FILE_PREFIX, "sRSI '" + this.name + "' w error!");
            throw new RecordStoreException("" + e.getMessage());
        }
    }

    private void readCount() throws FileNotFoundException, RecordStoreException {
        try {
            DataInputStream dis = new DataInputStream(AppCtrl.activity.openFileInput(this.name + FILE_SUFFIX));
            this.recordCount = dis.readInt();
            dis.close();
        } catch (FileNotFoundException e) {
            // Rethrown unchanged so the constructor can tell a missing store from an unreadable
            // one.
            throw e;
        } catch (IOException e2) {
            throw new RecordStoreException("" + e2.getMessage());
        }
    }

    // type: 0 = added, 1 = changed, 2 = deleted
    private void notifyListeners(int type, int recordId) {
        // Null entries are skipped. Callbacks run while the listeners lock is held, and from
        // record methods also while OPEN_STORES is held.
        synchronized (this.listeners) {
            int i = 0;
            while (i < this.listeners.size()) {
                RecordListener listener = (RecordListener) this.listeners.elementAt(i);
                if (listener != null) {
                    switch (type) {
                        case 0:
                            listener.recordAdded(this, recordId);
                            break;
                        case 1:
                            listener.recordChanged(this, recordId);
                            break;
                        case 2:
                            listener.recordDeleted(this, recordId);
                            break;
                    }
                }
                i++;
            }
        }
    }
}
