/*
 * Offer reply read lazily from the keyed data object. parse only runs the base error parsing, so
 * no key is required. Text getters using get* return null on a missing key. Numeric getters return
 * -1, which can't be told apart from a real -1. List getters return an empty list. opt* getters
 * return an empty string.
 */
package com.telbevio.sdk;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOfferResponse extends BaseResponse implements Serializable {

	@Override
	public final void parse(final JSONObject object) {
		super.parse(object);
	}

	public final String getTitle() {
		try {
			return data.getString("t");
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			return null;
		}
	}

	public final String getDescription() {
		try {
			return data.getString("ds");
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			return null;
		}
	}

	public final ArrayList<String> getCategories() {
		// Returned even on failure, holding whatever entries were read before the error.
		final ArrayList<String> list = new ArrayList<>();
		try {
			final JSONArray array = data.getJSONArray("c");
			for (int i = 0; i < array.length(); i++) {
				// A non-string element ends the loop with the earlier categories kept.
				list.add(array.getString(i));
			}
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
		}
		return list;
	}

	public final ArrayList<String> getFeatures() {
		final ArrayList<String> list = new ArrayList<>();
		try {
			final JSONArray array = data.getJSONArray("f");
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
		}
		return list;
	}

	/**
	 * Дополнительная информация
	 */
	public final BirthDate getExtraData() {
		try {
			// The "ed" object is re-serialized and mapped by Gson.
			return new Gson().fromJson(data.getJSONObject("ed").toString(), BirthDate.class);
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			return null;
		}
	}

	public final int getBadgeCount() {
		try {
			return data.getInt("bc");
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			// -1 marks a missing or non-numeric "bc".
			return -1;
		}
	}

	public final int getSortOrder() {
		// -1 when "sc" is missing or not a number.
		return data.optInt("sc", -1);
	}

	public final int getCreditPoints() {
		try {
			return data.getInt("cp");
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			return -1;
		}
	}

	public final double getCreditCost() {
		try {
			return data.getDouble("cc");
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			// The int -1 widens to -1.0.
			return -1;
		}
	}

	public final String[] getTags() {
		try {
			// The "ti" array is mapped by Gson to a String array.
			return new Gson().fromJson(data.getJSONArray("ti").toString(), String[].class);
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			return null;
		}
	}

	public final int getDiscountPercent() {
		try {
			return data.getInt("dpc");
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			return -1;
		}
	}

	public final double getDiscountPrice() {
		try {
			return data.getDouble("dp");
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			// Same -1 sentinel as the other numeric getters.
			return -1;
		}
	}

	public final double getSalePrice() {
		try {
			return data.getDouble("sp");
		} catch (final JSONException e) {
			Log.w("ZRGetOfferResponse", e.toString());
			return -1;
		}
	}

	public final String getBuyUrl() {
		// An empty string when missing, as for the other opt-based URL and name getters.
		return data.optString("bu");
	}

	public final String getBrandName() {
		return data.optString("bn");
	}

	public final String getOfferUrl() {
		return data.optString("ou");
	}

	public final String getOfferUrlName() {
		return data.optString("oun");
	}

}
