package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * With points from a finished level, an offer opens from the offers list, and buying it (after the
 * confirmation) reaches the stand-in, which takes the points, and shows the bought code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsBuyTest {
    @Test
    public void offerIsBoughtForPoints() throws Exception {
        Device device = new Device();
        device.start();
        standin.RewardsServer server = Device.REWARDS;
        RewardsHomeTest.register(device, "buyer@example.com");
        AppCtrl.setPointer(120, 45);
        assertTrue(device.waitFor(() -> server.points("buyer@example.com") == 120, 10000));
        RewardsHomeTest.home(device);
        RewardsHomeTest.tap(device, "entryOffers");
        assertTrue(device.waitFor(() -> device.top() instanceof FeaturedOffersActivity, 10000));
        ListView list = (ListView) device.top().findViewById(RewardsFlyerTest.id("featuredList"));
        assertTrue(device.waitFor(() -> list.getChildCount() == 4, 10000));
        RewardsFlyerTest.tap(device, list.getChildAt(1));
        assertTrue("the offer opens", device.waitFor(() -> device.top() instanceof SingleOfferActivity, 10000));
        TextView title = (TextView) device.top().findViewById(RewardsFlyerTest.id("singleOfferTitle"));
        assertTrue(device.waitFor(() -> "Extra lives".equals(title.getText().toString()), 10000));
        device.shot(new File("target/shots/rewards-offer.png"));

        RewardsHomeTest.tap(device, "singleOfferBuy");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View bought = device.top().findViewById(RewardsFlyerTest.id("singleOfferBought"));
        assertTrue("the code shows", device.waitFor(() -> bought.getVisibility() == View.VISIBLE, 10000));
        assertEquals("GOLD-S1-1", ((TextView) bought.findViewById(RewardsFlyerTest.id("cuponBoughtCode"))).getText().toString());
        assertEquals("the stand-in took the points", 20, server.points("buyer@example.com"));
        device.shot(new File("target/shots/rewards-bought.png"));
        device.stop();
    }
}
