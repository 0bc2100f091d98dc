/*
 * A save-state variant that writes nothing and always reports itself invalid.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataOutputStream;

public class EmptySaveState extends NewsItem {
	@Override
	public void write(DataOutputStream output) {
	}

	@Override
	public boolean isValid() {
		return false;
	}
}
