/*
 * Product reply. parse requires "i" unless the server reported an error. Getters print a stack
 * trace and return null or an empty list when a key is missing. getProducts instead fails
 * silently.
 */
package com.telbevio.sdk;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductResponse extends BaseResponse implements Serializable {

	@Override
	public final void parse(final JSONObject object) {
		super.parse(object);
		if (isError()) {
			return;
		}

		if (!data.has("i")) {
			throw new MissingParamException("Отсутствует обязательный параметр i");
		}
	}

	public final DetailInfo getDetail() {
		try {
			// Both "di" and "dn" must be present; if either is missing, null is returned.
			return new DetailInfo(data.getInt("di"), data.getString("dn"));
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final String getTitle() {
		try {
			return data.getString("t");
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final String getThumbnail() {
		try {
			return data.getString("ti");
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final String getVersion() {
		try {
			return data.getString("vr");
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final String getDescription() {
		try {
			return data.getString("ds");
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final ArrayList<PhotoInfo> getProducts() {
		// Stays empty if "p" is missing; an element that fails to read stops the loop, keeping
		// earlier entries.
		final ArrayList<PhotoInfo> list = new ArrayList<>();
		try {
			final JSONArray array = data.getJSONArray("p");
			final Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				// Each element is re-serialized and mapped to PhotoInfo by one shared Gson
				// instance.
				list.add(gson.fromJson(array.getJSONObject(i).toString(), PhotoInfo.class));
			}
		} catch (final JSONException ignored) {
		}
		return list;
	}

	public final ArrayList<String> getScreenshots() {
		final ArrayList<String> list = new ArrayList<>();
		try {
			final JSONArray array = data.getJSONArray("sc");
			for (int i = 0; i < array.length(); i++) {
				// A non-string entry stops the loop; screenshots already read stay in the list.
				list.add(array.getString(i));
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
