/*
 * Subtype of StoreException that adds no state or constructors.
 */
package com.jalrorel.game.montezuma2;

public class StoreAccessException extends StoreException {
}
