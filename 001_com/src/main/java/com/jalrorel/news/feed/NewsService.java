/*
 * Keeps the news list for the current language and stores it through the save manager under
 * language-specific keys. applyLanguage switches the keys, loads the saved list and hands it to
 * showNews; fetchNews builds a query URL that includes the ids of read entries and queues a
 * NewsFeedRequest, which returns at once. onNewsReceived replaces the list with a received batch
 * and saves it right away. run performs one fetch, then sleeps in five-minute steps until
 * requestStop is called, and finally shuts down the shared download thread.
 */
package com.jalrorel.news.feed;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.news.item.NewsEntry;
import com.jalrorel.news.item.NewsFeedRequest;

import java.util.Vector;

public class NewsService extends Thread
{
    /**
     * Each key is a fixed prefix plus the language code, so every language keeps its own list,
     * last id and count; for "en" the list is stored under "newsst" followed by "en".
     */
    protected String listIdKey, storedIdKey, newsKey;
    protected NewsFeedRequest feedRequest;
    
    /**
     * listId holds the stored guid of the last persistent entry; storedId holds the number of
     * persistent entries saved, which applyLanguage passes to loadVector as the count.
     */
    private long listId, storedId;
    /**
     * Null until a list is loaded or received; countUnread, getNewsCount and countSavable treat
     * null as an empty list.
     */
    private Vector news = null;
    /**
     * Volatile because requestStop may be called from a thread other than the one in run.
     */
    private volatile boolean stopped = false;
    protected int gameId;
    protected String gameVersion;
    protected int port, provider, width;
    protected String deviceId, userId, lang;
    protected int apiVersion;
    protected int[] filterIds;

    /**
     * Calling applyLanguage here means construction already reads the saved news and calls
     * showNews before run starts.
     */
    public NewsService(int gameId, String gameVersion, int port, String deviceId,
            int provider, int width, String userId, int apiVersion, String lang, 
            int[] filterIds)
    {
        this.gameId = gameId;
        this.gameVersion = gameVersion;
        this.port = port;
        this.provider = provider;
        this.width = width;
        this.deviceId = deviceId;
        this.userId = userId;
        this.lang = lang;
        this.apiVersion = apiVersion;
        this.filterIds = filterIds;
        applyLanguage(lang);
    }
    
    protected void applyLanguage(String lang){
        this.lang = lang;
        this.listIdKey = "lstnid" + lang;
        this.storedIdKey = "strnid" + lang;
        this.newsKey = "newsst" + lang;
            
        // Both values default to 0 when nothing is saved, and a storedId of 0 leaves news null
        // instead of loading an empty vector.
        listId = AppLoader.saveManager.loadLong(listIdKey, 0L);
        storedId = AppLoader.saveManager.loadLong(storedIdKey, 0L);
        
        AppLoader.instance.log(
            "YCNetworkService.loadNews(): " + listId + ", " + storedId);
        
        if (storedId != 0) {
            news = AppLoader.saveManager.loadVector(newsKey, (int) storedId);
        }  else {
            news = null;
        }
        
        AppLoader.instance.showNews(countUnread(), news, false);
    }
    
    /**
     * Writes nothing when no entry is persistent, so a list holding only local entries leaves the
     * earlier saved data in place; with three entries of which two are persistent, storedId
     * becomes 2.
     */
    public void saveNews() {
        if (countSavable() != 0) {
            AppLoader.saveManager.saveLong(listIdKey, (long) getLastSavedId());
            AppLoader.saveManager.saveVector(newsKey, news);
            AppLoader.saveManager.saveLong(storedIdKey, storedId = countSavable());
            AppLoader.instance.log(
                    "YCNetworkService.saveNews(): " + getLastSavedId() + ", " + storedId);
        }
    }
    
    public void setLanguage(String language){
        if(!lang.equals(language)){
            // Saving must happen before applyLanguage, because that call switches the keys to the
            // new language and reloads the list.
            saveNews(); // save old news
            applyLanguage(language);
            fetchNews(false);
        }
    }

    private int countSavable() {
        int res = 0;
        if (this.news != null) {
            for (int i = 0; i < this.news.size(); i++) {
                NewsEntry ni = (NewsEntry)news.elementAt(i);
                if (ni.isPersistent()) {
                    res++;
                }
            }

        }
        return res;
    }

    /**
     * Scans from the end and returns the guid of the last persistent entry, or 0 when there is
     * none.
     */
    private int getLastSavedId() {
        int res = 0;
        if (this.news != null) {
            for (int i = this.news.size() -1; i >= 0; i--) {
                NewsEntry ni = (NewsEntry)news.elementAt(i);
                if (ni.isPersistent()) {
                    return ni.guid;
                }
            }

        }
        return res;
    }

    public int countUnread() {
        int res = 0;
        if (news != null) {
            for (int i = 0; i < news.size(); i++) {
                NewsEntry entry = (NewsEntry)news.elementAt(i);
                if (!entry.read) {
                    res++;
                }
            }
        }
        return res;
    }

    public int getNewsCount() {
        return (news == null) ? 0 : news.size();
    }

    /**
     * Only the first entry with a matching guid is marked, and the whole list is saved at once; an
     * unknown id changes nothing.
     */
    public void markRead(int newsId) {
        for (int i = 0; i < news.size(); i++) {
            NewsEntry entry = (NewsEntry)news.elementAt(i);
            if (entry.guid == newsId) {
                entry.read = true;
                AppLoader.saveManager.saveVector(newsKey, news);
                break;
            }
        }
    }
        
    protected void fetchNews(boolean removeOldNews){
        boolean loadFromCacheOnFail = true;
        
        // Both values are fixed at -1 and are only sent as query parameters.
        int lastId = -1;
        int special = -1;
        
        String url = "http://wap.news.example/external/api/news/latest/?user_id=" + ((userId == null)? "" : userId);
        url += "&game_version=" + this.gameVersion;
        url += "&lang=" + this.lang;
        url += "&game_id=" + gameId;
        url += "&api_version=" + apiVersion;
        url += "&last_id=" + lastId;
        url += "&special=" + special;
        url += "&channel=0";
        url += "&prov=" + this.provider;
        url += "&port=" + this.port;
        url += "&device_id=" + deviceId;
        url += "&width=" + this.width;

        // These items contain the ids of already read news items.
        String rItems = "";
        if (news != null) {
            // With entries already present, a failed download leaves the current list alone; with
            // an empty or null list the request falls back to bundled local news.
            if (news.size() > 0) {
                loadFromCacheOnFail = false;
            }
            for (int i = 0; i < news.size(); i++) {
                NewsEntry entry = (NewsEntry)news.elementAt(i);
                if (entry.read) {
                    // Each read entry adds one parameter, so read guids 5 and 9 give "&r=5&r=9".
                    rItems += "&r=" + entry.guid;
                }
            }
        }
        
        url += rItems;

        // The request is queued on the download thread, and its result arrives later through its
        // onComplete.
        feedRequest = NewsFeedRequest.fetch(url, removeOldNews, loadFromCacheOnFail);
    }

    public void onNewsReceived(Vector newNews, boolean clearOld){
        // A null or empty batch is ignored, so a failed or empty fetch keeps the current list.
        if(newNews == null || newNews.size() == 0) return;

        int numNewNews = newNews.size();
        
        AppLoader.instance.log("numNewNews = " + numNewNews);
        AppLoader.instance.log("numStoredNews = " + storedId);
        
        // numNewNews is at least 1 here, so whenever a list exists it is emptied and replaced by
        // the new batch.
        if((!clearOld || numNewNews > 0) && news != null){
            news.removeAllElements();
        }
        
        if(news == null) news = new Vector();

        for (int i = 0; i < numNewNews; i++) {
            news.addElement(newNews.elementAt(i));
        }
        
        // The new list is saved at once under the current language's keys.
        saveNews();
    }

    @Override
    public void run(){
        // initial load. only once
        fetchNews(true);
        
        // now do the idle loop
        while(!stopped){
            try {
                // 300000 ms is five minutes; the loop only re-checks the stop flag and does not
                // fetch again.
                Thread.sleep(300000);
            } catch (InterruptedException ex){
                AppLoader.instance.log(getClass().getName() + ": interrupted (" + ex.getMessage() + ")");
                // An interrupt is treated as a stop request, which ends the loop on its next
                // check.
                requestStop();
            }
        }
        
        // Stops the shared download thread, so requests still queued when the service ends are
        // never processed.
        DownloadThread.shutdown();
    }

    public void requestStop() {
        stopped = true;
    }

    /**
     * Marks every entry and saves the list once after the loop, not once per entry.
     */
    public void markAllRead() {
        for (int i = 0; i < news.size(); i++) {
            NewsEntry entry = (NewsEntry)news.elementAt(i);
            entry.read = true;
        }
        AppLoader.saveManager.saveVector(newsKey, news);
    }
}
