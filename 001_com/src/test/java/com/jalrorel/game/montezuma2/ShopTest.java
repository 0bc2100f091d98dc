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
 * The shop sells an upgrade that the levels opened for the coins they gave; it is kept in the
 * save slot and the next level starts with its effect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopTest {
    /** Head start: the level starts with gems collected; the second level won opens it. */
    static final int HEAD_START = 13;

    @Test
    public void upgradeBoughtWithCoinsShowsInTheLevel() throws Exception {
        Device device = new Device();
        Quest quest = new Quest(device);
        quest.toMap();
        quest.winLevel(0);
        quest.winLevel(1);
        int coins = GameSession.playerItems.coins;
        assertEquals(0, GameSession.playerItems.getLevel(HEAD_START));
        assertTrue("the shop", quest.tap(48, 462, () -> Device.gameScreen() instanceof UpgradeScreen));
        // the shop's two first tips
        assertTrue(device.waitFor(() -> Device.popup() instanceof SpeechBubble, 3000));
        quest.tapPopup(0);
        assertTrue(device.waitFor(() -> Device.popup() instanceof SpeechBubble, 3000));
        device.shot(new File("target/shots/shop.png"));
        quest.tapPopup(0);
        assertTrue(device.waitFor(() -> Device.popup() == null, 3000));

        device.step("tap 400 240");
        assertTrue("the upgrade's dialog", device.waitFor(() -> Device.popup() instanceof LevelScoreItem, 3000));
        assertEquals(HEAD_START, Quest.num(Device.popup(), "levelIndex"));
        device.step("wait 500");
        device.shot(new File("target/shots/shop-upgrade.png"));
        quest.tapPopup(1);
        assertTrue("bought", device.waitFor(() -> GameSession.playerItems.getLevel(HEAD_START) == 1, 3000));
        assertEquals(coins - 80, GameSession.playerItems.coins);
        device.step("wait 1500");
        device.shot(new File("target/shots/shop-bought.png"));

        assertTrue(quest.tap(740, 456, () -> Device.gameScreen() instanceof MapScreen));
        assertTrue(quest.tap(765, 462, () -> Device.gameScreen() instanceof MontezumaMenuScreen));
        // A new start of the app reads the upgrade back from the save slot.
        GameSession.loadSaveSlot(GameSession.currentSlot);
        assertEquals(1, GameSession.playerItems.getLevel(HEAD_START));
        assertEquals(coins - 80, GameSession.playerItems.coins);
        assertTrue(quest.tap(240, 80, () -> Device.gameScreen() instanceof MapScreen));
        quest.tapNode(2);
        assertTrue("level 3", device.waitFor(Quest::ready, 10000));
        assertEquals("it starts with the gems the upgrade gives", 5, Quest.num(Quest.level(), "collected"));
        device.shot(new File("target/shots/shop-effect.png"));
        device.stop();
    }
}
