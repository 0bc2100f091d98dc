/*
 * Holds one news item: texts, banner, image and screenshot links, optional "more" and "download"
 * actions, and a read flag. An entry is filled either by parse, which reads child elements of a
 * feed item until its end tag, or by the stream constructor, and write puts it onto a
 * DataOutputStream. Optional values are treated in pairs: after parsing, a pair with a missing
 * half is cleared to null, and when reading a stream an empty string or a zero count clears the
 * group. Absent values are written as empty strings or 0 so writeUTF is not handed null for those
 * groups.
 */
package com.jalrorel.news.item;

import com.jalrorel.game.engine.AppLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NewsEntry implements NewsItem
{
    /**
     * Default game id, written first by write.
     */
    public int gameId = 256;
    /**
     * -1 until parsed or read; NewsService matches read marks and the "&r=" query ids on this
     * value.
     */
    public int guid = -1;
    public String title = null;
    public String pubDate = null;
    public String gameName = null;
    public String bannerUrl = null;
    public String bannerCache = null;
    public String description = null;
    public String imageUrl = null;
    public String imageCache = null;
    public String screenshotsUrl = null;
    public String screenshotsCache = null;
    public int screenshotCount = 0;
    public String moreText = null;
    public String moreAction = null;
    public String downloadText = null;
    public String downloadAction = null;
    /**
     * Set by NewsService.markRead and markAllRead, stored by write, and reported back to the
     * server in the fetch URL.
     */
    public boolean read = false;
    
    public NewsEntry(){
        
    }

    /**
     * Empty strings in the stream stand for absent values; if an IOException occurs it is logged,
     * and fields not yet read keep their defaults.
     */
    public NewsEntry(DataInputStream is) {
        try {
            guid = is.readInt();
            title = is.readUTF();
            pubDate = is.readUTF();
            gameName = is.readUTF();
            if (gameName.equals("")) {
                gameName = null;
            }
            bannerUrl = is.readUTF();
            bannerCache = is.readUTF();
            // The URL decides for the pair, so a cache name is dropped whenever the URL is empty.
            if (bannerUrl.equals("")) {
                bannerUrl = null;
                bannerCache = null;
            }
            description = is.readUTF();
            imageUrl = is.readUTF();
            imageCache = is.readUTF();
            screenshotsUrl = is.readUTF();
            screenshotsCache = is.readUTF();
            screenshotCount = is.readInt();
            // A count of 0 clears both screenshot strings even if they were non-empty.
            if (screenshotCount == 0) {
                screenshotsUrl = null;
                screenshotsCache = null;
            }
            moreText = is.readUTF();
            moreAction = is.readUTF();
            // The action decides for the pair, so text without an action is discarded.
            if (moreAction.equals("")) {
                moreAction = null;
                moreText = null;
            }
            downloadText = is.readUTF();
            downloadAction = is.readUTF();
            if (downloadAction.equals("")) {
                downloadAction = null;
                downloadText = null;
            }
            read = is.readBoolean();
        } catch (IOException ex) {
            AppLoader.instance.log("News::News:  cannot deserialize from file");
        }
    }
    
    /**
     * Expects the parser to be on the item's start tag; the first nextTag moves to the first
     * child, and each child must be a start tag or require throws.
     */
    public NewsItem parse(org.a.a.a parser) throws IOException {
        int xmlEvent;
        
        // event types: 2 = start tag, 3 = end tag
        xmlEvent = parser.nextTag();
        do {                                                
            parser.require(2, null, null);
            String name = parser.getName();
            if (name.equals("guid")) {
                // A non-numeric guid throws NumberFormatException out of parse.
                guid = Integer.valueOf(parser.nextText());
            } else if (name.equals("title")) {
                title = parser.nextText();
            } else if (name.equals("pubDate")) {
                pubDate = parser.nextText();
            } else if (name.equals("gameName")) {
                gameName = parser.nextText();
            } else if (name.equals("banner")) {
                bannerUrl = parser.getAttributeValue(null, "url");
                bannerCache = parser.getAttributeValue(null, "cache");
                // nextText consumes through the element's end tag, so the following nextTag lands
                // on the next sibling or on the item's end tag.
                parser.nextText(); // expects a REQUIRED CLOSE TAG!!
            } else if (name.equals("description")) {
                description = parser.nextText();
            } else if (name.equals("image")) {
                imageUrl = parser.getAttributeValue(null, "url");
                imageCache = parser.getAttributeValue(null, "cache");
                parser.nextText(); // expects a REQUIRED CLOSE TAG!!
            } else if (name.equals("screenshots")) {
                screenshotsUrl = parser.getAttributeValue(null, "url");
                // A missing or non-numeric count attribute throws NumberFormatException, ending
                // the parse of this item.
                screenshotCount = Integer.valueOf(parser.getAttributeValue(null, "count"));
                screenshotsCache = parser.getAttributeValue(null, "cache");
                parser.nextText(); // expects a REQUIRED CLOSE TAG!!
            } else if (name.equals("more")) {
                moreText = parser.getAttributeValue(null, "text");
                moreAction = parser.getAttributeValue(null, "action");
                parser.nextText(); // expects a REQUIRED CLOSE TAG!!
            } else if (name.equals("download")) {
                downloadText = parser.getAttributeValue(null, "text");
                downloadAction = parser.getAttributeValue(null, "action");
                parser.nextText(); // expects a REQUIRED CLOSE TAG!!
            } else if(name.equals("read")){
                // Only the exact text "1" marks the entry as read; any other text leaves it
                // unread.
                read = "1".equals(parser.nextText());
            }
            xmlEvent = parser.nextTag();

        } while (xmlEvent != 3);
        
        // A banner with a URL but no cache name, or the reverse, is dropped entirely.
        if (bannerUrl == null || bannerCache == null) {
            bannerUrl = null;
            bannerCache = null;
        }
        
        if (imageUrl == null || imageCache == null) {
            imageUrl = null;
            imageCache = null;
        }
        
        // Screenshots need a URL, a cache name and a non-zero count; if any is missing all three
        // are reset.
        if (screenshotsUrl == null || screenshotsCache == null ||
                        screenshotCount == 0) {
            screenshotsUrl = null;
            screenshotsCache = null;
            screenshotCount = 0;
        }
        
        if (moreAction == null || moreText == null) {
            moreAction = null;
            moreText = null;
        }

        if (downloadAction == null || downloadText == null) {
            downloadAction = null;
            downloadText = null;
        }
        
        // Returns this entry so the caller can add it straight to its result list.
        return this;   
    }
    
    /**
     * Field order here fixes the stream layout; after parse, a non-null bannerUrl, screenshotsUrl,
     * moreAction or downloadAction always has its partner set, so the pair writes get non-null
     * values.
     */
    public void write(DataOutputStream os) {
        try {
            os.writeInt(gameId);
            os.writeInt(guid);
            os.writeUTF(title);
            os.writeUTF(pubDate);
            if (gameName != null) {
                os.writeUTF(gameName);
            } else {
                os.writeUTF("");
            }
            if (bannerUrl != null) {
                os.writeUTF(bannerUrl);
                os.writeUTF(bannerCache);
            } else {
                os.writeUTF("");
                os.writeUTF("");
            }
            os.writeUTF(description != null ? description : "");
            os.writeUTF(imageUrl != null ? imageUrl : "");
            os.writeUTF(imageCache != null ? imageCache : "");
            if (screenshotsUrl != null) {
                os.writeUTF(screenshotsUrl);
                os.writeUTF(screenshotsCache);
                os.writeInt(screenshotCount);
            } else {
                os.writeUTF("");
                os.writeUTF("");
                os.writeInt(0);
            }
            if (moreAction != null) {
                os.writeUTF(moreText);
                os.writeUTF(moreAction);
            }  else {
                os.writeUTF("");
                os.writeUTF("");
            }
            if (downloadAction != null) {
                os.writeUTF(downloadText);
                os.writeUTF(downloadAction);
            } else {
                os.writeUTF("");
                os.writeUTF("");
            }
            
            os.writeBoolean(read);       
        } catch (IOException ex){
            // IOException is logged, and the stream may hold a partly written entry.
            AppLoader.instance.log("News::save:  cannot serialize to file");
        }
    }

    /**
     * LocalNewsEntry overrides this to false; NewsService counts and saves only entries that
     * return true.
     */
    public boolean isPersistent() {
        return true;
    }
}
