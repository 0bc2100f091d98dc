package com.jalrorel.game.montezuma2;

/**
 * Callback receiving a single object instance.
 */
public interface ObjectListener {
	/**
	 * Receive an object instance
	 */
	public void accept(Object object);
}
