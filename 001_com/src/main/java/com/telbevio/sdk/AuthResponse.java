/*
 * Reads login reply fields from the keyed data object; missing keys give 0 or an empty string, and
 * setAuthToken writes "au" back, dropping JSON errors.
 */
package com.telbevio.sdk;

import org.json.JSONException;

public class AuthResponse extends BaseResponse {

	public final long getId() {
		return data.optLong("i");
	}

	public final String getAuthToken() {
		return data.optString("au");
	}

	public final String getBrandUrl() {
		return data.optString("bu");
	}

	public final void setAuthToken(final String value) {
		try {
			data.put("au", value);
		} catch (final JSONException ignored) {
		}
	}

	/**
	 * The title of the banner that the reply describes.
	 */
	public final String getTitle() {
		return data.optString("t");
	}
}
