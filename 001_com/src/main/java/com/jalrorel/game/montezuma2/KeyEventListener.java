/*
 * Callback contract receiving a key code on press, on release and while held.
 */
package com.jalrorel.game.montezuma2;

public abstract interface KeyEventListener {
	public abstract void onKeyPressed(int keycode);

	public abstract void onKeyReleased(int keycode);

	public abstract void onKeyHeld(int keycode);
}
