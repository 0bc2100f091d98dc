/*
 * Last stage of the filter load: on success it gives the caller the database's FilterStore, and
 * otherwise null, so null means either stage failed.
 */
package com.telbevio.sdk;

final class FilterReadyCallback implements ResultCallback {
	private FilterLoadCallback parent;
	private final ResultCallback callback;
	
	FilterReadyCallback(final FilterLoadCallback parent, final ResultCallback callback) {
		this.parent = parent;
		this.callback = callback;
	}

	@Override public final void onResult(final Object object) {
		final Boolean success = (Boolean) object;
		if (success == Boolean.TRUE) {
			this.callback.onResult(this.parent.database.filterStore);
		} else {
			this.callback.onResult(null);
		}
	}
}
