package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevio.sdk.activity.RewardsActivity;

import java.util.List;

/**
 * The user's coupons shown so far, a row each (title and short text). While a full page came,
 * the last row asks its listener for the next page.
 */
public final class RewardsAdapter extends OfferListAdapter {
    private final RewardsActivity activity;
    private ConfigStore listener;
    private boolean more;

    public RewardsAdapter(final RewardsActivity activity) {
        this.activity = activity;
    }

    public void setListener(final ConfigStore listener) {
        this.listener = listener;
    }

    /** Adds a page; more: a next page may follow. */
    public void addPage(final List<FeaturedOffer> page, final boolean more) {
        items.addAll(page);
        this.more = more;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        FeaturedOffer reward = getItem(position);
        TextView row = row(convertView, activity, reward.t + "\n" + reward.sd);
        if (more && position == items.size() - 1 && listener != null) {
            more = false;
            listener.onLoadMore();
        }
        return row;
    }
}
