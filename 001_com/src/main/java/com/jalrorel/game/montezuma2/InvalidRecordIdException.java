/*
 * Exception type with no members of its own, extending StoreException.
 */
package com.jalrorel.game.montezuma2;

public class InvalidRecordIdException extends StoreException {
}
