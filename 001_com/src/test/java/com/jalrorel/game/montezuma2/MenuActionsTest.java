package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * Each main-menu action goes where the code sends it: Quest to the quest map, Awards to its screen,
 * and back, Scores to the web's global table; the demo edition's capped modes offer the full edition.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuActionsTest {
    final Device device = new Device();

    void opensAndGoesBack(String tap, Class screen, String shot) throws Exception {
        device.step(tap);
        assertTrue(screen.getSimpleName(), device.waitFor(() -> screen.isInstance(Device.gameScreen()), 5000));
        device.step("wait 500");
        device.shot(new File("target/shots/" + shot));
        device.step("back");
        assertTrue(device.waitFor(() -> Device.gameScreen() instanceof MontezumaMenuScreen
                && MontezumaMenuScreen.count == 2, 5000));
        device.step("wait 1000");
    }

    @Test
    public void menuActionsOpenTheirScreens() throws Exception {
        device.start();
        device.toMainMenu();
        opensAndGoesBack("tap 240 80", MapScreen.class, "action-quest.png");
        opensAndGoesBack("tap 197 291", AchievementMenu.class, "action-awards.png");
        // with the store's billing the game keeps the web's global table: Scores offers it, and Yes opens it
        device.step("tap 275 291");
        assertTrue(device.waitFor(() -> SmsPurchaseTest.style() == 17, 5000));
        device.shot(new File("target/shots/action-scores.png"));
        while (shadowOf(device.activity()).getNextStartedActivity() != null) {
        }
        new Quest(device).tapPopup(0);
        assertEquals(LocalizedStrings.get("GLOB_SCR_URL"), shadowOf(device.activity()).getNextStartedActivity().getDataString());
        device.waitFor(() -> Device.popup() == null, 3000);

        device.step("tap 240 132");
        assertTrue("the capped endless mode asks for the full edition",
                device.waitFor(() -> Device.popup() != null, 3000));
        device.step("back");
        device.waitFor(() -> Device.popup() == null, 3000);
        device.step("tap 240 184");
        Intent store = shadowOf(device.activity()).getNextStartedActivity();
        assertNotNull("the capped puzzle mode opens the store", store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + device.activity().getPackageName(), store.getDataString());
        assertEquals(2, MontezumaMenuScreen.count);
        device.stop();
    }
}
