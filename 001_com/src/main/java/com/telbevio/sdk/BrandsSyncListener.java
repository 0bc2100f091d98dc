/*
 * Handles the filters response: on success it stores the brands, offers and locations from the one
 * FilterResult and reports true, and on failure it reports false.
 */
package com.telbevio.sdk;

final class BrandsSyncListener implements ProfileCallback {
	private FilterStore store;
	private final ResultCallback callback;

	BrandsSyncListener(final FilterStore store, final ResultCallback callback) {
		this.store = store;
		this.callback = callback;
	}

	@Override public final void onSuccess(final BaseResponse response) {
		// The cast assumes that the request this listener is attached to answers with a
		// FilterResult.
		final FilterResult filterResult = (FilterResult) response;
		this.store.syncBrands(filterResult.getBrands());
		this.store.syncOffers(filterResult.getOffers());
		this.store.syncLocations(filterResult.getLocations());
		this.callback.onResult(true);
	}

	@Override public final void onFailure(final BaseResponse response) {
		this.callback.onResult(false);
	}
}
