/*
 * Builds layout and menu inflaters whose context is wrapped in LocalizedContextWrapper, so views
 * and menus are created against localized resources. The layout inflater also gets a
 * LocalizedInflaterFactory, configured with a package prefix computed once from this class's
 * package.
 */
package com.telbevio.sdk.locale;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuInflater;

import com.telbevio.sdk.LocalizedContextWrapper;
import com.telbevio.sdk.LocalizedInflaterFactory;
import com.telbevio.sdk.LocalizedMenuInflater;

public class InflaterFactory {
    /**
     * Falls back to a fixed name when the class loader supplies no Package object.
     */
    private static final String PACKAGE_NAME = InflaterFactory.class.getPackage()
            == null ? "com.telbevio.sdk.locale" : InflaterFactory.class.getPackage().getName();
    private static final String inflaterPackagePrefix;

    static {
        // The prefix keeps the first two package segments: "com.telbevio.sdk.locale" gives
        // "com.telbevio.". With fewer than two segments, class initialisation fails.
        String[] parts = PACKAGE_NAME.split("\\.");
        if (parts.length >= 2) {
            StringBuilder builder = new StringBuilder(parts[0]);
            builder.append('.').append(parts[1]).append('.');
            inflaterPackagePrefix = builder.toString();
        } else {
            throw new InflateException("Inflater package has wrong dot notation");
        }
    }

    /**
     * An existing wrapper is reused rather than wrapped again. The clone starts from the caller's
     * inflater settings, takes the wrapper as its context and gets the localized factory. Each
     * call returns a new inflater.
     */
    public static LayoutInflater createInflater(Context context) {
        LocalizedContextWrapper wrapper = context instanceof LocalizedContextWrapper ?
                (LocalizedContextWrapper) context : new LocalizedContextWrapper(context);
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(wrapper);
        inflater.setFactory(new LocalizedInflaterFactory(inflater, inflaterPackagePrefix, (byte) 0));
        return inflater;
    }

    /**
     * Unlike createInflater, this always creates a new wrapper, even when the context already is
     * one.
     */
    public static MenuInflater createMenuInflater(Context context) {
        LocalizedContextWrapper wrapper = new LocalizedContextWrapper(context);
        return new LocalizedMenuInflater(wrapper);
    }
}
