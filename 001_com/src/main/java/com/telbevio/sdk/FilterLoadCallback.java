/*
 * First stage of the filter load: after the filters request succeeds it starts the categories
 * request, and otherwise it hands null to the caller.
 */
package com.telbevio.sdk;

final class FilterLoadCallback implements ResultCallback {
	final AppDatabase database;
	private final ResultCallback callback;
	
	FilterLoadCallback(final AppDatabase database, final ResultCallback callback) {
		this.database = database;
		this.callback = callback;
	}

	@Override public final void onResult(final Object object) {
		final Boolean success = (Boolean) object;
		if (success == Boolean.TRUE) {
			database.filterStore.requestCategoriesData(new FilterReadyCallback(this, this.callback));
		} else {
			this.callback.onResult(null);
		}
	}
}
