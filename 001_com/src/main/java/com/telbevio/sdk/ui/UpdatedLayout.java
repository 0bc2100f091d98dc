package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The layout of the SDK's bars and coupon view.
 */
public class UpdatedLayout extends LinearLayout {
    public UpdatedLayout(final Context context) {
        super(context);
    }

    public UpdatedLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
