/*
 * Reacts to a sort row's up/down radio change. It moves that option to the top of
 * OfferSortAdapter, stores its direction, saves the option together with the new id order on the
 * activity's offer data, and refreshes the list.
 */
package com.telbevio.sdk;

import android.widget.RadioGroup;

import com.telbevio.sdk.activity.OfferFilterActivity;

final class SortChangeListener implements RadioGroup.OnCheckedChangeListener {

    private OfferSortAdapter adapter;
    private final FilterOption item;
    /**
     * Id of the descending radio button; a match with checkedId means descending.
     */
    private final int selectedButtonId;

    /*package*/ SortChangeListener(OfferSortAdapter adapter, FilterOption item, int selectedButtonId) {
        this.adapter = adapter;
        this.item = item;
        this.selectedButtonId = selectedButtonId;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // remove followed by insert at 0 makes the changed option first, so it leads the saved
        // order.
        adapter.remove(item);
        adapter.insert(item, 0); // selected param to top

        item.descending = checkedId == selectedButtonId;
        // One slot is written per adapter row, so the adapter must hold no more than four options.
        // Example: after the move, rows [B, A, C] give order [B.id, A.id, C.id, 0].
        int[] order = new int[4];
        for (int i = 0; i < adapter.getCount(); i++) {
            FilterOption fo = adapter.getItem(i);
            order[i] = fo.id;
        }
        OfferFilterActivity.getOfferData(adapter.activity).setSortOption(item, order);
        // Redraws the rows in their new order; getView sets each radio group again without firing
        // this listener.
        adapter.notifyDataSetChanged();
    }
}
