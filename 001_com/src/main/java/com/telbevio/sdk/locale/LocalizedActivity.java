/*
 * Base activity that makes resources, layout inflation and menus follow the locale chosen in
 * LocaleSettings. It records the locale index at creation and restarts itself on resume if the
 * index has changed, so inflated views do not keep an old language. Both inflaters are created
 * once per activity and cached.
 */
package com.telbevio.sdk.locale;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;

import com.telbevio.sdk.AppConfig;
import com.telbevio.sdk.ResourcesProvider;
import com.telbevio.sdk.LocalizedMenuInflater;
import com.telbevio.sdk.LocaleSettings;

import java.util.Arrays;

public abstract class LocalizedActivity extends ActionBarActivity {
    private int initialLocale;

    private LayoutInflater inflater;
    private MenuInflater menuInflater;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate so the activity is set up in portrait
        // from the start.
        if (Arrays.asList(AppConfig.getInstance().orientations).contains("orientation_vertical")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        initialLocale = LocaleSettings.getInstance().getLocaleIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish followed by startActivity with the same intent recreates the activity, and the
        // new instance records the new locale index in onCreate.
        if (initialLocale != LocaleSettings.getInstance().getLocaleIndex()) {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Routes layout inflation through the localized inflater instead of the platform default.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public Resources getResources() {
        // The lookup runs on every call and nothing is cached here, so a locale change applies to
        // any later resource lookup.
        int locale = LocaleSettings.getInstance().getLocaleIndex();
        return ResourcesProvider.getInstance().getLocalizedResources(super.getResources(), locale);
    }

    @Override
    public MenuInflater getMenuInflater() {
        if (menuInflater == null) {
            menuInflater = InflaterFactory.createMenuInflater(this);
        }
        return menuInflater;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        if (inflater == null) {
            inflater = InflaterFactory.createInflater(this);
        }
        return inflater;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu items are localized each time the menu is prepared; returning true keeps the menu
        // shown.
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        if (inflater instanceof LocalizedMenuInflater) {
            ((LocalizedMenuInflater) inflater).localize(menu);
        }
        return true;
    }
}
