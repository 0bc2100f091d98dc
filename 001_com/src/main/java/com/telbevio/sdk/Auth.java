package com.telbevio.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's state as the screens ask it.
 */
public final class Auth {
    private Auth() {
    }

    public static boolean isLoggedIn() {
        return AuthService.getInstance().isLoggedIn();
    }

    /** A user with a session has registered (or logged in). */
    public static boolean isRegistered() {
        return AuthService.getInstance().isAuthorized();
    }

    public static void logout() {
        AuthService.getInstance().logout();
    }

    /** The countries with their cities (an ItemList of Country), when they come. */
    public static void loadData(final Context context, final ResultCallback callback) {
        load(new CountriesRequest(), true, callback);
    }

    /** The languages (an ItemList of Language), when they come. */
    public static void loadUser(final Context context, final ResultCallback callback) {
        load(new LanguagesRequest(), false, callback);
    }

    private static void load(final Request2 request, final boolean countries, final ResultCallback callback) {
        request.setCallback(new ProfileCallback() {
            @SuppressWarnings("unchecked")
            public void onSuccess(final BaseResponse response) {
                JSONArray array = response.getData().optJSONArray("_r");
                ItemList list = new ItemList();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (countries) {
                        Country country = new Country(o.optInt("id"), o.optString("name"));
                        JSONArray cities = o.optJSONArray("c");
                        for (int c = 0; cities != null && c < cities.length(); c++) {
                            JSONObject city = cities.optJSONObject(c);
                            country.getCities().add(new City(city.optInt("id"), city.optString("name")));
                        }
                        list.add(country);
                    } else {
                        list.add(new Language(o.optInt("id"), o.optString("name")));
                    }
                }
                callback.onResult(list);
            }

            public void onFailure(final BaseResponse response) {
            }
        });
        EventBus.getInstance().post(request);
    }
}
