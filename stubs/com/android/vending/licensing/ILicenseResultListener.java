package com.android.vending.licensing;

/**
 * Stand-in for the License Verification Library's result callback interface (the library is not
 * served by any registry). Only the member the game implements; no licensing service calls it.
 */
public interface ILicenseResultListener {
	void verifyLicense(int responseCode, String signedData, String signature);

	public abstract static class Stub implements ILicenseResultListener {
	}
}
