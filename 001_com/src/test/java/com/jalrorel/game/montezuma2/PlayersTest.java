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
    final Quest quest = new Quest(device);

    /** Clears the name field and types the name on the screen's keyboard, then OK; a tap the new popup drops is tapped again. */
    void enterName(String name) throws Exception {
        assertTrue(device.waitFor(() -> Device.popup() instanceof NameInputScreen, 3000));
        NameInputScreen input = (NameInputScreen) Device.popup();
        while (!input.name.isEmpty()) {
            int left = input.name.length() - 1;
            assertTrue(quest.tap(576, 398, () -> input.name.length() == left));
        }
        for (char c : name.toCharArray()) {
            int key = c - 'A', typed = input.name.length() + 1;
            assertTrue(quest.tap(224 + 44 * (key % 9), 310 + 44 * (key / 9), () -> input.name.length() == typed));
        }
        assertEquals(name, input.name);
        assertTrue(quest.tap(400, 446, () -> Device.popup() == null));
        device.step("wait 500");
    }

    /** Taps a player's picture: that player plays from now on. */
    void choose(int x, int slot) throws Exception {
        assertTrue(quest.tap(x, 80, () -> GameSession.currentSlot == slot));
        device.step("wait 500");
    }

    void openProfiles() throws Exception {
        assertTrue(quest.tap(352, 291, () -> Device.gameScreen() instanceof MainMenu));
        device.step("wait 300");
    }

    /** The Back key until what it does shows. */
    void back(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            device.step("wait 300");
            device.step("back");
            device.waitFor(done, 2000);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void playerIsAddedChosenRenamedAndRemoved() throws Exception {
        device.start();
        device.toMainMenu();
        device.closeFlyer();
        openProfiles();
        assertTrue(quest.tap(84, 252, () -> Device.popup() instanceof NameInputScreen));
        enterName("ANNA");
        assertEquals(2, GameSession.saveSlots.length);
        assertEquals("ANNA", GameSession.saveSlots[1].name);
        assertEquals("the new player is the one playing", 1, GameSession.currentSlot);
        device.shot(new File("target/shots/players-added.png"));

        choose(75, 0);
        assertEquals("PLAYER", GameSession.activeSave.name);
        choose(185, 1);
        assertTrue(quest.tap(240, 252, () -> Device.popup() instanceof NameInputScreen));
        enterName("AMY");
        assertEquals("AMY", GameSession.saveSlots[1].name);

        // AMY's own settings: vibration off
        back(() -> Device.gameScreen() instanceof MontezumaMenuScreen);
        assertTrue(quest.tap(40, 291, () -> MontezumaMenuScreen.count == 3));
        assertTrue(quest.tap(218, 158, () -> GameSession.settings[2] == 0));
        back(() -> MontezumaMenuScreen.count == 2);
        device.step("wait 500");

        openProfiles();
        choose(75, 0);
        assertEquals("the first player's own settings", 1, GameSession.settings[2]);
        assertTrue("the remove question", quest.tap(396, 252, () -> Device.popup() != null));
        device.step("wait 500");
        device.shot(new File("target/shots/players-remove.png"));
        assertTrue(quest.tap(379, 272, () -> GameSession.saveSlots.length == 1));
        assertEquals("AMY moved to the first slot", "AMY", GameSession.saveSlots[0].name);
        assertEquals(GameSession.saveSlots[0], GameSession.activeSave);
        assertTrue("with her own save", device.waitFor(() -> GameSession.settings[2] == 0, 3000));
        device.step("wait 300");
        device.shot(new File("target/shots/players-removed.png"));
        device.stop();
    }
}
