/*
 * Downloads a news XML feed, turns it into a list of news entries, and hands that list to the
 * network store and the game thread. create queues the feed with DownloadWorker. putData receives
 * the bytes and a status, can substitute a bundled local feed on failure, and parses with one pull
 * parser shared by all feeds, so parsing is synchronized on that parser.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

public class NewsFeed implements KeyValueStore {

    /**
     * Created lazily by the first create call and shared between feeds.
     */
    protected static XmlPullParser parser = null;

    protected String url;
    protected boolean notifyListener;
    protected boolean useLocalFallback;

    protected boolean loaded = false;

    @Override
    public String getId()
    {
    	return url;
    }

    @Override
    public String getType()
    {
    	return null;
    }

    public static NewsFeed create(String link, boolean notify, boolean fallback)
    {
    	if (parser == null)
    	{
    		parser = Xml.newPullParser();
    	}

    	NewsFeed feed = new NewsFeed(link, notify, fallback);
    	DownloadWorker.enqueue(feed);
    	return feed;
    }

    @Override
    public void putData(byte [] data, String status)
    {
		InputStream is = null;

		// A null body, or a status not starting with Ok, counts as failure. Without the local
		// fallback the feed stays unloaded and nothing is stored.
		if ((data == null) || !status.startsWith("Ok"))
    	{
    		if (!useLocalFallback)
    		{
    			return;
    		}

    		// The bundled feed is English unless the current level is ru.
    		String lang = "en";
    		if(GameThread.instance.getCurrentLevel().equals("ru")) {
    			lang = "ru";
    		}

    		try
    		{
    			is = TextUtils2.openResource("/yourcraft/local_news_" + lang + ".xml");
    			data = TextUtils2.readAllBytes(is);
    		}
    		catch (Exception e)
    		{
    		}
    		finally
    		{
    			try { is.close(); } catch (Exception e) {}
    		}
    	}

    	// The expected layout is one newsList element holding one or more item elements, each with
    	// exactly one type attribute. news_new_game_1 becomes a NewsItem and local_news becomes an
    	// EmptySaveState. An item with any other type or attribute count stays on its start tag,
    	// so the end-tag check that follows throws and parsing stops.
    	Vector news = new Vector();
		synchronized (parser)
		{
			try
			{
				parser.setInput(new ByteArrayInputStream(data), "UTF8");

				// event types: 1 = end of document, 2 = start tag, 3 = end tag
				parser.nextTag();
				parser.require(2, null, "newsList");
				parser.nextTag();
				while(true)
				{
					parser.require(2, null, "item");

					// <item type="news_new_game_1"> or <item type="local_news">

					if (parser.getAttributeCount() == 1)
					{
						String attrName = parser.getAttributeName(0);
						String attrValue = parser.getAttributeValue(0);

						if (attrName.equals("type"))
						{
							if (attrValue.equals("news_new_game_1"))
							{
								news.addElement((new NewsItem()).parse(parser));
							}
							else if (attrValue.equals("local_news"))
							{
								news.addElement((new EmptySaveState()).parse(parser));
							}
						}
					}

					parser.require(3, null, "item");

					if (parser.nextTag() == 3)
					{
						break;
					}
			    }
			    parser.require(3, null, "newsList");
				parser.next();
				parser.require(1, null, null);
			}
			catch (Exception e)
			{
				GameThread.instance.log("NewsFeed::onDlComplete: " + e.getMessage());
			}
		}

		// Parse errors are only logged. Any items collected before the error are still stored, and
		// the feed is marked loaded.
		loaded = true;

		GameThread.network.storeNews(news, notifyListener);
		GameThread.instance.setNews(GameThread.network.countUnread(), news, notifyListener);
    }

    protected NewsFeed(String link, boolean notify, boolean fallback)
    {
    	super();
    	url = link;
    	notifyListener = notify;
    	useLocalFallback = fallback;
    }
}
