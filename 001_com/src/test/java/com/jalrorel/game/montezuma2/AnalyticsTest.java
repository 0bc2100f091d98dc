package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's analytics: an event tracked while the game runs is kept when it ends and posted to
 * the stand-in, behind the request header, when analytics starts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AnalyticsTest {
    @Test
    public void trackedEventIsKeptAndPostedAtTheNextStart() throws Exception {
        Device device = new Device();
        device.start();
        assertTrue("the game starts its analytics", device.waitFor(GameEngine::isSupported, 20000));
        AppCtrl.instance.engine.track("menu_open", new String[] {"news"});
        device.stop();

        standin.YourCraftServer server = Device.NEWS;
        server.start();
        // the next start's analytics, with the game's settings
        new GameEngine().init(LocalizedStrings.getBoolean("ENABLE_PROP", false), LocalizedStrings.get("WJ").equals("1"),
                LocalizedStrings.get("URL_PROP"));
        assertTrue(device.waitFor(() -> server.events.size() > 0, 5000));
        server.stop();
        JSONArray batch = new JSONArray(server.events.get(0));
        assertEquals(2, batch.length());
        assertEquals("lite", batch.getJSONObject(0).getString("game_type"));
        assertEquals("menu_open", batch.getJSONObject(1).getString("type"));
        assertEquals("news", batch.getJSONObject(1).getString("slot1"));
    }
}
