/*
 * Fetches the news feed through the download thread, parses it into news entries, and passes the
 * result to the engine and the UI. fetch creates the shared parser on first use, builds a request
 * and queues it. onComplete runs on the download thread: after a failure it either stops or
 * substitutes a bundled local news file, depending on useCache. It then expects a newsList element
 * of item elements, turns items whose type attribute it recognises into NewsEntry or
 * LocalNewsEntry objects, and hands the list to AppLoader.engine.onNewsReceived and to showNews.
 */
package com.jalrorel.news.item;

import com.jalrorel.game.engine.screen.util.TextUtils2;
import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.news.feed.DownloadRequest;
import com.jalrorel.news.feed.DownloadThread;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

public class NewsFeedRequest implements DownloadRequest
{
    /**
     * One parser is shared by all requests and created by the first fetch; onComplete locks it
     * while parsing.
     */
    protected static org.a.a.a parser = null;
    /**
     * Set after parsing ends, whether or not it succeeded.
     */
    protected boolean done = false;
    protected String url;
    protected boolean clearOld;
    protected boolean useCache;

    @Override
    public String getUrl()
    {
        return url;
    }

    /**
     * A null key makes DownloadThread skip both reading and writing its cache.
     */
    @Override
    public String getCacheKey()
    {
        // feed is always loaded from network
        return null;
    }
    
    public static NewsFeedRequest fetch(String url, boolean clearOld, boolean useCache)
    {
        if(parser == null) parser = new org.a.a.a();
        NewsFeedRequest r = new NewsFeedRequest(url, clearOld, useCache);
        DownloadThread.enqueue(r);
        return r;
    }
    
    @Override
    public void onComplete(byte[] data, String status)
    {
        // DownloadThread reports success with statuses starting with "Ok", so any other status, or
        // null data, counts as a failure.
        if(data == null || !status.startsWith("Ok")){
            // Without useCache a failed fetch returns here with no callbacks, so the current list
            // stays as it is.
            if(!useCache) return;
            
            // Only "ru" has its own local file; every other locale uses the "en" one.
            String locale = AppLoader.instance.getLocale().equals("ru") ?
                "ru" : "en";
            InputStream is = null;
            try {
                is = TextUtils2.openResource("/yourcraft/local_news_" + locale + ".xml");
                data = TextUtils2.readFully(is);
            } catch(Exception ex){
                
            } finally {
                try { is.close(); } catch (Exception ex){}
            }
        }
        
        // If parsing fails at once the list stays empty, and NewsService.onNewsReceived ignores an
        // empty list.
        Vector result = new Vector();
        synchronized(parser){
            try {
                // event types: 1 = end of document, 2 = start tag, 3 = end tag
                parser.setInput(new ByteArrayInputStream(data), "UTF8");
                parser.nextTag();
                parser.require(2, null, "newsList");
                parser.nextTag();
                do {
                    parser.require(2, null, "item");
                    // Items without exactly one attribute named "type", or with an unknown type,
                    // are not parsed; the parser stays on their start tag, so the next require
                    // throws and parsing stops with the entries collected so far.
                    if (parser.getAttributeCount() == 1) {
                        String name = parser.getAttributeName(0);
                        String value = parser.getAttributeValue(0);
                        if (name.equals("type")) {
                            if (value.equals("news_new_game_1")) {
                                NewsEntry e = new NewsEntry();
                                NewsItem currentNews = e.parse(parser);
                                result.addElement(currentNews);
                            } else if (value.equals("local_news")) {
                                NewsEntry e = new LocalNewsEntry();
                                NewsItem currentNews = e.parse(parser);
                                result.addElement(currentNews);
                            }
                        } 
                    } 
                    // After parse the parser sits on the item's end tag, which this check confirms
                    // before moving on.
                    parser.require(3, null, "item");
                } while (parser.nextTag() != 3);

                parser.require(3, null, "newsList");
                parser.next();
                parser.require(1, null, null); 
            } catch(Exception ex){
                AppLoader.instance.log("NewsFeed::onDlComplete: " + ex.getMessage());
            }
        }
        done = true;
        
        // Runs on the download thread; showNews gets only this batch, along with the clearOld flag
        // chosen at fetch time.
        AppLoader.engine.onNewsReceived(result, clearOld);
        AppLoader.instance.showNews(AppLoader.engine.countUnread(), result, clearOld);
    }
    
    protected NewsFeedRequest(String url, boolean clearOld, boolean useCache){
        this.url = url;
        this.clearOld = clearOld;
        this.useCache = useCache;
    }
}
