/*
 * Fills a list with category names, one text row per category, using the shared filter row layout
 * looked up by name through ResourceHelper. A row view is inflated only when the list supplies no
 * recycled view; the constructor's resource argument is ignored.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

public final class OfferFilterTextAdapter extends ArrayAdapter<Category> {
    private OfferFilterActivity activity;

    public OfferFilterTextAdapter(OfferFilterActivity activity, Context context, int resource, List<Category> objects) {
        super(context, 0, objects);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        // Inflation happens once per row view; recycled views only get the category name set.
        if (convertView == null) {
            int layoutId = ResourceHelper.getIdentifier(context, "layout", "offer_filter_item");
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "id", "zee_compound_button"));
        Category item = getItem(position);
        text.setText(item.name);
        return convertView;
    }
}
