package com.telbevio.sdk;

import android.view.View;
import android.widget.CheckedTextView;

import com.telbevio.sdk.ui.RadioListView;

/**
 * A row of a radio list becomes the checked one.
 */
public final class RadioClickListener implements View.OnClickListener {
    private final RadioListView list;

    public RadioClickListener(final RadioListView list) {
        this.list = list;
    }

    @Override
    public void onClick(final View v) {
        int index = list.indexOfChild(v);
        View old = list.getChildAt(RadioListView.getCheckedIndex(list));
        if (old instanceof CheckedTextView) {
            ((CheckedTextView) old).setChecked(false);
        }
        if (v instanceof CheckedTextView) {
            ((CheckedTextView) v).setChecked(true);
        }
        RadioListView.setCheckedIndex(list, index);
        list.notifyItemChecked(index, true);
    }
}
