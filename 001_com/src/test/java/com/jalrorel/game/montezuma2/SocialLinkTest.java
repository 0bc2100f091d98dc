package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A social network's icon on the main menu opens its link (SOCIALNET_n) in the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SocialLinkTest {
    @Test
    public void socialIconOpensItsLink() throws Exception {
        Device device = new Device();
        device.start();
        device.toMainMenu();
        device.shot(new File("target/shots/social-menu.png"));
        new Quest(device).tap(40, 132, () -> shadowOf(device.activity()).peekNextStartedActivity() != null);
        Intent link = shadowOf(device.activity()).getNextStartedActivity();
        assertNotNull("the link is opened", link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LocalizedStrings.get("SOCIALNET_1"), link.getDataString());
        device.stop();
    }
}
