/*
 * Lays out one child view per adapter item inside a LinearLayout. Every child shares the click
 * listener that the subclass creates during construction. Item checks are reported through
 * notifyItemChecked to the FilterClickListener, together with the adapter.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.telbevio.sdk.FilterClickListener;

/**
 * Base class showing the adapter's items as child views.
 */
public abstract class CompoundListView extends LinearLayout {
    private ListAdapter adapter;
    private FilterClickListener itemClickListener;
    private OnClickListener clickListener;

    public CompoundListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor creates the click listener, so it exists before any adapter is set.
        initClickListener();
    }

    public CompoundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public CompoundListView(Context context) {
        super(context);
        initClickListener();
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        rebuildItems();
    }

    public void setOnItemClickListener(FilterClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public final void notifyItemChecked(int position, boolean checked) {
        if (itemClickListener != null) {
            itemClickListener.onItemChecked(adapter, position, checked);
        }
    }

    private void initClickListener() {
        clickListener = createClickListener();
    }

    /**
     * Each position gets a fresh view, since no recycled view is passed, and the shared listener.
     * Existing children are not removed, so each call appends a full set; with a null adapter
     * nothing happens.
     */
    public final void rebuildItems() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                child.setOnClickListener(clickListener);
                addView(child);
            }
        }
    }

    /**
     * Creates listener for all inner views.
     * @return New OnClickListener instance.
     */
    protected abstract OnClickListener createClickListener();
}
