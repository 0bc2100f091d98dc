/*
 * Runnable posted by LicenseResponseHandler. When run, it acts only if the check is still pending:
 * it cancels the timeout, has the policy verify the response, and finishes the check.
 */
package com.jalrorel.game.montezuma2;

import android.util.Log;

class ResponseTask implements Runnable {
	final LicenseResponseHandler handler;
	final int responseCode;
	final String signedData;
	final String signature;

	ResponseTask(LicenseResponseHandler handler, int responseCode, String signedData, String signature) {
		this.handler = handler;
		this.responseCode = responseCode;
		this.signedData = signedData;
		this.signature = signature;
	}

	@Override
	public void run() {
		Log.i("LicenseChecker", "Received response.");

		// A policy that is absent from pendingChecks is ignored.
		if (this.handler.checker.pendingChecks.contains(this.handler.policy)) {
			this.handler.clearTimeout();

			this.handler.policy.verify(this.handler.checker.publicKey, this.responseCode, this.signedData, this.signature);

			this.handler.checker.finishCheck(this.handler.policy);
		}
	}
}
