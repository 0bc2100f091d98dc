package com.google.android.vending.licensing;

import android.os.Handler;

import java.security.PublicKey;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the License Verification Library's LicenseChecker, which no package registry
 * serves. It holds only the members the game calls and never grants a licence: it reaches no
 * licensing service, so no check is ever answered as licensed.
 */
public class LicenseChecker {
	public Handler handler;
	public PublicKey publicKey;
	public final Set<LicenseValidator> pendingChecks = new HashSet<LicenseValidator>();

	/**
	 * A check that got no answer stays refused.
	 */
	public void handleError(LicenseValidator validator) {
	}

	public void finishCheck(LicenseValidator validator) {
		pendingChecks.remove(validator);
	}

	public void onDestroy() {
		pendingChecks.clear();
	}
}
