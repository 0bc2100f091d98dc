package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** With the stand-in stopped and nothing kept, the news list shows the feed that ships with the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NewsOfflineTest {
    @Test
    public void localFeedShowsWhenTheStandInIsStopped() throws Exception {
        Device device = new Device();
        device.start();
        Device.NEWS.stop();
        device.toMainMenu();
        assertTrue("the local feed's two items", device.waitFor(
                () -> GameThread.network != null && GameThread.network.getNewsCount() == 2, 10000));
        device.step("wait 1000");
        NewsWindow entry = MontezumaMenuScreen.ads.logo;
        device.step("tap " + (entry.getX() + entry.getWidth() / 2) + " " + (entry.getY() + entry.getHeight() / 2) + " 100");
        assertTrue(device.waitFor(() -> MontezumaMenuScreen.ads.isLoaded(), 3000));
        device.step("wait 1000");
        device.shot(new File("target/shots/news-local.png"));
        // a row's unread grey, then the list's white below the two rows
        assertEquals(0xFFE8E8E8, device.screen().getPixel(400, 50));
        assertEquals(0xFFFFFFFF, device.screen().getPixel(400, 150));
        device.stop();
    }
}
