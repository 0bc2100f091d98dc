/*
 * A checked exception for game errors, with an optional message.
 */
package com.jalrorel.game.montezuma2;

public class GameException extends Exception {

	private static final long serialVersionUID = 1L;
	public GameException() {}
	public GameException(String msg) {
		super(msg);
	}
}
