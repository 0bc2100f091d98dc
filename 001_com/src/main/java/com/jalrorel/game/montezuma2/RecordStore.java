/*
 * Keeps named stores of numbered byte records as private app files through AppCtrl.activity. An
 * index file holds the record count as one int, and record N lives in its own file named after the
 * store and N, with ids starting at 1. openStore hands out one shared instance per name and counts
 * opens; close releases it when the count reaches zero, and record methods throw
 * StoreClosedException once that count is zero. File work runs under the openStores lock, which
 * serializes operations across all stores, and changes are reported to registered listeners.
 */
package com.jalrorel.game.montezuma2;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class RecordStore {
    private static String fileSuffix = ".datrms";
    private static String logTag = "RS";
    /**
     * Registry of open stores by name, also used as the lock around file access.
     */
    private static final Hashtable openStores = new Hashtable();

    private String storeName = null;
    private int numRecords = 0;
    /**
     * Opens not yet matched by a close; zero means closed.
     */
    private int openCount = 0;
    
    private final Vector listeners = new Vector();
    
    /**
     * A missing index file creates an empty store when canCreate is set and otherwise throws
     * StoreNotFoundException; other failures become a StoreException prefixed "constr".
     */
    private RecordStore(String storeName, boolean canCreate) throws StoreException {
        this.storeName = storeName;
        numRecords = 0;
        try {
            loadCount();
        } catch (FileNotFoundException ex) {
            if (canCreate) {
                saveCount();
            } else {
                throw new StoreNotFoundException();
            }
        } catch (Exception ex) {
            throw new StoreException("constr " + ex.getMessage());
        }
    }

    public static void deleteStore(String storeName) throws StoreException {
        // removes every record file, force-closes the store, then removes its index file
        synchronized (openStores) {
            if (openStores.get(storeName) != null) {
            }
            // Opening raises the count and throws StoreNotFoundException if the store has no index
            // file.
            RecordStore rs = open(storeName, false);
            int i;
            for (i=1; i<=rs.getNumRecords(); ++i) {
                rs.deleteRecord(i);
            }
            // Forces the count to 1 so the close below removes the store from the registry even if
            // other callers still hold it.
            rs.openCount = 1;
            rs.close();
            
            AppCtrl.activity.deleteFile(storeName + fileSuffix);
        }
    }

    public static RecordStore open(String storeName, boolean canCreate) throws StoreException {
        return openStore(storeName, canCreate, RecordStore.AUTHMODE_PRIVATE, true);
    }

    public static RecordStore openStore(String storeName, boolean canCreate, int mode, boolean readWrite)
            throws StoreException {

        // Names must be 1 to 32 characters long and the mode one of the two AUTHMODE constants,
        // else IllegalArgumentException.
        if ( (storeName == null) || (storeName.length() < 1) ||
             (storeName.length() > MAX_RECORDSTORENAME_LENGTH) ||
             ( (mode!=AUTHMODE_PRIVATE) && (mode!=AUTHMODE_ANY)) ) {
            throw new IllegalArgumentException();
        }
        synchronized (openStores) {
            RecordStore rs = (RecordStore)openStores.get(storeName);
            // Reopening a name returns the same instance, so callers share numRecords and the
            // listeners.
            if (rs == null) {
                rs = new RecordStore(storeName, canCreate);
                rs.openCount = 1;
                openStores.put(storeName, rs);
            } else {
                rs.openCount++;
            }
            return rs;
        }
    }

    public void close() throws StoreClosedException {
        synchronized (openStores) {
            // Closing more times than opened throws.
            if (openCount <= 0) {
                throw new StoreClosedException();
            }
            --openCount;
            if (openCount <= 0) {
                openStores.remove(storeName);
                // Listeners are dropped only at the last close.
                listeners.removeAllElements();
            }
        }
    }

    public int getNumRecords() throws StoreClosedException {
        if (openCount <= 0) {
            throw new StoreClosedException();
        }
        return numRecords;
    }

    public int getMaxSize() throws StoreClosedException {
        if (openCount <= 0) {
            throw new StoreClosedException();
        }
        // A fixed 10 MiB, 10485760 bytes.
        return 10 * 1024 * 1024;
    }

    public int getNextRecordId() throws StoreClosedException {
        if (openCount <= 0) {
            throw new StoreClosedException();
        }
        // Ids are assigned in sequence, so this is the id addRecord will use next.
        return numRecords + 1;
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws StoreException {
        if (openCount <= 0) {
            throw new StoreClosedException();
        }
        synchronized (openStores) {
            try {
                // Copies exactly numBytes starting at offset; arraycopy throws on a bad range,
                // which is caught and becomes a StoreException prefixed "aR".
                byte[] newData = new byte[numBytes];
                System.arraycopy(data, offset, newData, 0, numBytes);
                FileOutputStream out = AppCtrl.activity.openFileOutput(storeName + "_" + (numRecords+1) + fileSuffix, Context.MODE_PRIVATE);
                out.write(newData);
                out.flush();
                out.close();
                // The count is raised only after the file is written, then saved before listeners
                // hear of the new id; with 3 records the data goes to file 4 and 4 is returned.
                ++numRecords;
                saveCount();
                notifyListeners(RecordStore.LISTENER_ACTION_ITEM_ADDED, numRecords);
            } catch (Exception ex) {
                throw new StoreException("aR " + ex.getMessage());
            }
        }
        return numRecords;
    }

    public void deleteRecord(int num) throws StoreException {
        if (openCount <= 0) {
            throw new StoreClosedException();
        }
        if ((num < 1) || (num > numRecords)) {
            throw new InvalidRecordIdException();
        }
        synchronized (openStores) {
            // Only the record file is removed and numRecords stays, so ids are not reused; the
            // deleted id still passes the range check, but reading it fails with a file-not-found
            // StoreException.
            AppCtrl.activity.deleteFile(storeName + "_" + num + fileSuffix);

            saveCount();
            notifyListeners(RecordStore.LISTENER_ACTION_ITEM_DELETED, num);
        }
    }

    public int getRecordSize(int num) throws InvalidRecordIdException, StoreClosedException {
        if (openCount <= 0) {
            throw new StoreClosedException();
        }
        if ((num < 1) || (num > numRecords)) {
            throw new InvalidRecordIdException();
        }
        synchronized (openStores) {
            int len = 0;
            try {
                // File.length returns 0 for a missing file, so a deleted record reports size 0.
                len = (int)(AppCtrl.activity.getFileStreamPath(storeName + "_" + num + fileSuffix).length());
            } catch (Exception ex) {
                len = 0;
            }
            return len;
        }
    }

    public int getRecord(int num, byte[] buf, int offset) throws StoreException {
        int numRead = 0;
        byte[] newData = readRecord(num);
        if (newData != null && newData.length != 0) {
            // Throws if the buffer from offset cannot hold the whole record; otherwise returns the
            // number of bytes copied.
            if (buf.length - offset < newData.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            System.arraycopy(newData, 0, buf, offset, newData.length);
            numRead = newData.length;
        }
        return numRead;
    }

    public byte[] readRecord(int num) throws StoreException {
        if (openCount <= 0) {
            throw new StoreClosedException();
        }
        if ((num < 1) || (num > numRecords)) {
            throw new InvalidRecordIdException();
        }
        synchronized (openStores) {
            try {
                FileInputStream in = AppCtrl.activity.openFileInput(storeName + "_" + num + fileSuffix);
                // The length is taken from the file so that one readFully reads the whole record.
                int len = (int)(AppCtrl.activity.getFileStreamPath(storeName + "_" + num + fileSuffix).length());
                // An empty record file is reported as a StoreException.
                if (len == 0) {
                    in.close();
                    throw new Exception();
                }

                DataInputStream d = new DataInputStream(in);
                byte[] data = new byte[len];
                d.readFully(data);
                d.close();
                return data;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                throw new StoreException("gR FNF " + ex.getMessage());
            } catch (Exception ex) {
                throw new StoreException("gR " + ex.getMessage());
            }
        }
    }

    public void setRecord(int num, byte[] buf, int offset, int numBytes) throws StoreException {
        if (openCount <= 0) {
            throw new StoreClosedException();
        }
        if ((num < 1) || (num > numRecords)) {
            throw new InvalidRecordIdException();
        }
        synchronized (openStores) {
            try {
                // Replaces the whole record file with the given slice; the count is unchanged but
                // is written again.
                FileOutputStream out = AppCtrl.activity.openFileOutput(storeName + "_" + num + fileSuffix, Context.MODE_PRIVATE);
                out.write(buf, offset, numBytes);
                out.flush();
                out.close();
                saveCount();
                notifyListeners(RecordStore.LISTENER_ACTION_ITEM_CHANGED, num);
            } catch (Exception ex) {
                throw new StoreException("sR " + ex.getMessage());
            }
        }
    }

    private void saveCount() throws StoreException {
        try {
            // Overwrites the index file with the count as a 4-byte big-endian int.
            FileOutputStream fos = AppCtrl.activity.openFileOutput(storeName + fileSuffix, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeInt(numRecords);
            dos.flush();
            dos.close();
        } catch (IOException ex) {
            Log.e(logTag, "sRSI '" + storeName + "' w error!");
            throw new StoreException("" + ex.getMessage());
        }
    }

    private void loadCount() throws StoreException, FileNotFoundException {
        try {
            FileInputStream fis = AppCtrl.activity.openFileInput(storeName + fileSuffix);
            DataInputStream dis = new DataInputStream(fis);
            numRecords = dis.readInt();
            dis.close();
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw new StoreException("" + ex.getMessage());
        }
    }

    private void notifyListeners(int eventType, int recordId) {
        synchronized (listeners) {
            // Unknown event types and null entries are skipped.
            for (int i = 0; i < listeners.size(); ++i) {
                ItemEventListener l = (ItemEventListener) listeners.elementAt(i);
                if (l != null) {
                    switch (eventType) {
                        case LISTENER_ACTION_ITEM_ADDED:
                            l.onItemAdded(this, recordId);
                            break;
                        case LISTENER_ACTION_ITEM_CHANGED:
                            l.onItemUpdated(this, recordId);
                            break;
                        case LISTENER_ACTION_ITEM_DELETED:
                            l.onItemRemoved(this, recordId);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The three listener codes select the callback in notifyListeners, and the two AUTHMODE values
     * are the only modes openStore accepts.
     */
    private static final int MAX_RECORDSTORENAME_LENGTH = 32;
    private static final int LISTENER_ACTION_ITEM_ADDED = 0;
    private static final int LISTENER_ACTION_ITEM_CHANGED = 1;
    private static final int LISTENER_ACTION_ITEM_DELETED = 2;
    private static final int AUTHMODE_PRIVATE = 0;
    private static final int AUTHMODE_ANY = 1;
}
