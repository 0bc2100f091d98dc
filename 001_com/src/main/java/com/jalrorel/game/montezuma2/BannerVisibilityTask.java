/*
 * A Runnable that shows or hides the shared banner view AppCtrl.zeeBar. Showing it centres the
 * view horizontally with AppCtrl.delay as the top margin and makes it visible; hiding sets it to
 * GONE only if it is currently visible.
 */
package com.jalrorel.game.montezuma2;

import android.view.View;
import android.widget.RelativeLayout;

final class BannerVisibilityTask implements Runnable {

	final boolean visible;

	BannerVisibilityTask(boolean visible) {
		super();
		this.visible = visible;
	}

	@Override
	public void run() {
		
		int avt = AppCtrl.zeeBar.getVisibility();
		if (this.visible) {

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			layoutParams.setMargins(0, AppCtrl.delay, 0, 0);
			AppCtrl.zeeBar.setLayoutParams(layoutParams);
			
			if (avt != View.VISIBLE)
				AppCtrl.zeeBar.setVisibility(View.VISIBLE);
			
		} else if (avt == View.VISIBLE) {

			AppCtrl.zeeBar.setVisibility(View.GONE);
		}
	}
}
