/*
 * Keeps the game's news list for the current language. The list is loaded from GameThread.storage
 * at construction and saved back, with read flags, a count and the last item id, under
 * language-suffixed keys. fetchNews builds the news request URL, reporting items already read, and
 * keeps the resulting NewsFeed in request. storeNews replaces the list with delivered items and
 * persists it. Started as a thread, run fetches once with forced set and then idles in five-minute
 * sleeps until cancel or an interrupt, after which it stops DownloadWorker.
 */
package com.jalrorel.game.montezuma2;

import java.util.Vector;

public class NewsService extends Thread
{
    protected String listKey;
    protected String storedKey;
    protected String newsKey;
    protected NewsFeed request;
    private long lastListId;
    /**
     * The number of valid items saved last time; loadNews reads that many items back.
     */
    private long storedCount;
    private Vector newsItems = null;
    /**
     * volatile so that a cancel from another thread is seen by the loop in run.
     */
    private volatile boolean stopped = false;
    protected int gameId;
    protected String version;
    protected int port;
    protected int provider;
    protected int width;
    protected String deviceId;
    protected String userId;
    protected String language;
    protected int apiVersion;
    protected int[] extras;
    
    public NewsService(int id,
            String version,
            int port,
            String deviceId,
            int provider,
            int width,
            String userId,
            int apiVersion,
            String lang,
            int[] extraNewsIds) {
        this.gameId = id;
        this.version = version;
        this.port = port;
        this.provider = provider;
        this.width = width;
        this.deviceId = deviceId;
        this.userId = userId;
        this.language = lang;
        this.apiVersion = apiVersion;
        this.extras = extraNewsIds;
        // Loads stored news at once and pushes the unread count to GameThread before any fetch.
        loadNews(lang);
    }
    
    /**
     * The keys carry the language, so each language keeps its own stored list. The stored count
     * tells getNews how many items to read.
     */
    protected void loadNews(String lang) {
        language = lang;
        listKey = "lstnid" + language;
        storedKey = "strnid" + language;
        newsKey = "newsst" + language;
        lastListId = GameThread.storage.getLong(listKey, 0L);
        storedCount = GameThread.storage.getLong(storedKey, 0L);
        GameThread.instance.log("YCNetworkService.loadNews(): " + lastListId + ", " + storedCount);
        // A stored count of 0 leaves the list null rather than empty.
        if (storedCount != 0) {
            newsItems = GameThread.storage.getNews(newsKey, (int) storedCount);
        } else {
            newsItems = null;
        }
        GameThread.instance.setNews(countUnread(), newsItems, false);
    }
    
    public void saveNews() {
        // Nothing is written when no item is valid, so an empty or all-invalid list leaves earlier
        // stored data in place.
        if (countAvailable() != 0) {
            // The latest id is the guid of the last valid item, scanning from the end. For
            // example, guids 5, 7 and 9 with 9 invalid store 7 and a count of 2.
            GameThread.storage.saveLong(listKey, (long) getLatestId());
            GameThread.storage.saveNews(newsKey, newsItems);
            GameThread.storage.saveLong(storedKey, storedCount = countAvailable());
            GameThread.instance.log("YCNetworkService.saveNews(): " + getLatestId() + ", " + storedCount);
        }
    }
    
    public void setLanguage(String lang) {
        if (!language.equals(lang)) {
            // The old language's list is saved under its own keys before the new language's keys
            // are loaded; then a non-forced fetch starts.
            saveNews();
            loadNews(lang);
            fetchNews(false);
        }
    }
    
    private int countAvailable() {
        int count = 0;
        if (newsItems != null) {
            for (int i = 0; i < newsItems.size(); i++) {
                NewsItem item = (NewsItem) newsItems.elementAt(i);
                if (item.isValid()) {
                    count++;
                }
            }
        }
        return count;
    }
    
    private int getLatestId() {
        int id = 0;
        if (newsItems != null) {
            for (int i = newsItems.size() - 1; i >= 0; i--) {
                NewsItem item = (NewsItem) newsItems.elementAt(i);
                if (item.isValid()) {
                    return item.guid;
                }
            }
        }
        return id;
    }
    
    /**
     * Counts every item that is not marked read, valid or not.
     */
    public int countUnread() {
        int count = 0;
        if (newsItems != null) {
            for (int i = 0; i < newsItems.size(); i++) {
                NewsItem item = (NewsItem) newsItems.elementAt(i);
                if (!item.read) {
                    count++;
                }
            }
        }
        return count;
    }
    
    public int getNewsCount() {
        return newsItems == null ? 0 : newsItems.size();
    }
    
    /**
     * Expects newsItems to be non-null. Only the first item with a matching guid is marked, and
     * the list is saved right away.
     */
    public void markRead(int messageId) {
        NewsItem item;
        for (int i = 0; i < newsItems.size(); i++) {
            item = (NewsItem) newsItems.elementAt(i);
            if (item.guid == messageId) {
                item.read = true;
                GameThread.storage.saveNews(newsKey, newsItems);
                break;
            }
        }
    }
    
    protected void fetchNews(boolean forced) {
        final String url =
                LocalizedStrings.get("YC_URL") + "/external/api/news/latest/?user_id="
                + (userId == null ? "" : userId)
                + "&game_version="
                + version
                + "&lang="
                + language
                + "&game_id="
                + gameId
                + "&api_version="
                + apiVersion + "" +
                "&last_id=-1"
                + "&special=-1"
                + "&channel=0";

        String tmpUrl;
        tmpUrl = url + "&prov=" + provider;
        tmpUrl = tmpUrl + "&port=" + port;
        tmpUrl = tmpUrl + "&device_id=" + deviceId;
        tmpUrl = tmpUrl + "&width=" + width;
        // report read items
        boolean reportMyself = true;
        String readIds = "";
        // reportMyself stays true only when no items are held, whether the list is null or empty.
        if (newsItems != null) {
            if (newsItems.size() > 0) {
                reportMyself = false;
            }
            for (int i = 0; i < newsItems.size(); i++) {
                NewsItem item = (NewsItem) newsItems.elementAt(i);
                // Each read item adds one r parameter; for example, read guids 4 and 6 give
                // "&r=4&r=6".
                if (item.read) {
                    readIds = readIds + "&r=" + item.guid;
                }
            }
        }
        request = NewsFeed.create(tmpUrl + readIds, forced, reportMyself);
    }
    
    /**
     * Null or empty input leaves the stored list untouched.
     */
    public void storeNews(Vector news, boolean clearAll) {
        if (news != null && news.size() != 0) {
            final int numNewNews = news.size();
            GameThread.instance.log("numNewNews = " + numNewNews);
            GameThread.instance.log("numStoredNews = " + storedCount);
            // Inside this branch numNewNews is at least 1, so an existing list is always emptied
            // before the new items are appended.
            if ((!clearAll || numNewNews > 0) && newsItems != null) {
                newsItems.removeAllElements();
            }
            if (newsItems == null) {
                newsItems = new Vector();
            }
            for (int i = 0; i < numNewNews; i++) {
                newsItems.addElement(news.elementAt(i));
            }
            // Saving also refreshes storedCount and the stored latest id.
            saveNews();
        }
    }
    
    public void run() {
        fetchNews(true);
        while (!stopped) {
            try {
                // The stop flag is checked only after each 300000 ms (five-minute) sleep, so
                // cancel alone can take up to that long to take effect. An interrupt ends the loop
                // at once through cancel.
                Thread.sleep(300000);
            } catch (InterruptedException x) {
                GameThread.instance.log(getClass().getName() + ": interrupted (" + x.getMessage() + ")");
                cancel();
            }
        }
        // Stopping the news service also stops the shared download worker, which then drops any
        // further requests.
        DownloadWorker.requestStop();
    }
    
    public void cancel() {
        stopped = true;
    }
    
    /**
     * Expects newsItems to be non-null; every item is marked read and the list is saved once.
     */
    public void markAllRead() {
        for (int i = 0; i < newsItems.size(); i++) {
            ((NewsItem) newsItems.elementAt(i)).read = true;
        }
        GameThread.storage.saveNews(newsKey, newsItems);
    }
    
}
