package com.telbevio.sdk.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.LocalizedActivity;

/**
 * A screen of fragments under the action bar: they go into its "content" container. The bar's
 * back button goes back; its title shows the user's points.
 */
public abstract class BarActivity extends LocalizedActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "bar_activity"));
    }

    protected final void showBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected final void refreshBar() {
        ActionBar bar = getSupportActionBar();
        bar.show();
        bar.setTitle(String.format(ResourceHelper.getString(this, "bar_reg_short_score"), EventBus.getPoints()));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
