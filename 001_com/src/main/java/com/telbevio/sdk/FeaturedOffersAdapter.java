package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

import java.util.List;

/**
 * The offers shown so far, a row each (title and short text). In append mode the last row asks
 * its load listener for the next page.
 */
public final class FeaturedOffersAdapter extends OfferListAdapter {
    private final FeaturedOffersActivity activity;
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

    public void addAll(final List<FeaturedOffer> page) {
        items.addAll(page);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        FeaturedOffer offer = getItem(position);
        TextView row = row(convertView, activity, offer.t + "\n" + offer.sd);
        if (appendMode && position == items.size() - 1 && loadListener != null) {
            appendMode = false;
            loadListener.onLoadMore(this);
        }
        return row;
    }
}
