/*
 * Flyer reply. parse requires "i" and "bi" unless the server reported an error. Getters log and
 * return null on a missing key, except cost and description, which fall back to defaults.
 */
package com.telbevio.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFlyerResponse extends BaseResponse {

	@Override
	public final void parse(final JSONObject object) {
		super.parse(object);
		if (isError()) {
			return;
		}

		if (!data.has("i")) {
			throw new MissingParamException("Отсутствует обязательный параметр i");
		}
		if (!data.has("bi")) {
			throw new MissingParamException("Отсутствует обязательный параметр bi");
		}
	}

	public final Integer getId() {
		try {
			// Boxed, so a missing or non-numeric "i" gives null.
			return data.getInt("i");
		} catch (final JSONException e) {
			Log.w("ZRGetFlyerResponse", e.toString());
			return null;
		}
	}

	public final String getTitle() {
		try {
			return data.getString("t");
		} catch (final JSONException e) {
			Log.w("ZRGetFlyerResponse", e.toString());
			return null;
		}
	}

	public final String getThumbnail() {
		try {
			return data.getString("ti");
		} catch (final JSONException e) {
			Log.w("ZRGetFlyerResponse", e.toString());
			return null;
		}
	}

	/**
	 * Если 0, то не платный.
	 *
	 * @return Цена.
	 */
	public final Double getCost() {
		// Missing "cp" counts as 0.0, so the flyer counts as free.
		return data.optDouble("cp", 0.0);
	}

	/**
	 * Платный или бесплатный.
	 *
	 * @return true, если платный
	 */
	public final boolean isPaid() {
		// Example: cp 0 or absent gives false, cp 1.5 gives true.
		return getCost() > 0.0;
	}

	/**
	 * Описание
	 *
	 * @return Описание
	 */
	public final CharSequence getDescription() {
		// An empty string when "ds" is missing.
		return data.optString("ds");
	}
}
