/*
 * Runnable that shows or hides the shared ad bar. Showing lays it out centred horizontally with a
 * top margin of AppCtrl.delaySeconds and makes it visible. Hiding sets it GONE, but only if it is
 * currently visible.
 */
package javax.microedition.midlet;

import android.view.View;
import android.widget.RelativeLayout;

final class BannerToggleTask implements Runnable {
	final boolean visible;
	
	BannerToggleTask(boolean visible) {
		this.visible = visible;
	}
	
	@Override
	public void run() {
	    int visibility = AppCtrl.zeeAdBar.getVisibility();
	    if (visible) {
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
	    	lp.setMargins(0, AppCtrl.delaySeconds, 0, 0);
	    	AppCtrl.zeeAdBar.setLayoutParams(lp);
	    	if (visibility != View.VISIBLE) {
	    		AppCtrl.zeeAdBar.setVisibility(View.VISIBLE);
	    	}
	    } else if (visibility == View.VISIBLE) {
	    	AppCtrl.zeeAdBar.setVisibility(View.GONE);
        }
	}
}
