/*
 * Saved-state hook: saveState keeps a copy of any non-null bundle for Bootstrap.restoreAwardState,
 * restoreState lets Bootstrap write the award fields, and clearState discards the copy.
 */
package com.jalrorel.game.montezuma2;

import android.os.Bundle;

class HibernateListener implements StateSaveable {
	Bundle savedState;
	public boolean hasState = false;
	
	@Override
	public void saveState(Bundle state) {
		if (state != null) {
			hasState = true;
			savedState = new Bundle(state);
		}
	}
	@Override
	public void restoreState(Bundle state) {
		Bootstrap.saveRestoreState(state);
	}
	public void clearState() {
		hasState = false;
		savedState = null;
	}

}
