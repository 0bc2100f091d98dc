package com.jalrorel.news.feed;

public interface DownloadRequest
{
    public String getUrl();
    
    /**
     * Called on the download thread when the download is complete. Requests are
     * handled one at a time, so long work here blocks all other downloads.
     * 
     * @param data downloaded data, or null
     * @param status textual status of what happened
     */
    public void onComplete( byte[] data, String status );
    
    public String getCacheKey();
}
