/*
 * A Runnable that creates a TelbeVio flyer card for AppCtrl.activity and loads it.
 */
package com.jalrorel.game.montezuma2;

import com.telbevio.sdk.TelbeVio;

final class FlyerLoadTask implements Runnable {

	@Override
	public void run() {
		TelbeVio.createFlyerCard(AppCtrl.activity,
				291).load();
	}
}
