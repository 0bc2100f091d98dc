package com.telbevio.sdk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The filter lists: brands (b), offer types (o) and locations (l), each an array of {id, name}
 * (locations also {type}).
 */
public class FilterResult extends BaseResponse {
    public final ArrayList<Brand> getBrands() {
        return list("b", new TypeToken<ArrayList<Brand>>() { });
    }

    public final ArrayList<Offer> getOffers() {
        return list("o", new TypeToken<ArrayList<Offer>>() { });
    }

    public final ArrayList<Feature> getLocations() {
        return list("l", new FeatureListTypeToken(this));
    }

    private <T> ArrayList<T> list(final String key, final TypeToken<ArrayList<T>> type) {
        JSONArray array = data == null ? null : data.optJSONArray(key);
        return array == null ? null : new Gson().<ArrayList<T>>fromJson(array.toString(), type.getType());
    }
}
