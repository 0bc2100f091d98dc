package com.telbevio.sdk;

import android.content.res.Resources;

/**
 * Resources whose texts come from the locale pack where it has them.
 */
public final class ResourcesProvider {
    private static final ResourcesProvider instance = new ResourcesProvider();

    public static ResourcesProvider getInstance() {
        return instance;
    }

    public Resources getLocalizedResources(final Resources base, final int locale) {
        return locale == 0 ? base : new LocalizedResources(base);
    }

    private static final class LocalizedResources extends Resources {
        LocalizedResources(final Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public CharSequence getText(final int id) throws NotFoundException {
            String text = LocaleSettings.getInstance().getText(getResourceEntryName(id));
            return text != null ? text : super.getText(id);
        }

        @Override
        public String getString(final int id) throws NotFoundException {
            return getText(id).toString();
        }
    }
}
