package com.telbevio.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * A context whose resources take their texts from the locale pack.
 */
public class LocalizedContextWrapper extends ContextWrapper {
    public LocalizedContextWrapper(final Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        return ResourcesProvider.getInstance().getLocalizedResources(super.getResources(),
                LocaleSettings.getInstance().getLocaleIndex());
    }
}
