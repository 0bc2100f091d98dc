package com.telbevio.sdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telbevio.sdk.fragment.GetStartedFragment1;
import com.telbevio.sdk.fragment.GetStartedFragment2;
import com.telbevio.sdk.fragment.GetStartedFragment3;

/**
 * The three onboarding pages.
 */
public final class IntroPagerAdapter extends FragmentPagerAdapter {
    public IntroPagerAdapter(final FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return new GetStartedFragment1();
            case 1:
                return new GetStartedFragment2();
            default:
                return new GetStartedFragment3();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
