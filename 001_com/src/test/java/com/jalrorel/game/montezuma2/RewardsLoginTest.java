package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.telbevio.sdk.Auth;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.activity.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The home's top menu registers by e-mail at the stand-in; logged out, in a new home, a login with
 * a wrong password shows the service's error, and one with the password the service gave logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsLoginTest {
    @Test
    public void registerAndLoginByMail() throws Exception {
        Device device = new Device();
        device.start();
        standin.RewardsServer server = Device.REWARDS;
        RewardsHomeTest.home(device);
        RewardsHomeTest.tap(device, "butRegister");
        RewardsHomeTest.tap(device, "registerMail");
        device.step("type player@example.com");
        RewardsHomeTest.tap(device, "registerButton");
        assertTrue("registered at the stand-in", device.waitFor(() -> server.session("player@example.com") != null, 10000));
        assertTrue("the menu knows the user", device.waitFor(() -> TelbeVio.isAuthorized()
                && device.top().findViewById(RewardsFlyerTest.id("topMenuLeaderboardButton")) != null, 10000));
        device.shot(new File("target/shots/rewards-registered.png"));

        Auth.logout();
        Activity registered = device.top();
        TelbeVio.displaySdkHomeScreen(registered);
        assertTrue("a new home", device.waitFor(() -> device.top() != registered && device.top() instanceof EntryActivity, 10000));
        RewardsHomeTest.tap(device, "butLogin");
        RewardsHomeTest.tap(device, "loginMail");
        device.step("type player@example.com");
        RewardsHomeTest.tap(device, "loginPassword");
        device.step("type wrong");
        RewardsHomeTest.tap(device, "loginButton");
        assertTrue("the error shows", device.waitFor(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(TelbeVio.isAuthorized());

        EditText password = (EditText) device.top().findViewById(RewardsFlyerTest.id("loginPassword"));
        password.setText("");
        RewardsHomeTest.tap(device, "loginPassword");
        device.step("type " + server.password("player@example.com"));
        RewardsHomeTest.tap(device, "loginButton");
        assertTrue("logged in", device.waitFor(TelbeVio::isAuthorized, 10000));
        assertTrue(device.waitFor(() -> device.top().findViewById(RewardsFlyerTest.id("topMenuLeaderboardButton")) != null, 10000));
        device.shot(new File("target/shots/rewards-login.png"));
        device.stop();
    }
}
