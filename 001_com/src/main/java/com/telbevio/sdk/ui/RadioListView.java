/*
 * Single-choice list built on CompoundListView that keeps one checked position, with -1 for none,
 * and marks that child checked after every layout pass. Clicks go to a RadioClickListener bound to
 * this list, and the static accessors expose the position to code that holds the list.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import com.telbevio.sdk.RadioClickListener;

public class RadioListView extends CompoundListView {
    private int checkedIndex;

    public RadioListView(Context context) {
        super(context);
        checkedIndex = -1;
    }

    public RadioListView(Context context, AttributeSet atrrs) {
        super(context, atrrs);
        checkedIndex = -1;
    }

    public RadioListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkedIndex = -1;
    }

    public static int getCheckedIndex(RadioListView listView) {
        return listView.checkedIndex;
    }

    public static void setCheckedIndex(RadioListView listView, int checkedIndex) {
        listView.checkedIndex = checkedIndex;
    }

    public void setItemChecked(int position, boolean checked) {
        // Any negative position is stored as -1, meaning no item is checked.
        checkedIndex = position < 0 ? -1 : position;
    }

    @Override
    protected final View.OnClickListener createClickListener() {
        return new RadioClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // getChildAt returns null for -1 or any index past the last child, so nothing is marked
        // then; every child must be a CheckedTextView or this cast fails.
        CheckedTextView childAt = (CheckedTextView) getChildAt(checkedIndex);
        if (childAt != null) {
            childAt.setChecked(true);

        }
    }
}
