package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the server's items in the offers' form (offers, coupons, players); row makes an item's
 * row of text.
 */
abstract class OfferListAdapter extends BaseAdapter {
    final List<FeaturedOffer> items = new ArrayList<FeaturedOffer>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FeaturedOffer getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return getItem(position).i;
    }

    static TextView row(final View convertView, final Context context, final String text) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(16, 16, 16, 16);
        row.setText(text);
        return row;
    }
}
