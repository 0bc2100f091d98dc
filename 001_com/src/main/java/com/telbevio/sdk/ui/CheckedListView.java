/*
 * Compound list whose item views all share one CheckedItemClickListener bound to this view.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telbevio.sdk.CheckedItemClickListener;

/**
 * Class to show list of elements with possibility to check any of them.
 */
public class CheckedListView extends CompoundListView {

    public CheckedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedListView(Context context) {
        super(context);
    }

    /**
     * Called from the CompoundListView constructor before this class's constructor body runs, so
     * it must not rely on fields of this class.
     */
    @Override
    protected final View.OnClickListener createClickListener() {
        return new CheckedItemClickListener(this, (byte) 0);
    }
}
