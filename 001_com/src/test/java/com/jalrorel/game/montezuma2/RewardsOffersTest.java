package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.telbevio.sdk.FeaturedOffer;
import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.OfferFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * From the SDK's home, a user with a session opens the offers, which come from the stand-in;
 * a brand picked in the filter and a sort by price change the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsOffersTest {
    @Test
    public void filterAndSortChangeTheOffers() throws Exception {
        Device device = new Device();
        device.start();
        RewardsHomeTest.register(device, "shopper@example.com");
        RewardsHomeTest.home(device);
        RewardsHomeTest.tap(device, "entryOffers");
        assertTrue(device.waitFor(() -> device.top() instanceof FeaturedOffersActivity, 10000));
        ListView list = (ListView) device.top().findViewById(RewardsFlyerTest.id("featuredList"));
        assertTrue("the offers came", device.waitFor(() -> list.getCount() == 4, 10000));
        device.shot(new File("target/shots/rewards-offers.png"));

        RewardsHomeTest.tap(device, "topMenuFilterButton");
        assertTrue(device.waitFor(() -> device.top() instanceof OfferFilterActivity, 10000));
        ViewGroup brands = (ViewGroup) device.top().findViewById(RewardsFlyerTest.id("offerFilterBrand"));
        assertTrue("the filter's lists came", device.waitFor(() -> brands.getChildCount() == 2, 10000));
        RewardsFlyerTest.tap(device, brands.getChildAt(0));
        ViewGroup sorting = (ViewGroup) device.top().findViewById(RewardsFlyerTest.id("offerFilterSorting"));
        RewardsFlyerTest.tap(device, sorting.getChildAt(3).findViewById(RewardsFlyerTest.id("offerFilterSortDown")));
        device.shot(new File("target/shots/rewards-filter.png"));
        RewardsHomeTest.tap(device, "topMenuFilterButton");

        assertTrue("back at the offers", device.waitFor(() -> device.top() instanceof FeaturedOffersActivity, 10000));
        assertTrue("the list changed", device.waitFor(() -> list.getCount() == 2, 10000));
        assertEquals("Extra lives", ((FeaturedOffer) list.getItemAtPosition(0)).t);
        assertEquals("Temple gold", ((FeaturedOffer) list.getItemAtPosition(1)).t);
        device.shot(new File("target/shots/rewards-filtered.png"));
        device.stop();
    }
}
