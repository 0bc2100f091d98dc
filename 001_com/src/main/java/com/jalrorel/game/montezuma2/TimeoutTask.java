/*
 * Runnable that LicenseResponseHandler schedules 10 seconds after construction; when it runs, it
 * reports an error for the policy and then finishes the check.
 */
package com.jalrorel.game.montezuma2;

import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;

class TimeoutTask implements Runnable {
	final LicenseResponseHandler handler;
	final LicenseChecker checker;

	TimeoutTask(LicenseResponseHandler handler, LicenseChecker checker) {
		this.handler = handler;
		this.checker = checker;
	}

	@Override
	public void run() {
		Log.i("LicenseChecker", "Check timed out.");

		this.handler.checker.handleError(this.handler.policy);
		this.handler.checker.finishCheck(this.handler.policy);
	}
}
