/*
 * Hosts a single SingleRewardFragment, which onCreate creates with the intent extras as its
 * arguments and places in the content container. The activity watches the fragment back stack:
 * when it empties, the back button is shown again and the bar is refreshed. The back button is
 * also shown on each start, and both menu callbacks return false, so no options menu is displayed.
 */
package com.telbevio.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.fragment.SingleRewardFragment;

/**
 * Страница одной награды
 */
public class SingleRewardActivity extends BarActivity implements FragmentManager.OnBackStackChangedListener {

    // LIFECYCLE MANAGEMENT ========================================= //
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fragment fragment = new SingleRewardFragment();
        fragment.setArguments(getIntent().getExtras());
        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(this);
        fm.beginTransaction()
            .replace(ResourceHelper.findResourceId(this, "id", "content"), fragment)
            .commit();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        showBackButton();
    }
    
    // BAR METHODS ===================================================== //
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
    
    // LISTENERS ================================================== //

    @Override
    public void onBackStackChanged() {
        // Acts only when the back stack becomes empty; other changes leave the bar as it is.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showBackButton();
            refreshBar();
        }
    }
}
