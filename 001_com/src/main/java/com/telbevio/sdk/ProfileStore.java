/*
 * Keeps the session id and the user and avatar JSON strings in a one-row profile table. Writes
 * update every row without a filter, and reads take the first row. Changing the session id or
 * calling clear also erases the user and avatar strings.
 */
package com.telbevio.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class ProfileStore implements ProfileStoreApi {
	private AppDatabase database;
	public ProfileStore(final AppDatabase database) { this.database = database; }

	void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS profile ("
			+ "id INTEGER PRIMARY KEY,"
			+ "session_id TEXT,"
			+ "user_object TEXT,"
			+ "avatar_object TEXT,"
			+ "game_mode INTEGER"
			+ ");");
		// The single seeded row is the row all updates change; without it, updates would affect
		// nothing and reads would return null.
		final ContentValues cvs = new ContentValues();
			cvs.put("session_id", (String) null);
			cvs.put("user_object", (String) null);
			cvs.put("avatar_object", (String) null);
			cvs.put("game_mode", 0);
		db.insert("profile", null, cvs);
	}

	void onUpgrade(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS profile");
	}

	@Override public final String getSessionId() { return readField("session_id"); }
	@Override public final String getUserObject() { return readField("user_object"); }
	/**
	 * Setting a new session id also nulls the user and avatar objects, so data from the previous
	 * session never stays attached to the new one.
	 */
	@Override public final void setSessionId(final String id) {
		final ContentValues cvs = new ContentValues();
			cvs.put("session_id", id);
			cvs.put("user_object", (String) null);
			cvs.put("avatar_object", (String) null);
		this.database.getWritableDatabase().update(
			"profile", cvs,
			null, null
		);
	}
	@Override public final void setUserObject(final String dataJSON) { updateField("user_object", dataJSON); }
	
	private void updateField(final String name, final String value) {
		final ContentValues cvs = new ContentValues();
			cvs.put(name, value);
		this.database.getWritableDatabase().update(
			"profile", cvs,
			null, null
		);
	}

	/**
	 * Returns null when there is no cursor, no row, or the query throws IllegalStateException, so
	 * callers cannot tell an empty field from a failed read.
	 */
	private String readField(final String name) {
		try {
	        final Cursor cursor = this.database.getReadableDatabase().query(
	            "profile", new String[] {name},
	            null, null, null, null, null
	        );
	        if (cursor != null) {
	            String result = null;
	            if (cursor.moveToNext()) {
	            	result = cursor.getString(0);
	            }
	            cursor.close();
	            return result;
	        }
	    } catch (IllegalStateException e) {}
		return null;
	}

	/**
	 * game_mode is left untouched; only the three session-related text fields are reset.
	 */
	@Override public final void clear() {
		final ContentValues cvs = new ContentValues();
			cvs.put("session_id", (String) null);
			cvs.put("user_object", (String) null);
			cvs.put("avatar_object", (String) null);
		this.database.getWritableDatabase().update(
			"profile", cvs,
			null, null
		);
	}

	@Override public final void setAvatarObject(final String dataJSON) { this.updateField("avatar_object", dataJSON); }
	@Override public final String getAvatarObject() {
	    return this.database.profileStore.readField("avatar_object");
	}
}
