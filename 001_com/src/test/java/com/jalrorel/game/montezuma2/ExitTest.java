package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Exit on the main menu, answered Yes, ends the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ExitTest {
    @Test
    public void exitEndsTheApp() throws Exception {
        Device device = new Device();
        device.start();
        device.toMainMenu();
        device.step("tap 765 462");
        assertTrue("the quit question", device.waitFor(() -> Device.popup() != null, 3000));
        device.step("tap 379 272");
        assertTrue(device.waitFor(() -> device.activity().isFinishing(), 5000));
    }
}
