package javax.microedition.recordstore;

/**
 * Thrown when a record id is below 1 or above the record count.
 */
public class InvalidRecordIDException extends RecordStoreException {
}
