package com.telbevio.sdk;

import android.view.View;
import android.widget.RadioGroup;

import com.telbevio.sdk.ui.DualCheckedListView;

/**
 * A row of the sort list: a tap turns its direction over.
 */
public final class ItemClickListener implements View.OnClickListener {
    private final DualCheckedListView list;

    public ItemClickListener(final DualCheckedListView list, final byte unused) {
        this.list = list;
    }

    @Override
    public void onClick(final View v) {
        RadioGroup group = (RadioGroup) v.findViewById(DualCheckedListView.getFirstId(list));
        boolean second = group.getCheckedRadioButtonId() == DualCheckedListView.getSecondId(list);
        group.check(second ? DualCheckedListView.getThirdId(list) : DualCheckedListView.getSecondId(list));
        list.notifyItemChecked(list.indexOfChild(v), !second);
    }
}
