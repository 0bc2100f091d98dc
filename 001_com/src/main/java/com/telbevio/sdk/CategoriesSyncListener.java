/*
 * Handles the categories response: it writes the categories into FilterStore and reports true, or
 * reports false on failure.
 */
package com.telbevio.sdk;

final class CategoriesSyncListener implements ProfileCallback {
	private FilterStore store;
	private final ResultCallback callback;

	CategoriesSyncListener(final FilterStore store, final ResultCallback callback) {
		this.store = store;
		this.callback = callback;
	}

	@Override public final void onSuccess(final BaseResponse response) {
		final CategoriesResult categoriesResult = (CategoriesResult) response;
		this.store.syncCategories(categoriesResult.getCategories());
		// The true is autoboxed to Boolean.TRUE, which FilterReadyCallback compares by reference.
		this.callback.onResult(true);
	}

	@Override public final void onFailure(final BaseResponse response) {
		this.callback.onResult(false);
	}
}
