package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** From the launcher: the splash and the loading bar, then the first run reaches the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
    @Test
    public void splashLoadingThenMainMenu() throws Exception {
        Device device = new Device();
        device.start();
        assertTrue("AppCtrl started the MIDlet", AppCtrl.midlet instanceof Gamelet);
        assertTrue("splash", device.waitFor(() -> Device.gameScreen() instanceof MontezumaMenuScreen
                && MontezumaMenuScreen.count == 0, 10000));
        device.shot(new File("target/shots/start-splash.png"));
        assertTrue("loading bar", device.waitFor(() -> MontezumaMenuScreen.count == 1, 10000));
        device.toMainMenu();
        assertEquals(2, MontezumaMenuScreen.count);
        assertNull(Device.popup());
        assertEquals("PLAYER", GameSession.activeSave.name);
        device.shot(new File("target/shots/start-menu.png"));
        Bitmap menu = device.screen();
        assertTrue("the menu's items show", colours(menu, 140, 58, 200, 150) > 3);
        android.os.Bundle saved = new android.os.Bundle();
        device.controller.saveInstanceState(saved);
        assertTrue("the hibernate listener writes the state", saved.containsKey("need_restore"));
        device.stop();
    }

    /** Distinct colours in a rectangle of the screen. */
    static int colours(Bitmap b, int x, int y, int w, int h) {
        java.util.HashSet<Integer> seen = new java.util.HashSet<>();
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                seen.add(b.getPixel(i, j));
            }
        }
        return seen.size();
    }
}
