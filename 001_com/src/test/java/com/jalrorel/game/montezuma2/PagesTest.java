package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Help opens the info pages, which page on and lead to the credits; the player screen opens
 * the help pages, which page on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PagesTest {
    Device device = new Device();

    /** Taps until the page shows: the game drops a tap that comes while a page is still starting. */
    void go(int x, int y, int page) throws Exception {
        assertTrue("page " + page, device.tapUntil(x, y, () -> MontezumaMenuScreen.count == page));
    }

    void expect(int page) {
        assertTrue("page " + page, device.waitFor(() -> MontezumaMenuScreen.count == page, 3000));
    }

    @Test
    public void infoCreditsAndHelpPagesPageOn() throws Exception {
        device.start();
        device.toMainMenu();
        go(119, 291, 4);
        go(306, 294, 9);
        go(306, 294, 10);
        go(174, 294, 9);
        go(56, 294, 5);
        device.step("wait 1000");
        device.shot(new File("target/shots/pages-credits.png"));
        device.step("back");
        expect(4);
        device.step("back");
        expect(2);

        assertTrue(device.tapUntil(352, 291, () -> Device.gameScreen() instanceof MainMenu));
        go(75, 92, 15);
        go(306, 294, 16);
        go(306, 294, 17);
        device.shot(new File("target/shots/pages-help.png"));
        go(174, 294, 16);
        device.stop();
    }
}
