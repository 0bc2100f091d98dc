package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.PurchaseRequest;
import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;
import com.telbevio.sdk.fragment.QrCodeFragment;
import com.telbevio.sdk.ui.PendingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The user's coupons list from the stand-in; a coupon opens with its code, and a tap on its QR
 * code shows the code's picture, which the stand-in drew, on its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsCouponTest {
    @Test
    public void couponShowsItsQrCode() throws Exception {
        Device device = new Device();
        device.start();
        RewardsHomeTest.register(device, "owner@example.com");
        EventBus.getInstance().post(new PurchaseRequest(1));
        assertTrue(device.waitFor(() -> Device.REWARDS.coupons("owner@example.com").size() == 1, 10000));
        RewardsHomeTest.home(device);
        RewardsHomeTest.tap(device, "entryRewards");
        assertTrue(device.waitFor(() -> device.top() instanceof RewardsActivity, 10000));
        ListView list = (ListView) device.top().findViewById(RewardsFlyerTest.id("rewardsList"));
        assertTrue("the coupons came", device.waitFor(() -> list.getChildCount() == 1, 10000));
        device.shot(new File("target/shots/rewards-coupons.png"));

        RewardsFlyerTest.tap(device, list.getChildAt(0));
        assertTrue("the coupon opens", device.waitFor(() -> device.top() instanceof SingleRewardActivity, 10000));
        assertTrue(device.waitFor(() -> device.top().findViewById(RewardsFlyerTest.id("cuponCode")) != null, 10000));
        assertEquals("GOLD-S1-1", ((TextView) device.top().findViewById(RewardsFlyerTest.id("cuponCode"))).getText().toString());
        PendingImageView qr = (PendingImageView) device.top().findViewById(RewardsFlyerTest.id("cuponQRImage"));
        assertTrue(device.waitFor(() -> qr.getDrawable() != null, 10000));
        device.shot(new File("target/shots/rewards-coupon.png"));

        RewardsFlyerTest.tap(device, qr);
        PendingImageView big = (PendingImageView) device.top().findViewById(RewardsFlyerTest.id("qrcode_image"));
        assertNotNull("the QR code opens", big);
        assertTrue(((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentById(
                RewardsFlyerTest.id("content")) instanceof QrCodeFragment);
        assertTrue("its picture came", device.waitFor(() -> big.getDrawable() != null, 10000));
        device.shot(new File("target/shots/rewards-qr.png"));
        device.stop();
    }
}
