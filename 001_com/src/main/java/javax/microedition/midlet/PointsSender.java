/*
 * Runnable that sends AppCtrl.pointerX and pointerY as points when authorized and pointerX is
 * positive, ignoring any exception.
 */
package javax.microedition.midlet;

import com.telbevio.sdk.TelbeVio;

final class PointsSender implements Runnable {
	@Override
	public void run() {
		try {
			if (TelbeVio.isAuthorized() && AppCtrl.pointerX > 0)
				TelbeVio.sendPoints(AppCtrl.pointerX, AppCtrl.pointerY);
		} catch(Exception e) {
		}
	}
}
