package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A picture loaded from its address, placed in layouts.
 */
public class ZeeImageView extends PendingImageView {
    public ZeeImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
