/*
 * Record store exception subtype with no extra members or message.
 */
package javax.microedition.recordstore;

public class RecordStoreFullException extends RecordStoreException {
}
