package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.telbevio.sdk.ItemClickListener;
import com.telbevio.sdk.ItemDataObserver;

/**
 * This layout represents a list whose items have checked elements.
 */
public class DualCheckedListView extends CompoundListView {

    /** ID of the first checked element in a display item. */
    private int firstId;
    /** ID of the second checked element in a display item. */
    private int secondId;
    /** ID of the third element in a display item. */
    private int thirdId;
    /** Adapter that currently holds this list's data observer. */
    private ListAdapter observedAdapter;
    /** Data observer registered on the current adapter. */
    private ItemDataObserver dataObserver;

    /**
     * Returns the first element id.
     * 
     * @param view      the list view.
     * @return the first element id.
     */
    public static int getFirstId(final DualCheckedListView view) {
        // These static accessors give code that holds the list read access to the private ids.
        return view.firstId;
    }

    /**
     * Returns the second element id.
     * 
     * @param view      the list view.
     * @return the second element id.
     */
    public static int getSecondId(final DualCheckedListView view) {
        return view.secondId;
    }

    /**
     * Returns the third element id.
     * 
     * @param view      the list view.
     * @return the third element id.
     */
    public static int getThirdId(final DualCheckedListView view) {
        return view.thirdId;
    }

    /**
     * {@inheritDoc}.
     */
    public DualCheckedListView(final Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}.
     */
    public DualCheckedListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}.
     */
    public DualCheckedListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets elements ids in display item associated with corresponding objects
     * used in this list.
     * 
     * @param first      first item.
     * @param second     second item.
     * @param third      third item
     */
    public void setCheckedItemIds(final int first, final int second, final int third) {
        // All three ids stay 0 until this is called.
        firstId = first;
        secondId = second;
        thirdId = third;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        // The adapter must be non-null. The observer on the previous adapter is removed before
        // a new one is registered, so an adapter only ever holds one observer from this list.
        dataObserver = new ItemDataObserver(this, (byte) 0);
        adapter.registerDataSetObserver(dataObserver);
        observedAdapter = adapter;
    }

    @Override
    protected final OnClickListener createClickListener() {
        // Returns a new ItemClickListener bound to this list on every call.
        return new ItemClickListener(this, (byte) 0);
    }
}
