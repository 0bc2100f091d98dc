/*
 * Runs an intro pager that is locked to portrait. The pager starts auto-scrolling five seconds
 * after creation, and the first touch on it stops that. A Handler runs AutoScrollTask against the
 * pager, while onTouch and onDestroy remove the task from that same handler. Page changes go to
 * IntroPageChangeListener, which gets this activity and can use the static getters for the marker
 * group and skip button. Skip clicks go through a single SkipClickListener.
 */
package com.telbevio.sdk.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.SmoothViewPager;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.telbevio.sdk.AutoScrollTask;
import com.telbevio.sdk.IntroPageChangeListener;
import com.telbevio.sdk.IntroPagerAdapter;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SkipClickHandler;
import com.telbevio.sdk.SkipClickListener;
import com.telbevio.sdk.locale.LocalizedActivity;

public class GetStartedActivity extends LocalizedActivity
		implements View.OnTouchListener, SkipClickHandler {

	private FragmentPagerAdapter pagerAdapter;

	private SmoothViewPager pager;
	private RadioGroup markerGroup;
	private View skipButton;
	
	private SkipClickListener skipListener;
	private Handler handler;
	private AutoScrollTask autoScrollTask;

	/**
	 * Get the page marker group of an activity.
	 * 
	 * @param activity Activity object.
	 * @return Marker group.
	 */
	public static RadioGroup getMarkerGroup(final GetStartedActivity activity) {
		return activity.markerGroup;
	}

	/**
	 * Get the skip button of an activity.
	 * 
	 * @param activity Activity object.
	 * @return Skip button.
	 */
	public static View getSkipButton(final GetStartedActivity activity) {
		return activity.skipButton;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate so the screen starts in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(this, "layout", 
        		"get_started_pager"));
        
        // The support action bar is hidden only on API 10 and older. Any exception while hiding it
        // is ignored, so setup goes on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
        	try {
        		getSupportActionBar().hide();
        	} catch (Exception e) { }
        }
        
    	// The same listener serves the skip button and onSkipClicked.
    	skipListener = new SkipClickListener(this);

        pager = (SmoothViewPager) findViewById(
        		ResourceHelper.getResourceId(this, "id", "pager"));
        markerGroup = (RadioGroup) findViewById(
        		ResourceHelper.getResourceId(this, "id", "gs_markers"));
        skipButton = findViewById(
                ResourceHelper.getResourceId(this, "id", "skip_button"));
        skipButton.setOnClickListener(skipListener);

        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnTouchListener(this);
      
        pager.setOnPageChangeListener(new IntroPageChangeListener(this));
        
        handler = new Handler();
        autoScrollTask = new AutoScrollTask(pager, handler);
        // Schedules the first auto-scroll 5000 ms later. AutoScrollTask gets this handler, so
        // removeCallbacks on it can cancel the task.
        handler.postDelayed(autoScrollTask, 5000L);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		// Any touch cancels the pending auto-scroll and returns the pager to its default scroller.
		// Returning false leaves the touch unconsumed, so the pager still swipes normally.
		handler.removeCallbacks(autoScrollTask);
        pager.setDefaultScroller();
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tells the pager adapter its data changed so the pager refreshes its pages after the
        // configuration change.
        pagerAdapter.notifyDataSetChanged();
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MenuInflater getMenuInflater() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// Removes the task before destruction so it does not run against a destroyed pager.
		handler.removeCallbacks(autoScrollTask);
		super.onDestroy();
	}

	@Override
	public final void onSkipClicked(final View view) {
		// Forwards to the listener only once onCreate has created it.
		if (skipListener != null) {
			skipListener.onClick(view);
		}
	}
}
