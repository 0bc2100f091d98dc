package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * The overlay engine over the game's canvas: an image window with a picture from the stand-in is
 * painted over the main menu, and a tap on it reaches its listener at the picture's own point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OverlayTest {
    @Test
    public void imageWindowShowsARemoteImageAndTakesItsTaps() throws Exception {
        Device device = new Device();
        device.start();
        device.toMainMenu();
        AsyncImage image = new AsyncImage("http://127.0.0.1:18092/images/news3.png", 48, 48, "1");
        image.request();
        List<Object> taps = new Vector<Object>();
        Renderable window = GameEngine2.getCurrentState().createButton(image, 0, 0, 48, true, taps::add, null);
        window.setPosition(600, 300, 20);
        window.applyPosition();
        assertTrue(device.waitFor(image::isLoaded, 5000));
        device.step("wait 500");
        device.shot(new File("target/shots/overlay.png"));
        assertEquals(0xFF3FA34D, device.screen().getPixel(620, 320));

        device.step("tap 620 320");
        assertTrue(taps.size() > 0);
        assertArrayEquals(new int[] {20, 20}, (int[]) taps.get(0));
        window.close();
        device.stop();
    }
}
