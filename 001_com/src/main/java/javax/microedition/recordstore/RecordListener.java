/*
 * Callbacks RecordStore makes after a record is added, changed or deleted, with that record's id.
 */
package javax.microedition.recordstore;

public interface RecordListener {
    void recordAdded(RecordStore recordStore, int i);

    void recordChanged(RecordStore recordStore, int i);

    void recordDeleted(RecordStore recordStore, int i);
}
