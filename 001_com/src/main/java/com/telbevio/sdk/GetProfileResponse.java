/*
 * Profile reply. parse requires "e" unless the server reported an error. Getters either fall back
 * to a default, -1, false or null, or log a warning when a key is missing or mistyped.
 */
package com.telbevio.sdk;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileResponse extends BaseResponse {

	@Override
	public final void parse(final JSONObject object) {
		super.parse(object);
		if (isError()) {
			return;
		}

		// Skipped on error, since data then may lack profile fields.
		if (!data.has("e")) {
			throw new MissingParamException("Отсутствует обязательный параметр e");
		}
	}

	public final String getEmail() {
		try {
			return data.getString("e");
		} catch (final JSONException e) {
			Log.w("ZRGetProfileResponse", e.toString());
			return null;
		}
	}

	public final String getId() {
		try {
			return data.getString("i");
		} catch (final JSONException e) {
			Log.w("ZRGetProfileResponse", e.toString());
			return null;
		}
	}

	public final int getOrientation() {
		// Default comes from Country.DEFAULT's id when "o" is missing.
		return data.optInt("o", Country.DEFAULT.getId());
	}

	public final int getCountryCode() {
		// Default comes from City.DEFAULT's id when "c" is missing.
		return data.optInt("c", City.DEFAULT.getId());
	}

	public final String getName() {
		try {
			return data.getString("n");
		} catch (final JSONException e) {
			Log.w("ZRGetProfileResponse", e.toString());
			return null;
		}
	}

	public final String getStatus() {
		try {
			return data.getString("s");
		} catch (final JSONException e) {
			Log.w("ZRGetProfileResponse", e.toString());
			return null;
		}
	}

	public final int getGender() {
		try {
			return data.getInt("g");
		} catch (final JSONException e) {
			Log.w("ZRGetProfileResponse", e.toString());
			// -1 marks a missing or non-numeric "g".
			return -1;
		}
	}

	public final int getPoints() {
		// -1 when "p" is missing.
		return data.optInt("p", -1);
	}

	public final BirthDate getBalanceDetails() {
		try {
			// Accepts any JSON value under "b", turns it into text and maps it with Gson.
			return new Gson().fromJson(data.get("b").toString(), BirthDate.class);
		} catch (final JSONException e) {
			Log.w("ZRGetProfileResponse", e.toString());
			return null;
		}
	}

	public final String getUserAccountName() {
		try {
			return data.getString("uan");
		} catch (final JSONException e) {
			Log.w("ZRGetProfileResponse", e.toString());
			return null;
		}
	}

	/**
	 * Возвращает размер массива данных.
	 *
	 * @return Размер
	 */
	public final int getLength() {
		// -1 when "_l" is missing, unlike LengthResponse, which gives 0.
		return data.optInt("_l", -1);
	}

	public final boolean isFriend() {
		try {
			return data.getBoolean("f");
		} catch (final JSONException e) {
			Log.w("ZRGetProfileResponse", e.toString());
			// A missing or non-boolean "f" reads as not a friend.
			return false;
		}
	}
}
