package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * On the profile screen a second player is added by name, chosen, renamed and removed; each player
 * keeps a save slot of their own, and removing one moves the others' slots with their saves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayersTest {
    final Device device = new Device();

    /** Clears the name field and types the name on the screen's keyboard, then OK. */
    void enterName(String name) throws Exception {
        assertTrue(device.waitFor(() -> Device.popup() instanceof NameInputScreen, 3000));
        for (int i = 0; i < 8; i++) {
            device.step("tap 576 398");
        }
        for (char c : name.toCharArray()) {
            int key = c - 'A';
            device.step("tap " + (224 + 44 * (key % 9)) + " " + (310 + 44 * (key / 9)));
        }
        device.step("tap 400 446");
        assertTrue(device.waitFor(() -> Device.popup() == null, 3000));
        device.step("wait 500");
    }

    /** Taps a player's picture: that player plays from now on. */
    void choose(int x, int slot) throws Exception {
        device.step("tap " + x + " 80");
        assertTrue(device.waitFor(() -> GameSession.currentSlot == slot, 3000));
        device.step("wait 500");
    }

    void openProfiles() throws Exception {
        device.step("tap 352 291");
        assertTrue(device.waitFor(() -> Device.gameScreen() instanceof MainMenu, 3000));
        device.step("wait 300");
    }

    @Test
    public void playerIsAddedChosenRenamedAndRemoved() throws Exception {
        device.start();
        device.toMainMenu();
        openProfiles();
        device.step("tap 84 252");
        enterName("ANNA");
        assertEquals(2, GameSession.saveSlots.length);
        assertEquals("ANNA", GameSession.saveSlots[1].name);
        assertEquals("the new player is the one playing", 1, GameSession.currentSlot);
        device.shot(new File("target/shots/players-added.png"));

        choose(75, 0);
        assertEquals("PLAYER", GameSession.activeSave.name);
        choose(185, 1);
        device.step("tap 240 252");
        enterName("AMY");
        assertEquals("AMY", GameSession.saveSlots[1].name);

        // AMY's own settings: vibration off
        device.step("back");
        assertTrue(device.waitFor(() -> Device.gameScreen() instanceof MontezumaMenuScreen, 3000));
        device.step("wait 1000");
        device.step("tap 40 291");
        assertTrue(device.waitFor(() -> MontezumaMenuScreen.count == 3, 3000));
        device.step("tap 218 158");
        assertEquals(0, GameSession.settings[2]);
        device.step("back");
        assertTrue(device.waitFor(() -> MontezumaMenuScreen.count == 2, 3000));
        device.step("wait 1000");

        openProfiles();
        choose(75, 0);
        assertEquals("the first player's own settings", 1, GameSession.settings[2]);
        device.step("tap 396 252");
        assertTrue("the remove question", device.waitFor(() -> Device.popup() != null, 3000));
        device.step("wait 500");
        device.shot(new File("target/shots/players-remove.png"));
        device.step("tap 379 272");
        assertTrue(device.waitFor(() -> GameSession.saveSlots.length == 1, 3000));
        assertEquals("AMY moved to the first slot", "AMY", GameSession.saveSlots[0].name);
        assertEquals(GameSession.saveSlots[0], GameSession.activeSave);
        assertEquals("with her own save", 0, GameSession.settings[2]);
        device.step("wait 300");
        device.shot(new File("target/shots/players-removed.png"));
        device.stop();
    }
}
