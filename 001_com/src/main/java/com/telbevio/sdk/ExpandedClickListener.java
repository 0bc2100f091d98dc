package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.ExpandedLayout;

public final class ExpandedClickListener implements View.OnClickListener {
    private final ExpandedLayout layout;

    public ExpandedClickListener(final ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(final View v) {
        ExpandedLayout.getCheckBox(layout).toggle();
    }
}
