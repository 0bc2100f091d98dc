package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The games list: "_r" holds the games.
 */
public class GamesResponse extends BaseResponse {
    public final List<Game> getGames() {
        List<Game> games = new ArrayList<Game>();
        JSONArray array = data == null ? null : data.optJSONArray("_r");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            games.add(new Game(o.optInt("i"), o.optString("t"), o.optString("ti", null)));
        }
        return games;
    }
}
