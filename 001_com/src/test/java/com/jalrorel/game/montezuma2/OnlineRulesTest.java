package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The rules under the online parts: the news feed's parsing and keeping, and the remote image cache. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {
    @Before
    public void host() {
        AppCtrl.activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return cond.getAsBoolean();
    }

    static String item(String guid, String title) {
        return "<item type=\"news_new_game_1\"><guid>" + guid + "</guid><title>" + title + "</title>"
                + "<pubDate>2024-01-01</pubDate><description>text</description>"
                + "<image url=\"http://127.0.0.1:1/i.png\" cache=\"c" + guid + "\"/></item>";
    }

    @Test
    public void feedKeepsTheItemsBeforeABadOneForTheNextStart() throws Exception {
        new GameThread(null, 0, "1.0", 0, "device", 0, 800, null, "en", null, 0, 0, 0);
        GameThread.storage = new SaveStorage();
        GameThread.network = new NewsService(0, "1.0", 0, "device", 0, 800, null, 3, "en", null);
        String feed = "<newsList>" + item("7", "Good") + item("eight", "Bad") + item("9", "Later") + "</newsList>";
        // the request's own download fails here; the test hands the feed over as the download would
        NewsFeed request = NewsFeed.create("no url", true, false);
        request.putData(feed.getBytes("UTF-8"), "Ok(downloaded)");
        assertEquals(1, GameThread.network.getNewsCount());
        // a failed download leaves the kept list as it is
        request.putData(null, "Failed (ok but 0 bytes)");
        assertEquals(1, GameThread.network.getNewsCount());

        NewsService next = new NewsService(0, "1.0", 0, "device", 0, 800, null, 3, "en", null);
        assertEquals(1, next.countUnread());
        assertEquals("Good", ((NewsItem) GameThread.storage.getNews("newssten", 1).elementAt(0)).title);
    }

    @Test
    public void anItemWithoutAnImageIsKeptForTheNextStart() throws Exception {
        new GameThread(null, 0, "1.0", 0, "device", 0, 800, null, "en", null, 0, 0, 0);
        GameThread.storage = new SaveStorage();
        GameThread.network = new NewsService(0, "1.0", 0, "device", 0, 800, null, 3, "en", null);
        String feed = "<newsList><item type=\"news_new_game_1\"><guid>5</guid><title>Plain</title>"
                + "<pubDate>2024-01-01</pubDate><description>text</description></item></newsList>";
        NewsFeed.create("no url", true, false).putData(feed.getBytes("UTF-8"), "Ok(downloaded)");

        NewsService next = new NewsService(0, "1.0", 0, "device", 0, 800, null, 3, "en", null);
        assertEquals(1, next.getNewsCount());
        assertEquals("Plain", ((NewsItem) GameThread.storage.getNews("newssten", 1).elementAt(0)).title);
    }

    @Test
    public void imageCacheKeepsAVersionAndDropsAnOldOne() throws Exception {
        standin.YourCraftServer server = new standin.YourCraftServer(18092, new File("stubs/standin/yourcraft"));
        server.start();
        String url = "http://127.0.0.1:18092/images/news1.png";
        AsyncImage first = new AsyncImage(url, 48, 48, "1");
        first.request();
        assertTrue(waitFor(first::isLoaded));
        server.stop();

        AsyncImage kept = new AsyncImage(url, 48, 48, "1");
        kept.request();
        assertTrue("the same version comes from the cache", waitFor(kept::isLoaded));
        assertEquals(48, kept.getWidth());
        AsyncImage newer = new AsyncImage(url, 48, 48, "2");
        newer.request();
        assertTrue("another version is not taken from the cache", waitFor(newer::isFailed));
        AsyncImage dropped = new AsyncImage(url, 48, 48, "1");
        dropped.request();
        assertTrue("the old version was dropped", waitFor(dropped::isFailed));

        AsyncImage asset = new AsyncImage("res:///yourcraft/images/no_image.png", 32, 32, null);
        asset.request();
        assertTrue(waitFor(asset::isLoaded));
        Utils.saveRecord("img", Files.readAllBytes(new File("stubs/standin/yourcraft/images/news2.png").toPath()));
        AsyncImage record = new AsyncImage("rms://img", 48, 48, null);
        record.request();
        assertTrue(waitFor(record::isLoaded));
    }
}
