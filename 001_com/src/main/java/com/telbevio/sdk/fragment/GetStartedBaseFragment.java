/*
 * Shared base for the get-started pages: it gives subclasses one reusable set of bitmap decode
 * options and the current screen metrics, and makes the fragment inflate its views through
 * InflaterFactory instead of the activity's default inflater.
 */
package com.telbevio.sdk.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.telbevio.sdk.locale.InflaterFactory;

public class GetStartedBaseFragment extends Fragment {

    protected BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    protected final DisplayMetrics getDisplayMetrics(){
        // Refills the same DisplayMetrics object on each call, so callers share one instance; it
        // needs an attached activity to reach the window manager.
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        return displayMetrics;
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // The support FragmentManager gets the inflater for onCreateView from this method, so
        // subclass views are inflated through InflaterFactory.
        return InflaterFactory.createInflater(getActivity());
    }
}
