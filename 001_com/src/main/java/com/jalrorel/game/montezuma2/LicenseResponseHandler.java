/*
 * Receives a licensing response and posts it to the checker's handler as a ResponseTask, while a
 * TimeoutTask posted at construction runs after 10 seconds unless clearTimeout removes it first.
 * The response path calls clearTimeout before verifying, so the two paths do not both proceed
 * normally.
 */
package com.jalrorel.game.montezuma2;

import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseValidator;

class LicenseResponseHandler extends ResponseCallback {
	final LicenseChecker checker;
	final LicenseValidator policy;
	private Runnable timeoutTask;

	public LicenseResponseHandler(LicenseChecker checker, LicenseValidator policy) {
		this.checker = checker;
		this.policy = policy;

		this.timeoutTask = new TimeoutTask(this, checker);

		startTimeout();
	}

	@Override
	public void onResponse(int responseCode, String signedData, String signature) {
		// Posting moves verification onto the checker's handler rather than the thread that
		// delivered the response.
		this.checker.handler.post(new ResponseTask(this, responseCode, signedData, signature));
	}

	private void startTimeout() {
		Log.i("LicenseChecker", "Start monitoring timeout.");
		this.checker.handler.postDelayed(this.timeoutTask, 10000L);
	}

	final void clearTimeout() {
		Log.i("LicenseChecker", "Clearing timeout.");
		this.checker.handler.removeCallbacks(this.timeoutTask);
	}
}
