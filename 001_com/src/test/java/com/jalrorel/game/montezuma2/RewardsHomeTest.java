package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.BaseResponse;
import com.telbevio.sdk.EmailRegisterRequest;
import com.telbevio.sdk.ProfileCallback;
import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.SingleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * From the start: a tap on the rewards SDK's bar opens the SDK's home, which lists the stand-in's
 * featured offers and games, and a tap on a game opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsHomeTest {
    @Test
    public void barOpensHomeAndAGame() throws Exception {
        Device device = new Device();
        device.start();
        home(device);
        ViewGroup games = (ViewGroup) device.top().findViewById(RewardsFlyerTest.id("mainGameSlider"));
        assertTrue("the games came", device.waitFor(() -> games.getChildCount() == 2, 10000));
        ViewGroup featured = (ViewGroup) device.top().findViewById(RewardsFlyerTest.id("mainFeaturedOffersSlider"));
        assertTrue("the featured offers came", device.waitFor(() -> featured.getChildCount() == 4, 10000));
        device.idle(500);
        device.shot(new File("target/shots/rewards-home.png"));

        device.step("drag 400 400 400 60");
        RewardsFlyerTest.tap(device, games.getChildAt(1));
        assertTrue("the game opens", device.waitFor(() -> device.top() instanceof SingleGameActivity, 10000));
        TextView title = (TextView) device.top().findViewById(RewardsFlyerTest.id("singleGameTitle"));
        assertTrue(device.waitFor(() -> title.getText().length() > 0, 10000));
        assertEquals("Stone Tower", title.getText().toString());
        device.shot(new File("target/shots/rewards-game.png"));
        device.stop();
    }

    /** Shows the bar, as the game does at a level's result, and taps it: the SDK's home opens. */
    static void home(Device device) throws Exception {
        // the language list: each new screen of the start hides the bar
        assertTrue(device.waitFor(() -> Device.gameScreen() instanceof MontezumaMenuScreen && MontezumaMenuScreen.count == 8, 20000));
        Bootstrap.setAdVisible(true, -1, 5);
        assertTrue(device.waitFor(() -> AppCtrl.zeeBar.getVisibility() == View.VISIBLE, 5000));
        device.idle(600);
        RewardsFlyerTest.tap(device, AppCtrl.zeeBar);
        assertTrue("the home opens", device.waitFor(() -> device.top() instanceof EntryActivity, 10000));
    }

    /** Taps the view with this id on the top screen. */
    static void tap(Device device, String id) throws Exception {
        RewardsFlyerTest.tap(device, device.top().findViewById(RewardsFlyerTest.id(id)));
    }

    /** Registers an e-mail at the stand-in through the SDK, as the register form does. */
    static void register(Device device, String email) {
        final boolean[] done = new boolean[1];
        AuthService.getInstance().send(new EmailRegisterRequest(email), new ProfileCallback() {
            public void onSuccess(BaseResponse response) {
                done[0] = true;
            }

            public void onFailure(BaseResponse response) {
            }
        });
        assertTrue("registered", device.waitFor(() -> done[0], 10000));
    }
}
