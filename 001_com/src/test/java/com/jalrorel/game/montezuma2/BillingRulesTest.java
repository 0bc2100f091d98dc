package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The rules for the purchase data that the store broadcasts: data that answer no nonce the game sent are
 * refused; a refunded order is recorded and confirmed, and grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BillingRulesTest {
    final Device device = new Device();

    @Test
    public void foreignNonceIsRefusedAndRefundGrantsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String upgrade = Base64Codec.decode(GameSession.goodsProductPrefix, true) + 3;
        device.start();
        device.toMainMenu();
        int levels = GameSession.playerItems.levelsA[3];

        // purchase data that answer no request of the game, as a store that was not asked might send them
        long nonce = 42;
        assertFalse(Security.isNonceKnown(nonce));
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
                .putExtra("inapp_signed_data", MarketBillingService.purchaseData(nonce, Arrays.asList(MarketBillingService.order(
                        "n7", "o7", app.getPackageName(), upgrade, MarketBillingService.REFUNDED, null))))
                .putExtra("inapp_signature", ""));
        device.idle(1000);
        assertTrue("refused: nothing recorded", BillingManager.purchases.isEmpty());
        assertFalse("nor confirmed", BillingRestoreTest.methods(device.store.requests).contains("CONFIRM_NOTIFICATIONS"));

        // the same refund as the store notifies it: the game asks for it with a nonce of its own
        device.store.orders.put("n7", MarketBillingService.order("n7", "o7", app.getPackageName(), upgrade,
                MarketBillingService.REFUNDED, null));
        device.store.unconfirmed.add("n7");
        app.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(app.getPackageName())
                .putExtra("notification_id", "n7"));
        assertTrue("confirmed", device.waitFor(() -> device.store.unconfirmed.isEmpty(), 5000));
        assertEquals("recorded as refunded", PurchaseState.REFUNDED.ordinal(), BillingManager.purchases.get(0).status);
        assertTrue("granting nothing", GameSession.purchases.isEmpty() && !GameSession.messagePending);
        assertEquals(levels, GameSession.playerItems.levelsA[3]);
        device.stop();
    }
}
