package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Shows the text, or the empty view in its place when the text is empty.
 */
public class NotifiedTextView extends LinearLayout {
    private View emptyView;

    private TextView textView;

    public NotifiedTextView(Context context, AttributeSet attributeSet, int v) {
        super(context, attributeSet, v);
        init(context, attributeSet);
    }

    public NotifiedTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public NotifiedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    public void setText(CharSequence text) {
        textView.setText(text);

        CharSequence realText = textView.getText();
        // Checks the text read back from the view, not the argument, so a null argument is handled
        // as empty.
        if (realText == null || realText.length() == 0) {
            updateEmptyState();
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
            textView.setVisibility(VISIBLE);
        }
    }

    private void init(Context context, AttributeSet attributeSet) {
        LayoutInflater inflater = InflaterFactory.createInflater(context);
        inflater.inflate(ResourceHelper.getResourceId(context, "layout", "notified_text"), this, true);

        if (attributeSet != null) {
            // Passing the same attribute set lets text attributes declared on this view apply to
            // the inner TextView.
            textView = new TextView(context, attributeSet);
        } else {
            textView = new TextView(context);
        }

        ViewGroup layout =
                (ViewGroup) findViewById(ResourceHelper.getResourceId(context, "id", "layout"));
        // Index 0 puts the text in front of the layout's own children.
        layout.addView(textView, 0);

        emptyView = findViewById(ResourceHelper.getResourceId(context, "id", "empty"));
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Switches to the empty state only when an empty view exists. Without one, the text view
        // is left as it is.
        if (emptyView != null) {
            emptyView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
        }
    }
}
