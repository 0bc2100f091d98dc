/*
 * Checked exception type, built with or without a detail message.
 */
package com.jalrorel.game.montezuma2;

public final class ShareException
extends Exception {

	public ShareException() {
	}

	public ShareException(final String message) {
		super(message);
	}
}
