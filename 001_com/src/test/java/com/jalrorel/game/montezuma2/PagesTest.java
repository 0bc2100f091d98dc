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

    void expect(int page) {
        assertTrue("page " + page, device.waitFor(() -> MontezumaMenuScreen.count == page, 3000));
    }

    @Test
    public void infoCreditsAndHelpPagesPageOn() throws Exception {
        device.start();
        device.toMainMenu();
        device.step("tap 119 291");
        expect(4);
        device.step("tap 306 294");
        expect(9);
        device.step("tap 306 294");
        expect(10);
        device.step("tap 174 294");
        expect(9);
        device.step("tap 56 294");
        expect(5);
        device.step("wait 1000");
        device.shot(new File("target/shots/pages-credits.png"));
        device.step("back");
        expect(4);
        device.step("back");
        expect(2);

        device.step("tap 352 291");
        assertTrue(device.waitFor(() -> Device.gameScreen() instanceof MainMenu, 3000));
        // the screen drops input that comes before it has started
        device.step("wait 500");
        device.step("tap 75 92");
        expect(15);
        device.step("tap 306 294");
        expect(16);
        device.step("tap 306 294");
        expect(17);
        device.shot(new File("target/shots/pages-help.png"));
        device.step("tap 174 294");
        expect(16);
        device.stop();
    }
}
