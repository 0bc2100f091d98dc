/*
 * Paged list reply. parse requires the "_r" item array and the "tc" total unless the server
 * reported an error. getItems maps each item to a FeaturedOffer.
 */
package com.telbevio.sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagedItemsResponse extends BaseResponse {

	@Override
	public final void parse(final JSONObject object) {
		super.parse(object);
		if (isError()) {
			return;
		}

		if (!data.has("_r")) {
			throw new MissingParamException("Отсутствует обязательный параметр _r");
		}
		if (!data.has("tc")) {
			throw new MissingParamException("Отсутствует обязательный параметр tc");
		}
	}

	/**
	 * Получить список офферов.
	 *
	 * @return Массив офферов.
	 */
	public final ArrayList<FeaturedOffer> getItems() {
		// A new list on each call; items are not cached.
		final ArrayList<FeaturedOffer> list = new ArrayList<>();
		final JSONArray array;
		try {
			array = data.getJSONArray("_r");
			for (int i = 0; i < array.length(); i++) {
				final FeaturedOffer offer = new FeaturedOffer();
				// A non-object element throws, ending the loop with earlier offers kept.
				final JSONObject obj = array.getJSONObject(i);

				// Missing fields take org.json defaults: 0 for ints, "" for strings, NaN for
				// doubles.
				offer.i = obj.optInt("i");
				offer.bi = obj.optInt("bi");
				offer.cp = obj.optInt("cp");
				offer.t = obj.optString("t");
				offer.ti = obj.optString("ti");
				offer.sd = obj.optString("sd");
				offer.dpc = obj.optInt("dpc");
				offer.sp = obj.optDouble("sp");
				offer.dp = obj.optDouble("dp");
				offer.csb = obj.optString("csb");
				offer.dmn = obj.optDouble("dmn");

				list.add(offer);
			}
		} catch (final JSONException e) {
			// The error is printed and the partial list is still returned.
			e.printStackTrace();
		}
		return list;
	}
}
