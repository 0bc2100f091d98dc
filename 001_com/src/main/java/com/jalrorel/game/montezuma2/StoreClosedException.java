/*
 * Thrown by RecordStore record methods once a store's open count is zero.
 */
package com.jalrorel.game.montezuma2;

public class StoreClosedException extends StoreException {
}
