package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.telbevio.sdk.activity.LeaderboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The home's top menu opens the leaderboard, which lists the stand-in's players by their points.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsLeaderboardTest {
    @Test
    public void leaderboardListsThePlayers() throws Exception {
        Device device = new Device();
        device.start();
        RewardsHomeTest.register(device, "second@example.com");
        RewardsHomeTest.register(device, "first@example.com");
        AppCtrl.setPointer(300, 60);
        assertTrue(device.waitFor(() -> Device.REWARDS.points("first@example.com") == 300, 10000));
        RewardsHomeTest.home(device);
        assertTrue(device.waitFor(() -> device.top().findViewById(RewardsFlyerTest.id("topMenuLeaderboardButton")) != null, 10000));
        RewardsHomeTest.tap(device, "topMenuLeaderboardButton");
        assertTrue(device.waitFor(() -> device.top() instanceof LeaderboardActivity, 10000));
        ListView list = (ListView) device.top().findViewById(RewardsFlyerTest.id("leaderboardList"));
        assertTrue("the entries came", device.waitFor(() -> list.getChildCount() == 2, 10000));
        assertEquals("1. first  300 pts", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("2. second  0 pts", ((TextView) list.getChildAt(1)).getText().toString());
        device.shot(new File("target/shots/rewards-leaderboard.png"));
        device.stop();
    }
}
