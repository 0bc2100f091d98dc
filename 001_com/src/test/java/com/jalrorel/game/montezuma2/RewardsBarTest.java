package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.telbevio.sdk.ui.BarTop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The rewards SDK's bar shows where the game asks (a level's result, 5 px down) and hides again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsBarTest {
    @Test
    public void barShowsAndHides() throws Exception {
        Device device = new Device();
        device.start();
        assertTrue(AppCtrl.zeeReady && AppCtrl.zeeBar instanceof BarTop);
        assertEquals(View.GONE, AppCtrl.zeeBar.getVisibility());

        Bootstrap.setAdVisible(true, -1, 5);
        assertTrue("shown", device.waitFor(() -> AppCtrl.zeeBar.getVisibility() == View.VISIBLE, 5000));
        assertEquals(5, ((RelativeLayout.LayoutParams) AppCtrl.zeeBar.getLayoutParams()).topMargin);
        device.idle(600);
        device.shot(new File("target/shots/rewards-bar.png"));

        Bootstrap.setAdVisible(false, -1, -1);
        assertTrue("hidden", device.waitFor(() -> AppCtrl.zeeBar.getVisibility() == View.GONE, 5000));
        device.stop();
    }
}
