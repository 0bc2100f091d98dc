/*
 * A numbered-record store over app-private files. A header file name.datrms holds the record count
 * as one int, and record n lives in name_n.datrms. open builds an instance: it reads the count, or
 * writes a header with count 0 when create is set and the header can't be read. append writes a
 * new record and rewrites the header, while readFirst and overwriteFirst touch only record 1, and
 * delete removes every record file and then the header. appContext is static and is set from
 * AppCtrl.context by the constructor, so delete depends on a store having been opened first.
 */
package com.jalrorel.game.montezuma2;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DatRecordStore {
    private int count;
    private String baseName;
    /**
     * Shared by all instances and by the static delete.
     */
    private static Context appContext = null;

    /**
     * A failed header read without create leaves count at 0 and writes nothing; a failed save
     * throws IOException, which open catches.
     */
    private DatRecordStore(String name, boolean create) throws IOException {
        count = 0;
        this.baseName = name;
        appContext = AppCtrl.context;

        // try to retrieve number of recorded entries
        try {
            FileInputStream fis = appContext.openFileInput(name + ".datrms");
            DataInputStream dis = new DataInputStream(fis);
            this.count = dis.readInt();
            dis.close();
        } catch (Exception e) {
            if (create) {
                this.save();
            }
        }
    }

    /**
     * Returns null when construction throws, so callers must check the result.
     */
    public static DatRecordStore open(String name, boolean create) {
        DatRecordStore drs = null;
        try {
            drs = new DatRecordStore(name, create);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drs;
    }

    /**
     * Takes the count from the header, or 0 if it can't be read, then deletes name_1 to name_count
     * and finally the header.
     */
    public static void delete(String name) {
        int count = 0;
        try {
            FileInputStream fis = appContext.openFileInput(name + ".datrms");
            DataInputStream dis = new DataInputStream(fis);
            count = dis.readInt();
            dis.close();
        } catch (Exception e) {
            // ..ignore
        }
        // records are numbered from 1 to count
        for (int i = 1; i <= count; i++) {
            try {
                appContext.deleteFile(name + "_" + i + ".datrms");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        appContext.deleteFile(name + ".datrms");
    }

    private void save() throws IOException {
        FileOutputStream fos = appContext.openFileOutput(this.baseName + ".datrms", Context.MODE_PRIVATE);
        DataOutputStream dos = new DataOutputStream(fos);
        dos.writeInt(this.count);
        dos.flush();
        dos.close();
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * Writes the first len bytes of inbuf, copied from index 0, as record count+1 and returns the
     * new count, which is that record's number; e.g. a store holding 2 records writes
     * name_3.datrms and returns 3. The count is raised before the write and I/O errors are only
     * printed, so the returned number advances even when writing fails.
     */
    public final int append(byte[] inbuf, int i, int len) {
        byte[] data = new byte[len];
        System.arraycopy(inbuf, 0, data, 0, len);
        this.count++;
        try {
            FileOutputStream fos = appContext.openFileOutput(this.baseName + "_" + this.count + ".datrms", Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.write(data);
            dos.flush();
            dos.close();
            this.save();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.count;
    }

    /**
     * Replaces record 1 with the first len bytes of inbuf; nothing happens on an empty store.
     */
    public final void overwriteFirst(int i, byte[] inbuf, int j, int len) {
        if (1 <= this.count) {
            byte[] data = new byte[len];
            System.arraycopy(inbuf, 0, data, 0, len);
            try {
                FileOutputStream fos = appContext.openFileOutput(this.baseName + "_1" + ".datrms", Context.MODE_PRIVATE);
                DataOutputStream dos = new DataOutputStream(fos);
                dos.write(data);
                dos.flush();
                dos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads all of record 1, with the buffer sized by available(). Any IOException, a missing file
     * included, is rethrown unchecked through sneakyThrow.
     */
    public final byte[] readFirst(int j) {
        try {
            FileInputStream fis = appContext.openFileInput(this.baseName + "_1" + ".datrms");
            DataInputStream dis = new DataInputStream(fis);
            byte[] data = new byte[fis.available()];
            dis.readFully(data);
            dis.close();
            return data;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
