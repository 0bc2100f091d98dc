package com.telbevio.sdk;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Hands the links of a text to a listener instead of opening them.
 */
public final class LinkUtils {
    /** Told the address of a tapped link. */
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    private LinkUtils() {
    }

    public static void setLinkListener(final TextView view, final OnLinkClickListener listener) {
        SpannableString text = new SpannableString(view.getText());
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    listener.onLinkClick(span.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }

    public static void applyLinks(final TextView view, final OnLinkClickListener listener) {
        setLinkListener(view, listener);
    }
}
