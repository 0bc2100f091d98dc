/*
 * Coupon reply over the keyed data object. parse requires "i", "bi" and "oi" unless the server
 * reported an error. Getters using get* log a warning and return null when a key is missing or of
 * the wrong type. Getters using opt* return an empty string, or null for the coupon image.
 */
package com.telbevio.sdk;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCouponResponse extends BaseResponse {

	@Override
	public final void parse(final JSONObject object) {
		super.parse(object);
		// With an error code set, required keys are not checked.
		if (isError()) {
			return;
		}

		if (!data.has("i")) {
			// The exception propagates out of parse to its caller.
			throw new MissingParamException("Отсутствует обязательный параметр i");
		}
		if (!data.has("bi")) {
			throw new MissingParamException("Отсутствует обязательный параметр bi");
		}
		if (!data.has("oi")) {
			throw new MissingParamException("Отсутствует обязательный параметр oi");
		}
	}

	/**
	 * Дополнительная информация
	 */
	public final BirthDate getCoupon() {
		try {
			// The "ed" object is re-serialized and mapped by Gson.
			return new Gson().fromJson(data.getJSONObject("ed").toString(), BirthDate.class);
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final String getOfferTitle() {
		try {
			return data.getString("ot");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final String getOfferDescription() {
		try {
			return data.getString("od");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final Integer getCouponPoints() {
		try {
			// Boxed into Integer, so a missing key can be reported as null.
			return data.getInt("cp");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final String getPromoCode() {
		// An empty string when "pc" is missing.
		return data.optString("pc");
	}

	public final String getPromoName() {
		return data.optString("pn");
	}

	public final String getPictureUrl() {
		try {
			return data.getString("pi");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final String getCouponImage() {
		// Null rather than an empty string when missing, which hasCouponImage relies on.
		return data.optString("cpi", null);
	}

	public final boolean hasCouponImage() {
		// True only if ResourceHelper.isNotEmpty accepts the "cpi" value.
		return ResourceHelper.isNotEmpty(getCouponImage());
	}

	public final Integer getDiscountPercent() {
		try {
			return data.getInt("dpc");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final Double getSalePrice() {
		try {
			return data.getDouble("sp");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final Double getDiscountPrice() {
		try {
			return data.getDouble("dp");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final Double getDiscountAmount() {
		try {
			return data.getDouble("dmn");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final String getCouponSubtitle() {
		try {
			return data.getString("csb");
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}

	public final String[] getTags() {
		try {
			// The "ti" array is mapped by Gson to a String array.
			return new Gson().fromJson(data.getJSONArray("ti").toString(), String[].class);
		} catch (final JSONException e) {
			Log.w("ZRGetCouponResponse", e.toString());
			return null;
		}
	}
}
