package com.telbevio.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Creates the SDK's own views, named in layouts with the short prefix (e.g. "ui.Flyer" under
 * "com.telbevio."), by their full name; other views are left to the inflater.
 */
public final class LocalizedInflaterFactory implements LayoutInflater.Factory {
    private final LayoutInflater inflater;
    private final String prefix;

    public LocalizedInflaterFactory(final LayoutInflater inflater, final String prefix, final byte unused) {
        this.inflater = inflater;
        this.prefix = prefix;
    }

    @Override
    public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        if (!name.startsWith("sdk.")) {
            return null;
        }
        try {
            return inflater.createView(name, prefix, attrs);
        } catch (ClassNotFoundException e) {
            throw new InflateException(e);
        }
    }
}
