/*
 * Thrown when a store is opened without creation and its file is absent.
 */
package javax.microedition.recordstore;

public class RecordStoreNotFoundException extends RecordStoreException {
}
