/*
 * A contract for objects that save their state into an Android Bundle and restore it from one.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;

public interface StateSaveable {

	void saveState(Bundle impl);
	void restoreState(Bundle impl);
}
