/*
 * Base checked exception for record store failures, with optional message.
 */
package javax.microedition.recordstore;

public class RecordStoreException extends Exception {
    public RecordStoreException() {
    }

    public RecordStoreException(String message) {
        super(message);
    }
}
