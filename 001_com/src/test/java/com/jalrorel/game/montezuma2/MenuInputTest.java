package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Taps and keys on the main menu. The device table puts the game in touch mode: a press selects
 * the item under the finger and its release fires it; on the menu's screens Back and MENU act as the
 * corner button (Back, or Exit on the main menu), and other keys don't.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuInputTest {
    @Test
    public void tapsSelectAndFireItemsKeysGoBack() throws Exception {
        Device device = new Device();
        device.start();
        device.toMainMenu();
        MontezumaMenuScreen menu = (MontezumaMenuScreen) Device.gameScreen();

        device.touch(MotionEvent.ACTION_DOWN, 240, 80);
        assertTrue("the press selects Quest", device.waitFor(() -> menu.selected >= 0, 2000));
        device.shot(new File("target/shots/menu-pressed.png"));
        device.touch(MotionEvent.ACTION_UP, 600, 400);
        assertTrue("a release elsewhere fires nothing",
                device.waitFor(() -> menu.selected < 0, 2000));
        assertEquals(2, MontezumaMenuScreen.count);

        assertTrue("Settings", device.tapUntil(40, 291, () -> MontezumaMenuScreen.count == 3));
        device.step("key DPAD_DOWN");
        assertTrue("another key is not Back", !device.waitFor(() -> MontezumaMenuScreen.count == 2, 1000));
        device.step("back");
        assertTrue("Back", device.waitFor(() -> MontezumaMenuScreen.count == 2, 3000));
        assertTrue("Help", device.tapUntil(119, 291, () -> MontezumaMenuScreen.count == 4));
        device.step("back");
        assertTrue(device.waitFor(() -> MontezumaMenuScreen.count == 2, 3000));

        device.step("key MENU");
        assertTrue("MENU asks to quit", device.waitFor(() -> Device.popup() != null, 3000));
        assertNotNull(Device.popup());
        device.step("key MENU");
        assertTrue("MENU again closes the question", device.waitFor(() -> Device.popup() == null, 3000));
        assertNull(Device.popup());
        assertTrue(!device.activity().isFinishing());
        device.stop();
    }
}
