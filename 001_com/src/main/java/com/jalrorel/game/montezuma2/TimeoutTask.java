package com.jalrorel.game.montezuma2;

import android.util.Log;

class TimeoutTask implements Runnable {
	final LicenseResponseHandler handler;
	final LicenseChecker2 checker;

	TimeoutTask(LicenseResponseHandler handler, LicenseChecker2 checker) {
		this.handler = handler;
		this.checker = checker;
	}

	/**
	 * Runs when no response arrived within 10 seconds. It reports an error to the policy and
	 * finishes the check.
	 */
	@Override
	public void run() {
		Log.i("LicenseChecker", "Check timed out.");

		this.handler.checker.handleError(this.handler.policy);
		this.handler.checker.finishCheck(this.handler.policy);
	}
}
