/*
 * Keeps three on/off ad flags in a one-row ad_flags table, stored as 1 or 0 and read back as
 * booleans. onCreate builds the table and seeds its single row, and onUpgrade drops it. Every
 * getter and setter goes through readFlag or updateFlag, which use connections from the shared
 * AppDatabase.
 */
package com.telbevio.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class AdFlagsStore implements AdFlagsStoreApi {
	private AppDatabase database;
	public AdFlagsStore(final AppDatabase database) { this.database = database; }

	void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ad_flags ("
			+ "id INTEGER PRIMARY KEY,"
			+ "sh INTEGER,"
			+ "bfsh INTEGER,"
			+ "admp INTEGER"
			+ ");");
		// The one row seeded here is the row every later update and read works on; sh starts as 1,
		// so ads are shown until a setter turns them off.
		final ContentValues cvs = new ContentValues();
			cvs.put("sh", 1);
			cvs.put("bfsh", 0);
			cvs.put("admp", 0);
		db.insert("ad_flags", null, cvs);
	}

	void onUpgrade(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS ad_flags");
	}

	@Override public final void setShowAds(boolean show) { updateFlag("sh", show); }
	@Override public final void setBeforeFirstShow(boolean bfsh) { updateFlag("bfsh", bfsh); }
	@Override public final void setAdPopup(boolean show) { updateFlag("admp", show); }
	@Override public final boolean getShowAds() { return readFlag("sh", true); }
	@Override public final boolean getBeforeFirstShow() { return readFlag("bfsh", false); }
	@Override public final boolean getAdPopup() { return readFlag("admp", false); }

	/**
	 * The update has no WHERE clause, so it sets the column in every row, which with the single
	 * seeded row is the flag row. SQLite stores the boolean put into ContentValues as 1 or 0.
	 */
	private void updateFlag(final String name, final boolean value) {
		final ContentValues cvs = new ContentValues();
			cvs.put(name, value);
		this.database.getWritableDatabase().update(
			"ad_flags", cvs,
			null, null
		);
	}

	/**
	 * Only a stored 1 reads as true. The fallback is returned when the query gives no cursor, the
	 * table has no row, or the query throws IllegalStateException.
	 */
	private boolean readFlag(final String name, final boolean fallback) {
		try {
	        final Cursor cursor = this.database.getReadableDatabase().query(
	            "ad_flags", new String[] {name},
	            null, null, null, null, null
	        );
	        if (cursor != null) {
	        	boolean result = fallback;
	            if (cursor.moveToNext()) {
	            	final int value = cursor.getInt(0);
	            	result = (value == 1);
	            }
	            cursor.close();
	            return result;
	        }
	    } catch (IllegalStateException e) {}
		return fallback;
	}
}
