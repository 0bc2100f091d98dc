package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.ui.ExpandedLayout;

public final class ExpandedCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ExpandedLayout layout;

    public ExpandedCheckedChangeListener(final ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {
        layout.setChecked(checked);
    }
}
