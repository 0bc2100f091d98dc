package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.telbevio.sdk.AdFlagsStoreApi;
import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.BaseResponse;
import com.telbevio.sdk.EmailRegisterRequest;
import com.telbevio.sdk.ProfileCallback;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.ZeeApplication;
import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.FlyerCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the rewards jobs rest on: the server's ad flags (no ads) turn the flyer card off, so
 * the footer asks for a banner instead; a reply with an error code goes to the listener's failure
 * and opens no session; without a session a finished level sends no points.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardsRulesTest {
    @Test
    public void flagsAndErrors() throws Exception {
        standin.RewardsServer server = Device.REWARDS;
        server.showAds = false;
        Device device = new Device();
        device.start();
        assertTrue("a banner is asked for", device.waitFor(() -> server.requests().contains("BannerImageRequest"), 10000));
        assertFalse("no flyer is", server.requests().contains("FlyerRequest"));
        AdFlagsStoreApi flags = ZeeApplication.getConfig().getAdFlagsStore();
        assertFalse("the server's flags are kept", flags.getShowAds());
        assertTrue(flags.getBeforeFirstShow());
        ViewGroup footer = (ViewGroup) device.activity().findViewById(AppCtrl.FOOTER_ID);
        assertFalse(((FlyerCard) footer.getChildAt(0)).getCurrentView() instanceof Flyer);

        final BaseResponse[] failed = new BaseResponse[1];
        AuthService.getInstance().send(new EmailRegisterRequest("no mail"), new ProfileCallback() {
            public void onSuccess(BaseResponse response) {
            }

            public void onFailure(BaseResponse response) {
                failed[0] = response;
            }
        });
        assertTrue("the error reply fails", device.waitFor(() -> failed[0] != null, 10000));
        assertEquals(2, failed[0].getErrorCode());
        assertEquals("Please give a valid e-mail.", failed[0].getErrorMessage());
        assertFalse(TelbeVio.isAuthorized());

        AppCtrl.setPointer(80, 20);
        device.idle(1000);
        assertFalse("no points without a session", server.requests().contains("PointsRequest"));
        device.stop();
        server.showAds = true;
    }
}
