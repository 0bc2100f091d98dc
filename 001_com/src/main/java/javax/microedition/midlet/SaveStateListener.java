package javax.microedition.midlet;

import android.os.Bundle;

/**
 * Implementers write state in onSaveState and read those same keys back in onRestoreState.
 */
public interface SaveStateListener {
	/**
	 * Back up the application state as key-value pairs.
	 * @param bundle The Bundle in which the state is to be saved.
	 */
	public void onSaveState(Bundle bundle);
	
	/**
	 * Restore the application state from given key-value pairs.
	 * @param bundle The Bundle in which the state is held.
	 */
	public void onRestoreState(Bundle bundle);
}
