/*
 * Store with an id and a type that accepts byte data under a string key.
 */
package com.jalrorel.game.montezuma2;

public abstract interface KeyValueStore {
	public abstract String getId();

	public abstract void putData(byte[] data, String key);

	public abstract String getType();
}
