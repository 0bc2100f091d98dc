package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The main menu's news entry: the feed comes from the stand-in and shows in its rows with the
 * stand-in's images; a tap opens a row and a tap on its link opens the link; Back closes the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NewsTest {
    @Test
    public void feedFromTheStandInShowsAndItsLinkOpens() throws Exception {
        Device device = new Device();
        device.start();
        device.toMainMenu();
        assertTrue("the feed's three items arrive",
                device.waitFor(() -> GameThread.network != null && GameThread.network.countUnread() == 3, 10000));
        device.step("wait 1500");
        device.shot(new File("target/shots/news-menu.png"));

        NewsWindow entry = MontezumaMenuScreen.ads.logo;
        device.step("tap " + (entry.getX() + entry.getWidth() / 2) + " " + (entry.getY() + entry.getHeight() / 2) + " 100");
        assertTrue("the list opens", device.waitFor(() -> MontezumaMenuScreen.ads.isLoaded(), 3000));
        // the first row's image, news1.png from the stand-in, a blue square
        assertTrue(device.waitFor(() -> device.screen().getPixel(30, 30) == 0xFF2E6FD0, 5000));
        device.shot(new File("target/shots/news-list.png"));

        device.step("tap 400 30 100");
        assertTrue("the row opens", device.waitFor(() -> GameThread.network.countUnread() == 2, 3000));
        device.step("wait 1200");
        device.shot(new File("target/shots/news-item.png"));
        device.step("tap 745 91 100");
        assertTrue("the item's link opens",
                device.waitFor(() -> shadowOf(device.activity()).peekNextStartedActivity() != null, 3000));
        Intent link = shadowOf(device.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.example.news.one", link.getDataString());

        device.step("tap 400 457 100");
        assertTrue("Back closes the list", device.waitFor(() -> !MontezumaMenuScreen.ads.isLoaded(), 3000));
        assertEquals(0, GameThread.network.countUnread());
        device.stop();
    }
}
