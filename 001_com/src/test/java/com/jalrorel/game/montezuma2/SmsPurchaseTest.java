package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;

/**
 * On a device without the store the shop sells an upgrade by SMS: the SMS goes out, and as nothing reports it
 * sent, the game says it failed and grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SmsPurchaseTest {
    static int style() {
        Object p = Device.popup();
        return p instanceof MenuItem2 ? ((MenuItem2) p).styleType : -1;
    }

    @Test
    public void upgradeBoughtBySmsIsNotGranted() throws Exception {
        Device device = new Device();
        device.store = null;
        Quest quest = new Quest(device);
        int item = ShopPurchaseTest.openUpgrade(device, quest);
        assertNull("no billing", GameSession.marketBilling);
        int level = GameSession.playerItems.getLevel(item);
        quest.tapPopup(2);
        // the offers' styles: 4 the paid offer, 6 the failure notice
        assertTrue("the SMS offer", device.waitFor(() -> style() == 4, 3000));
        device.step("wait 500");
        device.shot(new File("target/shots/shop-sms-offer.png"));
        quest.tapPopup(0);

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue("the SMS goes out", device.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
        assertEquals(LocalizedStrings.get("VIP_SMS_NUM"), sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(LocalizedStrings.get("VIP_SMS_MSG"), String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
        device.step("wait 1000");
        assertEquals("nothing granted while the SMS is unconfirmed", level, GameSession.playerItems.getLevel(item));
        // the phone has no network, so it reports the SMS not sent
        sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertTrue("the game says it failed", device.waitFor(() -> style() == 6, 5000));
        device.step("wait 500");
        device.shot(new File("target/shots/shop-sms-failed.png"));
        assertEquals("nor after", level, GameSession.playerItems.getLevel(item));
        device.stop();
    }
}
