package com.telbevio.sdk;

import android.view.View;
import android.widget.CheckedTextView;

import com.telbevio.sdk.ui.CheckedListView;

/**
 * A row of a check list toggles its mark.
 */
public final class CheckedItemClickListener implements View.OnClickListener {
    private final CheckedListView list;

    public CheckedItemClickListener(final CheckedListView list, final byte unused) {
        this.list = list;
    }

    @Override
    public void onClick(final View v) {
        CheckedTextView check = (CheckedTextView) v.findViewById(
                ResourceHelper.getResourceId(v.getContext(), "id", "zee_compound_button"));
        check.toggle();
        list.notifyItemChecked(list.indexOfChild(v), check.isChecked());
    }
}
