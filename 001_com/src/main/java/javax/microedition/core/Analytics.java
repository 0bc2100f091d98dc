/*
 * Collects gameplay events in memory, saves them to a local store, and posts them as one JSON
 * array to a server URL from a background thread. init stores the URL. Only when both reset and
 * enable are true does it reload saved events, start one sender thread and turn tracking on; until
 * then trackEvent drops events. run takes a snapshot of the queue under the events lock and builds
 * a header object plus one JSON object per event. It removes those events only when the server
 * replies with the text "0". The queue, session id and user id are static, so all instances share
 * them, and saveEvents and loadEvents serialize on the storeKey lock.
 */
package javax.microedition.core;

import java.io.ByteArrayOutputStream;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.microedition.lcdui.AppUtils;
import javax.microedition.midlet.AppCtrl;
import javax.microedition.midlet.ResourceConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics
  implements Runnable
{
	/**
	 * Static, so the last init call sets the URL for every instance; run also uses this string as
	 * its monitor.
	 */
	private static String serverUrl =  null; 
  /**
   * Converted to a String to name the persistence store, and used as the lock that keeps
   * saveEvents and loadEvents from interleaving.
   */
  private static final byte[] storeKey = new byte[] { 104, 99, 97, 57, 48, 52, 54, 49, 57 };
  private static final byte[] gameKey = new byte[] {72, 67, 65, 78, 65, 76, 89, 84, 73, 67, 83, 95, 69, 78, 65, 66, 76, 69, 68};
  private static final byte[] urlKey = new byte[] { 72, 67, 83, 84, 65, 84, 95, 85, 82, 76 };
  /**
   * Shared queue of AnalyticsEvent objects, oldest first; every read or change of it synchronizes
   * on the vector itself.
   */
  private static final Vector events = new Vector();
  /**
   * Stays false until init is called with both reset and enable true; trackEvent ignores events
   * while it is false.
   */
  private static boolean enabled = false;
  /**
   * Both ids are set only from stored data in loadEvents and are written back by saveEvents, so
   * they survive restarts through the store.
   */
  private static String sessionId = null;
  private static String userId = null;
  /**
   * Cached per instance by getGameType on first use.
   */
  private String gameType = null;
  
  public void init(boolean enable, boolean reset, String urlAnalytics)
  {
	serverUrl=  urlAnalytics;
	if (ResourceConfig.debugMode) {
	      AppUtils.logMessage("!!! HCAnalytics.init() "+serverUrl, false);
	  }
    // Inside the lock the order is: clear, load persisted events, start the sender. The new thread
    // blocks on the events lock in run until this block ends, so it never sees a half-loaded
    // queue.
    if ((reset) && (enable)) {
      synchronized (events)
      {
        events.removeAllElements();
        loadEvents();
        startSender();
        enabled = true;
      }
    }
    
    if (ResourceConfig.debugMode) {
    	  AppUtils.logMessage("!!! HCAnalytics.init() supported: "+isEnabled(), false);
    }
  }
  
  /**
   * Writes the current queue synchronously on the caller's thread.
   */
  public void persist()
  {
    saveEvents();
  }
  
  public static boolean isEnabled()
  {
    return enabled;
  }
  
  /**
   * Each event gets the current time as its timestamp; the data array is stored as given.
   */
  public void trackEvent(String type, String[] data)
  {
    if ((isEnabled()) && (type != null)) {
      synchronized (events)
      {
    	  if (ResourceConfig.debugMode) {
    	      AppUtils.logMessage("!!! (EVENTS.addElement)  HCAnalytics.track("+type+", "+data+")", false);
    	  }
        AnalyticsEvent event = new AnalyticsEvent(System.currentTimeMillis(), type, data);
        events.addElement(event);
      }
    }
  }
  
  /**
   * Runs one send pass per startSender call, not a loop. The POST happens outside the events lock,
   * so trackEvent can keep appending while it runs; events added meanwhile sit after the snapshot
   * and survive the removal below.
   */
  public void run()
  {
    synchronized (serverUrl)
    {
      String json = null;
      int count = 0;
      try
      {
        synchronized (events)
        {
          // Snapshot size: only the first count events are sent and later removed.
          count = events.size();
          if (ResourceConfig.debugMode) {
            AppUtils.logMessage("!!! HCAnalytics send events, size: " + count, false);
          }
          if (count > 0)
          {
            JSONArray arr = new JSONArray();
            // The header is element 0 and events follow in queue order, so 3 queued events give a
            // 4-element array.
            arr.put(buildHeader());
            for (int i = 0; i < count; i++) {
              arr.put(((AnalyticsEvent)events.elementAt(i)).toJson());
            }
            json = arr.toString();
          }
        }
        if (json != null)
        {
          if (ResourceConfig.debugMode) {
            AppUtils.logMessage("!!! HCAnalytics    send events, json: " + json, false);
          }
          try
          {
            if (ResourceConfig.debugMode) {
                AppUtils.logMessage("!!! HCAnalytics    send events, URL: " + serverUrl, false);
              }
            byte[] ret = AppUtils.httpRequestWithTimeout(serverUrl, "POST", json.getBytes(), 
              new String[][] { { "Content-type", "application/octet-stream" } });
            
            String response = ret == null ? null : new String(ret);
            if (ResourceConfig.debugMode) {
              AppUtils.logMessage("HCAnalytics    send events, response: " + response, false);
            }
            // Any other reply, a null response or an exception leaves the queue untouched for a
            // later pass.
            if ("0".equals(response))
            {
              if (ResourceConfig.debugMode) {
                AppUtils.logMessage("HCAnalytics    EVENTS.remove(0);", false);
              }
              synchronized (events)
              {
                // Removes at most count entries from the front, stopping early if the queue
                // already has fewer.
                for (int i = 0; (i < count) && (events.size() > 0); i++) {
                  events.remove(0);
                }
              }
              // Rewrites the store so it matches the trimmed queue.
              saveEvents();
            }
          }
          catch (UnknownHostException e)
          {
            if (ResourceConfig.debugMode) {
              AppUtils.logDebugObject("!!! HCAnalytics    httpRequest error", true, e);
            }
          }
          catch (Throwable t)
          {
            if (ResourceConfig.debugMode) {
              AppUtils.logDebugObject("!!! HCAnalytics    httpRequest error", true, t);
            } else {
              t.printStackTrace();
            }
          }
        }
      }
      catch (Throwable t)
      {
        if (ResourceConfig.debugMode) {
          AppUtils.logDebugObject("!!! HCAnalytics    run() error", true, t);
        } else {
          t.printStackTrace();
        }
      }
      // Runs whether or not the send succeeded and drops the oldest entries first: with 800
      // queued, the 50 oldest go.
      synchronized (events)
      {
        while (events.size() > 750) {
          events.remove(0);
        }
      }
    }
  }
  
  /**
   * Each call starts a new thread that runs one send pass.
   */
  private final void startSender()
  {
    new Thread(this).start();
    Thread.yield();
  }
  
  /**
   * Layout is sessionId, userId, an int count, then each event's own fields in queue order.
   * Everything is built in memory first and saved with one call; errors are logged, not thrown.
   */
  private final void saveEvents()
  {
    synchronized (storeKey)
    {
      try
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GameDataOutput out = new GameDataOutput(baos);
        synchronized (events)
        {
          int count = events.size();
          if (ResourceConfig.debugMode) {
            AppUtils.logMessage("!!! HCAnalytics save, size: " + count, false);
          }
          out.writeString(sessionId);
          out.writeString(userId);
          out.writeInt(count);
          for (int i = 0; i < count; i++)
          {
            ((AnalyticsEvent)events.elementAt(i)).writeTo(out);
            if (ResourceConfig.debugMode) {
              AppUtils.logMessage("!!! HCAnalytics save, nom: " + i, false);
            }
          }
        }
        byte[] ret = baos.toByteArray();
        AppUtils.saveStore(new String(storeKey), ret);
      }
      catch (Throwable t)
      {
        if (ResourceConfig.debugMode) {
          AppUtils.logDebugObject("!!! HCAnalytics save error", true, t);
        } else {
          t.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Reads the layout saveEvents writes and appends to the queue, which init has just cleared. A
   * null stream means nothing is stored and the queue stays empty. On a read error, events read
   * before the failure stay queued.
   */
  private final void loadEvents()
  {
    synchronized (storeKey)
    {
      GameDataInput in = null;
      try
      {
        in = AppUtils.openStoreStream(new String(storeKey));
        synchronized (events)
        {
          if (in != null)
          {
            sessionId = in.readString();
            userId = in.readString();
            int count = in.readInt();
            if (ResourceConfig.debugMode) {
              AppUtils.logMessage("!!! HCAnalytics load, size: " + count, false);
            }
            for (int i = 0; i < count; i++)
            {
              AnalyticsEvent event = new AnalyticsEvent();
              event.readFrom(in);
              events.add(event);
              if (ResourceConfig.debugMode) {
                AppUtils.logMessage("!!! HCAnalytics load, nom: " + i, false);
              }
            }
          }
        }
      }
      catch (Throwable t)
      {
        if (ResourceConfig.debugMode) {
          AppUtils.logDebugObject("HCAnalytics load error", true, t);
        } else {
          t.printStackTrace();
        }
      }
      finally
      {
        // Runs on success and failure alike, so the stream opened above is released in every case.
        AppUtils.closeInputStream(in);
      }
    }
  }
  
  /**
   * Each text field is cut to a fixed maximum length; user_id is "" when no user id was loaded.
   */
  private final JSONObject buildHeader()
    throws JSONException
  {
    JSONObject json = new JSONObject();
    json.put("game_id", "" + GameConfig.gameId);
    json.put("game_type", truncate(getGameType(), 24));
    json.put("prov_id", "" + GameConfig.providerId);
    json.put("user_id", "" + getUserId());
    json.put("device_id", truncate(AppUtils.getDeviceIdFromProperties(), 64));
    // The channel field is always sent as an empty string.
    json.put("channel", truncate("", 32));
    json.put("phone_sys_id", truncate(AppUtils.getDeviceModel(), 128));
    json.put("version", truncate(GameConfig.version, 16));
    json.put("lang", truncate(GameConfig.language, 5));
    return json;
  }
  
  /**
   * The first call picks "lite" or "full" from AppCtrl.isSafe(), and the answer is cached for
   * later calls.
   */
  private final String getGameType()
  {
    if (gameType == null) {
      if (AppCtrl.isSafe()) {
        gameType = "lite";
      } else {
        gameType = "full";
      }
    }
    return gameType;
  }
  
  private final String getUserId()
  {
    return userId == null ? "" : userId;
  }
  
  /**
   * Null becomes "" and longer strings keep their first max characters: truncate("en_US_x", 5)
   * gives "en_US".
   */
  static final String truncate(String str, int max)
  {
    if (str == null) {
      str = "";
    } else if (str.length() > max) {
      str = str.substring(0, max);
    }
    return str;
  }
}
