package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Music and vibration switched off in Settings stay off when the game loads its save again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest {
    @Test
    public void changedSettingIsKeptAfterRestart() throws Exception {
        Device device = new Device();
        device.start();
        device.toMainMenu();
        device.step("tap 40 291");
        assertTrue(device.waitFor(() -> MontezumaMenuScreen.count == 3, 3000));
        assertEquals(1, GameSession.settings[0]);
        assertEquals(1, GameSession.settings[2]);
        device.step("tap 218 70");
        device.step("tap 218 158");
        assertTrue("music off", device.waitFor(() -> GameSession.settings[0] == 0, 2000));
        assertEquals("vibration off", 0, GameSession.settings[2]);
        device.shot(new File("target/shots/settings-changed.png"));
        device.step("back");
        assertTrue(device.waitFor(() -> MontezumaMenuScreen.count == 2, 3000));
        device.stop();

        // a new process starts from the defaults and loads the save as the start does
        GameSession.settings = new byte[] {1, 1, 1, -1, 50, 50};
        GameSession.saveSlots = null;
        GameSession.loadGame();
        GameSession.loadSaveSlot(GameSession.currentSlot);
        assertEquals(0, GameSession.settings[0]);
        assertEquals(0, GameSession.settings[2]);
    }
}
