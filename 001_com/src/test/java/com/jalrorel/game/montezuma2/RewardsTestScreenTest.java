package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.EmailRegisterRequest;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.activity.TestGameActivity;
import com.telbevio.sdk.ui.UpdatedLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The rewards SDK's test screen, opened by an explicit intent: show adds the top, bottom and level
 * bars, points sends 100 points to the rewards service, which the level bar then shows, and remove takes the
 * bars away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsTestScreenTest {
    @Test
    public void barsShowAndGoAndPointsAreSent() throws Exception {
        Device device = new Device();
        device.start();
        AuthService.getInstance().send(new EmailRegisterRequest("test@example.com"), null);
        assertTrue("registered", device.waitFor(TelbeVio::isAuthorized, 10000));
        device.activity().startActivity(new Intent(device.activity(), TestGameActivity.class));
        assertTrue(device.waitFor(() -> device.top() instanceof TestGameActivity, 5000));
        ViewGroup first = (ViewGroup) device.top().findViewById(RewardsFlyerTest.id("layout_first"));
        ViewGroup second = (ViewGroup) device.top().findViewById(RewardsFlyerTest.id("layout_second"));

        RewardsHomeTest.tap(device, "btn_show_layout");
        assertEquals("the top bar", 1, first.getChildCount());
        assertEquals("the bottom and level bars", 2, second.getChildCount());
        assertTrue(first.getChildAt(0) instanceof UpdatedLayout && second.getChildAt(1) instanceof UpdatedLayout);

        RewardsHomeTest.tap(device, "btn_set_player");
        assertTrue("the service keeps the points", device.waitFor(() -> Device.REWARDS.points("test@example.com") == 100, 10000));
        android.widget.TextView level = (android.widget.TextView) second.getChildAt(1).findViewById(RewardsFlyerTest.id("banner_reg_score"));
        assertTrue("the level bar shows them", device.waitFor(() -> level.getText().toString().contains("100"), 10000));
        device.shot(new File("target/shots/rewards-test-bars.png"));

        RewardsHomeTest.tap(device, "btn_remove_layout");
        assertEquals(0, first.getChildCount() + second.getChildCount());
        device.stop();
    }
}
