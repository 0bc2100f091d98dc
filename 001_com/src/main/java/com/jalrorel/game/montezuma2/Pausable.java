/*
 * A contract for objects that can be paused and later resumed.
 */
package com.jalrorel.game.montezuma2;

public interface Pausable {

	void pause();
	void resume();
}
