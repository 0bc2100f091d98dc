package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.activity.LeaderboardActivity;

import java.util.List;

/**
 * The best players, a row each: place, name (t) and points (cp).
 */
public final class LeaderboardAdapter extends OfferListAdapter {
    private final LeaderboardActivity activity;

    public LeaderboardAdapter(final LeaderboardActivity activity) {
        this.activity = activity;
    }

    public void setEntries(final List<FeaturedOffer> entries) {
        items.clear();
        items.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        FeaturedOffer entry = getItem(position);
        return row(convertView, activity, (position + 1) + ". " + entry.t + "  "
                + String.format(ResourceHelper.getString(activity, "bar_reg_short_score"), entry.cp));
    }
}
