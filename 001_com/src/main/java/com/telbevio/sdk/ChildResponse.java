/*
 * Keeps the whole reply object as data, so typed sub-responses can be parsed from it later, each
 * under its own key.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildResponse extends BaseResponse {
	@Override
	public final void parse(final JSONObject o) {
		super.parse(o);
		// super.parse has already read meta and the error fields from the keyed part; only then is
		// data widened.
		data = o;
	}

	public final BaseResponse getChild(final String key, final Class<? extends BaseResponse> clazz) {
		BaseResponse response = null;
		try {
			response = clazz.newInstance();
			response.key = key;

			// Если в данных нет дочернего ключа, то оборачиваем собственные данные под этим ключом
			if (data != null && !data.has(key)) {
				final JSONObject o = new JSONObject();
				o.put(key, data.opt(this.key));
				response.parse(o);
			} else {
				response.parse(data);
			}
		} catch (final InstantiationException | IllegalAccessException | JSONException ignored) {
		}
		// Null if the class can't be created.
		return response;
	}

	public final BaseResponse getChild(final ChildSpec childSpec) {
		return getChild(childSpec.getKey(), childSpec.getResponseClass());
	}
}
