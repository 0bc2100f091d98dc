/*
 * Fills a list with offer rows, each a CheckedTextView showing the offer name and ticked when the
 * offer appears in checkedItems. Rows are inflated from the layout looked up by name through
 * ResourceHelper only when no recycled view is given; the constructor's resource argument is not
 * used.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

public final class OfferFilterCheckListAdapter extends ArrayAdapter<Offer> {
    private List<Offer> checkedItems;
    private OfferFilterActivity activity;

    public OfferFilterCheckListAdapter(OfferFilterActivity activity, Context context, int resource, List<Offer> objects) {
        super(context, 0, objects);
        this.activity = activity;
    }

    /**
     * Must be called with a non-null list before rows are drawn, because getView calls contains on
     * it.
     */
    public final void setCheckedItems(List<Offer> checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        // A recycled convertView is reused and only its text and checked state are reset.
        if (convertView == null) {
            int layoutId = ResourceHelper.getIdentifier(context, "layout", "offer_filter_item");
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }
        CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(ResourceHelper.getIdentifier(context,
                "id", "zee_compound_button"));
        Offer item = getItem(position);
        checkBox.setText(item.name);
        // Tick state is decided by checkedItems.contains, so it follows Offer's equals.
        checkBox.setChecked(checkedItems.contains(item));
        return convertView;
    }
}
