package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.EmailRegisterRequest;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.TelbeVio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A registered player's points of a finished level go to the stand-in, which keeps them. The level
 * end is played by the call that it makes (MapScreen's AppCtrl.setPointer(coins, seconds)), as a
 * level can't be finished from the start yet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsPointsTest {
    @Test
    public void levelPointsAreKept() throws Exception {
        Device device = new Device();
        device.start();
        standin.RewardsServer server = Device.REWARDS;
        AuthService.getInstance().send(new EmailRegisterRequest("gold@example.com"), null);
        assertTrue("registered", device.waitFor(TelbeVio::isAuthorized, 10000));

        AppCtrl.setPointer(120, 45);
        assertTrue("the stand-in keeps the points", device.waitFor(() -> server.points("gold@example.com") == 120, 10000));
        assertTrue("the SDK has the new total", device.waitFor(() -> EventBus.getPoints() == 120, 10000));
        device.stop();
    }
}
