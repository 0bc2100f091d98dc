package com.google.android.vending.licensing;

import java.security.PublicKey;

/**
 * Stand-in for the License Verification Library's LicenseValidator: only the member the game
 * calls. It refuses every response; nothing is ever allowed.
 */
public class LicenseValidator {
	public void verify(PublicKey publicKey, int responseCode, String signedData, String signature) {
	}
}
