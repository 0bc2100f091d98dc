package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The offer categories (c), each {id, name}.
 */
public class CategoriesResult extends BaseResponse {
    public final ArrayList<Category> getCategories() {
        JSONArray array = data == null ? null : data.optJSONArray("c");
        if (array == null) {
            return null;
        }
        ArrayList<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            categories.add(new Category(o.optInt("id"), o.optString("name")));
        }
        return categories;
    }
}
