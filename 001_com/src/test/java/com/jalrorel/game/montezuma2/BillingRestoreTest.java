package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first start asks the store whether it bills and restores the transactions it holds. Here the store
 * holds a paid order (set by this test alone): the game's signature check, with the key that the game hides,
 * lets no paid order through, so nothing is granted, recorded or confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BillingRestoreTest {
    final Device device = new Device();

    static List<String> methods(List<Bundle> requests) {
        List<String> names = new ArrayList<String>();
        for (Bundle request : requests) {
            names.add(request.getString("BILLING_REQUEST"));
        }
        return names;
    }

    @Test
    public void paidOrderRestoredAtTheFirstStartIsRefused() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // upgrade 3 as GameSession.purchaseItem names it
        String upgrade = Base64Codec.decode(GameSession.goodsProductPrefix, true) + 3;
        device.store.orders.put("n1", MarketBillingService.order("n1", "o1", app, upgrade, MarketBillingService.PURCHASED, "MO1003"));
        device.store.unconfirmed.add("n1");
        device.start();
        device.toMainMenu();
        assertTrue("billing is supported", GameSession.marketBilling != null);
        assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), methods(device.store.requests));
        assertFalse("the restored purchase data were read", Security.isNonceKnown(device.store.requests.get(1).getLong("NONCE")));
        assertEquals("the paid order is not confirmed", Arrays.asList("n1"), device.store.unconfirmed);
        assertTrue("nor recorded", BillingManager.purchases.isEmpty() && GameSession.purchases.isEmpty());
        assertEquals("nor granted", 0, GameSession.playerItems.levelsA[3]);
        device.stop();
    }
}
