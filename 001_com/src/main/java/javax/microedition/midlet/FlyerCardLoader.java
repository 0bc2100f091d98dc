/*
 * Runnable that creates a TelbeVio flyer card for the app activity and loads it.
 */
package javax.microedition.midlet;

import com.telbevio.sdk.TelbeVio;

final class FlyerCardLoader implements Runnable {
	@Override
	public void run() {
		TelbeVio.createFlyerCard(AppCtrl.activity, 291).load();
	}
}
