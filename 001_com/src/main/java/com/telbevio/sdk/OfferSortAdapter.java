/*
 * Lists sort options, each row showing the option title and a radio group that picks ascending or
 * descending. The group's state is set from the option's descending flag. A SortChangeListener
 * bound to that row's option then handles user changes by reordering the adapter and saving the
 * sort choice on the activity's offer data.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

public final class OfferSortAdapter extends ArrayAdapter<FilterOption> {
    /**
     * Package-visible so SortChangeListener can reach the activity's offer data.
     */
    OfferFilterActivity activity;

    public OfferSortAdapter(OfferFilterActivity activity, Context context, int resource, List<FilterOption> objects) {
        super(context, 0, objects);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            // Row layout and view ids are resolved by resource name at run time through
            // ResourceHelper.
            int layoutId = ResourceHelper.getIdentifier(context, "layout", "offer_filter_sorting_item");
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }
        TextView textSort = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "id", "offer_filter_sort"));
        FilterOption item = getItem(position);
        textSort.setText(item.title);
        int radioUpId = ResourceHelper.getIdentifier(context, "id", "offerFilterSortUp");
        int radioDownId = ResourceHelper.getIdentifier(context, "id", "offerFilterSortDown");
        RadioGroup group = (RadioGroup) convertView.findViewById(ResourceHelper.getIdentifier(context, "id", "offerFilterSortGroup"));
        // The old listener is removed before check(), so restoring the saved state neither fires a
        // reorder nor reaches a listener left on the recycled view for another option.
        group.setOnCheckedChangeListener(null);
        int checkedId = item.descending ? radioDownId : radioUpId;
        group.check(checkedId);

        // A fresh listener per bind ties the group to the option now shown; radioDownId lets it
        // tell descending from ascending.
        group.setOnCheckedChangeListener(new SortChangeListener(this, item, radioDownId));
        return convertView;
    }
}
