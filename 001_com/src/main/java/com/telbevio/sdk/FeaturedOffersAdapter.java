package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers shown so far, a row each (title and short text). In append mode the last row asks
 * its load listener for the next page.
 */
public final class FeaturedOffersAdapter extends BaseAdapter {
    private final FeaturedOffersActivity activity;
    private final List<FeaturedOffer> offers = new ArrayList<FeaturedOffer>();
    private boolean appendMode;
    private OffersLoadListener loadListener;

    public FeaturedOffersAdapter(final FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    public void setAppendMode(final boolean appendMode) {
        this.appendMode = appendMode;
    }

    public void setOffersLoadListener(final OffersLoadListener listener) {
        loadListener = listener;
    }

    public void addAll(final List<FeaturedOffer> items) {
        offers.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        offers.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public FeaturedOffer getItem(final int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return getItem(position).i;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        FeaturedOffer offer = getItem(position);
        row.setPadding(16, 16, 16, 16);
        row.setText(offer.t + "\n" + offer.sd);
        if (appendMode && position == offers.size() - 1 && loadListener != null) {
            appendMode = false;
            loadListener.onLoadMore(this);
        }
        return row;
    }
}
