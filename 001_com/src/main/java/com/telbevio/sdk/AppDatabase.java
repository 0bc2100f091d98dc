/*
 * Process-wide SQLite helper for zee.db that owns the filter, profile and ad-flag stores and hands
 * them out through StoreProvider. Table creation and upgrade are passed to each store in turn.
 * loadFilters decides whether the filter tables must first be fetched from the server before the
 * FilterStore goes to the caller.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppDatabase extends SQLiteOpenHelper implements StoreProvider {

	// START OF SINGLETON STATE (PATTERN)
	private static Object lock = new Object();
	private static AppDatabase instance;
	/**
	 * The first Context passed wins; later calls return the same instance whatever context they
	 * pass.
	 */
	private static AppDatabase getOrCreate(final Context context) {
		synchronized (lock) {
			if (instance == null) instance = new AppDatabase(context);
			return instance;
		}
	}
	public static StoreProvider getInstance(final Context context) { return getOrCreate(context); }
	// END OF SINGLETON STATE (PATTERN)

	FilterStore filterStore = new FilterStore(this);
	ProfileStore profileStore = new ProfileStore(this);
	private AdFlagsStore adFlagsStore = new AdFlagsStore(this);


	private AppDatabase(final Context context) { super(context, "zee.db", null, 7); }

	@Override public final void onCreate(final SQLiteDatabase db) {
		filterStore.onCreate(db);
		this.profileStore.onCreate(db);
		this.adFlagsStore.onCreate(db);
	}

	/**
	 * Any version change drops every store's tables inside one transaction and then rebuilds them
	 * through onCreate, so cached filters, profile data and flags all return to their defaults.
	 */
	@Override public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		db.beginTransaction();
		try {
			filterStore.onUpgrade(db);
			this.profileStore.onUpgrade(db);
			this.adFlagsStore.onUpgrade(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		onCreate(db);
	}


	@Override public final void loadFilters(final ResultCallback<FilterStoreApi> callback) {
		final boolean needToLoadBrands = !hasRows("filter_brands");
		final boolean needToLoadOffers = !hasRows("filter_offers");
		final boolean needToLoadLocations = !hasRows("filter_locations");
		final boolean needToLoadCategories = !hasRows("filter_categories");
		// If any of the four filter tables is empty, the two-stage fetch runs (filters, then
		// categories) and the callback later gets the store or null. Otherwise the cached store is
		// returned at once.
		if (needToLoadBrands || needToLoadOffers || needToLoadLocations || needToLoadCategories)
			filterStore.requestFilterData(new FilterLoadCallback(this, callback));
		else callback.onResult(filterStore);
	}

	@Override public final ProfileStoreApi getProfileStore() { return this.profileStore; }

	@Override public final AdFlagsStoreApi getAdFlagsStore() { return this.adFlagsStore; }

	/**
	 * Counts ids over the whole table and is true only when at least one row exists; the cursor is
	 * closed whether or not a row was read.
	 */
	boolean hasRows(final String tableName) {
		boolean hasRows = false;
		final Cursor cursor = getReadableDatabase().query(
			tableName, new String[] {"count(id)"},
			null, null, null, null, null
		);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasRows = cursor.getInt(0) > 0;
			}
		}
		if (cursor != null) cursor.close();
		return hasRows;
	}
}
