/*
 * Read and write access to the three ad flags; AdFlagsStore backs it with SQLite.
 */
package com.telbevio.sdk;

public interface AdFlagsStoreApi {
	void setShowAds(final boolean show);
	boolean getShowAds();

	void setBeforeFirstShow(final boolean bfsh);
	boolean getBeforeFirstShow();

	void setAdPopup(final boolean show);
	boolean getAdPopup();
}
