package javax.microedition.midlet;

/**
 * Implementers suspend work in onPause and restore it in onResume.
 */
public interface PauseResumeListener {
	/**
	 * Suspend the state of the application
	 */
	public void onPause();
	
	/**
	 * Restore the state of the application
	 */
	public void onResume();
}
