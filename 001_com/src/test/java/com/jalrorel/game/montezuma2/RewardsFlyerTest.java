package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.FlyerCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * From the start, with ZeeApp as the Application: the rewards SDK's flyer from the stand-in shows
 * in the footer, and registering by e-mail on it reaches the stand-in and redeems the flyer, whose
 * "view it" opens the SDK's home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsFlyerTest {
    @Test
    public void flyerShowsAndRegistersByMail() throws Exception {
        Device device = new Device();
        device.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZeeApp);
        ViewGroup footer = (ViewGroup) device.activity().findViewById(AppCtrl.FOOTER_ID);
        assertTrue("a flyer shows in the footer", device.waitFor(() -> footer.getVisibility() == View.VISIBLE
                && footer.getChildAt(0) instanceof FlyerCard
                && ((FlyerCard) footer.getChildAt(0)).getCurrentView() instanceof Flyer, 15000));
        Flyer flyer = (Flyer) ((FlyerCard) footer.getChildAt(0)).getCurrentView();
        assertTrue("its image came", device.waitFor(() -> ((com.telbevio.sdk.ui.PendingImageView)
                flyer.findViewById(id("cuponImage"))).getDrawable() != null, 10000));
        device.shot(new File("target/shots/rewards-flyer.png"));

        tap(device, Flyer.getMailText(flyer));
        device.step("type player@example.com");
        tap(device, flyer.findViewById(id("cuponRedeem")));
        standin.RewardsServer server = Device.REWARDS;
        assertTrue("the stand-in has the registration", device.waitFor(() -> server.session("player@example.com") != null, 10000));
        assertTrue("the flyer is redeemed", device.waitFor(() -> flyer.findViewById(id("viewItIn")) != null, 10000));
        assertEquals("PurchaseRequest", server.requests().get(server.requests().size() - 1));
        device.shot(new File("target/shots/rewards-redeemed.png"));
        tap(device, flyer.findViewById(id("viewItIn")));
        assertTrue("\"view it\" opens the SDK's home", device.waitFor(() -> device.top() instanceof EntryActivity, 10000));
        device.stop();
    }

    static void tap(Device device, View v) throws Exception {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        device.step("tap " + (at[0] + v.getWidth() / 2) + " " + (at[1] + v.getHeight() / 2));
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }
}
