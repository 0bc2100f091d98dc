/*
 * A Runnable that sends AppCtrl.pointerX and pointerY through TelbeVio.sendPoints() when the user
 * is authorized and pointerX is positive, ignoring any exception.
 */
package com.jalrorel.game.montezuma2;

import com.telbevio.sdk.TelbeVio;

final class PointsSubmitTask implements Runnable {

	@Override
	public void run() {
		try {
			if (TelbeVio.isAuthorized()) {
				if (AppCtrl.pointerX > 0) {
					TelbeVio.sendPoints(AppCtrl.pointerX, AppCtrl.pointerY);
				}
			}
		} catch (Exception e) {
		}
	}
}
