/*
 * Thrown when a store has no index file and creation is disallowed.
 */
package com.jalrorel.game.montezuma2;

public class StoreNotFoundException extends StoreException {
}
