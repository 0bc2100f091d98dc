/*
 * Fills a list with feature rows that show only a name, using the same row layout and view id as
 * the checkable adapters but addressing the view as a plain TextView. Rows are inflated through
 * the activity's inflater only when no recycled view is given; the resource argument is ignored.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

public final class OfferFilterLabelAdapter extends ArrayAdapter<Feature> {
    private OfferFilterActivity activity;

    public OfferFilterLabelAdapter(OfferFilterActivity activity, Context context, int resource, List<Feature> objects) {
        super(context, 0, objects);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        // Inflation happens once per row view; recycled views only get new text.
        if (convertView == null) {
            int layoutId = ResourceHelper.getIdentifier(context, "layout", "offer_filter_item");
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context,
                "id", "zee_compound_button"));
        // The item is read through the FilterItem type to get its name; a Feature that is not a
        // FilterItem would throw ClassCastException here.
        FilterItem item = (FilterItem) getItem(position);
        text.setText(item.name);
        return convertView;
    }
}
