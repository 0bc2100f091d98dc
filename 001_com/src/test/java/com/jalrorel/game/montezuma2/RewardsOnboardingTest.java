package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.GetStartedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The home's "Get started" opens the onboarding, which turns to its next page by itself after
 * 5 s; "Skip" goes back to the home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsOnboardingTest {
    @Test
    public void pagesTurnAndSkip() throws Exception {
        Device device = new Device();
        device.start();
        RewardsHomeTest.home(device);
        RewardsHomeTest.tap(device, "topMenuGetStarted");
        assertTrue(device.waitFor(() -> device.top() instanceof GetStartedActivity, 10000));
        ViewPager pager = (ViewPager) device.top().findViewById(RewardsFlyerTest.id("pager"));
        RadioGroup markers = (RadioGroup) device.top().findViewById(RewardsFlyerTest.id("gs_markers"));
        assertEquals(0, pager.getCurrentItem());
        device.shot(new File("target/shots/rewards-onboarding.png"));

        assertTrue("the next page", device.waitFor(() -> pager.getCurrentItem() == 1, 7000));
        assertEquals(RewardsFlyerTest.id("gs_marker2"), markers.getCheckedRadioButtonId());
        device.idle(1200);
        device.shot(new File("target/shots/rewards-onboarding2.png"));

        RewardsHomeTest.tap(device, "skip_button");
        assertTrue("back home", device.waitFor(() -> device.top() instanceof EntryActivity, 5000));
        device.stop();
    }
}
