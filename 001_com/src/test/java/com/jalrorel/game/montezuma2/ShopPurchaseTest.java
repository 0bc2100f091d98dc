package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/**
 * An upgrade bought in the shop from the store: the store's checkout opens, the game says the store has the
 * order, and the store, which nobody pays, notifies a canceled order; the upgrade stays where it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopPurchaseTest {
    /** From the start to the dialog of the upgrade that the first level won opens in the shop; its index. */
    static int openUpgrade(Device device, Quest quest) throws Exception {
        quest.toMap();
        quest.winLevel(0);
        assertTrue("the shop", quest.tap(48, 462, () -> Device.gameScreen() instanceof UpgradeScreen));
        for (int tip = 0; tip < 2; tip++) {
            assertTrue(device.waitFor(() -> Device.popup() instanceof SpeechBubble, 3000));
            quest.tapPopup(0);
        }
        assertTrue(device.waitFor(() -> Device.popup() == null, 3000));
        device.step("tap 400 95");
        assertTrue("the upgrade's dialog", device.waitFor(() -> Device.popup() instanceof LevelScoreItem, 3000));
        return Quest.num(Device.popup(), "levelIndex");
    }

    @Test
    public void upgradeBoughtFromTheStoreStaysUnpaid() throws Exception {
        Device device = new Device();
        Quest quest = new Quest(device);
        int item = openUpgrade(device, quest);
        int level = GameSession.playerItems.getLevel(item);
        int coins = GameSession.playerItems.coins;
        device.step("wait 500");
        device.shot(new File("target/shots/shop-store-offer.png"));

        quest.tapPopup(2);
        assertTrue("the store has the request", device.waitFor(() -> BillingRestoreTest.methods(device.store.requests)
                .contains("REQUEST_PURCHASE"), 5000));
        Bundle request = device.store.requests.get(2);
        assertEquals("MO" + (item + 1000), request.getString("DEVELOPER_PAYLOAD"));
        assertTrue("the game says the store has the order", device.waitFor(() -> GameSession.messagePending
                && GameSession.message.contains(LocalizedStrings.get("T533")), 5000));
        assertNotNull("the store's checkout opens", shadowOf(device.activity()).getLastIntentSenderRequest());
        device.shot(new File("target/shots/shop-store-ordered.png"));

        assertTrue("the canceled order is confirmed", device.waitFor(() -> device.store.unconfirmed.isEmpty()
                && BillingRestoreTest.methods(device.store.requests).contains("CONFIRM_NOTIFICATIONS"), 5000));
        assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS", "REQUEST_PURCHASE",
                "GET_PURCHASE_INFORMATION", "CONFIRM_NOTIFICATIONS"), BillingRestoreTest.methods(device.store.requests));
        assertEquals(MarketBillingService.CANCELED, BillingManager.purchases.get(0).status);
        device.step("wait 1000");
        assertEquals("the upgrade stays", level, GameSession.playerItems.getLevel(item));
        assertEquals(coins, GameSession.playerItems.coins);
        assertTrue(GameSession.purchases.isEmpty());
        device.stop();
    }
}
