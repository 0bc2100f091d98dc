/*
 * Thrown when a record method runs on a store whose opens were all closed.
 */
package javax.microedition.recordstore;

public class RecordStoreNotOpenException extends RecordStoreException {
}
