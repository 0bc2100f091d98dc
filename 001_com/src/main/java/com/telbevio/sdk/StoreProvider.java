/*
 * Entry point to the profile and ad-flag stores and to the filter store, which is loaded
 * asynchronously.
 */
package com.telbevio.sdk;

public interface StoreProvider {
	void loadFilters(final ResultCallback<FilterStoreApi> callback);
	ProfileStoreApi getProfileStore();
	AdFlagsStoreApi getAdFlagsStore();
}
