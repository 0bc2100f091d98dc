/*
 * Queues analytics events in memory, saves the queue to a local record, and uploads it from a
 * background thread as one JSON array sent by HTTP POST. When both of its flags are true, init
 * clears the queue, reloads any saved events and starts a thread that runs run() once; track
 * appends timestamped events only after that. run takes a snapshot of the queue and sends a header
 * object followed by each event. It drops the sent events and saves again only when the server
 * answers exactly "0". The events vector is the lock for every queue access, and storageNameBytes
 * is the lock that serialises save and load.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayOutputStream;
import java.net.UnknownHostException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine implements Runnable
{
    private static final byte[] storageNameBytes = new byte[]{
    	0x68, 0x63, 0x61, 0x39, 0x30, 0x34, 0x36, 0x31, 0x39};
    
    private static final byte[] eventsNameBytes = new byte[]{
    	0x48, 0x43, 0x41, 0x4e, 0x41, 0x4c, 0x59, 0x54, 0x49, 0x43, 0x53, 0x5f, 0x45, 0x4e, 0x41, 0x42,
    	0x4c, 0x45, 0x44};

    private static final byte[] reservedNameBytes = new byte[]{
    	0x48, 0x43, 0x53, 0x54, 0x41, 0x54, 0x5f, 0x55, 0x52, 0x4c};

    /**
     * Pending events, oldest first. New events go to the end, and sent or trimmed events are
     * removed from index 0.
     */
    private static final Vector events= new Vector();
    
    /**
     * Only init sets this to true, and only when analytics is both enabled and allowed; until then
     * track ignores its calls.
     */
    private static boolean supported = false;
    
    /**
     * Restored from the saved record by load, and written by save ahead of the event count.
     */
    private static String savedDeviceId = null;
    private static String userId = null;

    private String gameType = null;
    
    private static String analyticsUrl = null; 
    
    public GameEngine() {
    }
    
    /**
     * The URL is stored even when analytics stays off. The queue is cleared before load so that a
     * second init does not duplicate the saved events. The whole sequence runs under the events
     * lock, so no track call can interleave with the reload.
     */
    public void init(boolean enabled, boolean allowed, String uri)
    {
        //init fields
    	analyticsUrl = uri;
    	if (GameConfig.debugMode) {
            Utils.logMessage("!!! HCAnalytics.init() " + analyticsUrl, false);
        }
        if (enabled && allowed) {
            synchronized(events) {
                events.removeAllElements();
                load();
                startThread();
                supported = true;
            }
        }
        if (GameConfig.debugMode) {
            Utils.logMessage("!!! HCAnalytics.init() supported: " + isSupported(), false);
        }
    }

    /**
     * Writes the current queue to storage without sending it.
     */
    public void flush()
    {
        save();
    }
    
    public static boolean isSupported() {
		return supported;
	}


    /**
     * hcParams may be null, which gives an event with no slots. The timestamp is taken when track
     * is called, not when the event is uploaded.
     */
    public void track(String hcEventType, String[] hcParams)
    {
        if (isSupported() && hcEventType != null) {
            synchronized(events) {
                if (GameConfig.debugMode) {
                    Utils.logMessage("!!! (EVENTS.addElement)  HCAnalytics.track(" + hcEventType + ", " + hcParams + ")", false);
                }
                events.addElement(new AnalyticsEvent(System.currentTimeMillis(), hcEventType, hcParams));
            }
        }
    }
    
    /**
     * The event count is captured and the JSON is built under the lock, but the HTTP call runs
     * outside it, so track is never blocked by the network. After a "0" reply only that many
     * events are removed from the front, so events tracked during the upload stay queued. Any
     * other reply, a null reply or an exception keeps every event for a later attempt.
     */
    public void run()
    {
    	synchronized(analyticsUrl) {
            try {
                String toSave = null;
                int size;
                synchronized(events) {
                    size = events.size();
                    if (GameConfig.debugMode) {
                        Utils.logMessage("!!! HCAnalytics send events, size: " + size, false);
                    }
                    if (size > 0) {
                        JSONArray array = new JSONArray();
                        // The first array element is the request header built by buildRequestJson;
                        // the events follow in queue order.
                        array.put(buildRequestJson());
                        for (int i = 0; i < size; i++) {
                            AnalyticsEvent ae = (AnalyticsEvent)events.elementAt(i);
                            array.put(ae.toJson());
                        }
                        toSave = array.toString();
                    }
                }
                if (toSave != null) {
                    if (GameConfig.debugMode) {
                        Utils.logMessage("!!! HCAnalytics    send events, json: " + toSave, false);
                    }
                    try {
                        String response;
                        if (GameConfig.debugMode) {
                            Utils.logMessage("!!! HCAnalytics    send events, URL: " + analyticsUrl, false);
                        }
                        String[][] headers = new String[][] {
                                {"Content-type", "application/octet-stream"}
                        };
    					// A null result leaves response null, which never equals "0", so the
    					// events stay queued.
    					byte[] code_bytes = Utils.sendHttpRequestWithTimeout(analyticsUrl, "POST", toSave.getBytes(), headers);
    					if (code_bytes == null) {
    						response = null;
    					}else {
    						response = new String(code_bytes);
    					}
                        if (GameConfig.debugMode) {
                            Utils.logMessage("HCAnalytics    send events, response: " + response, false);
                        }
                        if ("0".equals(response)) {
                            if (GameConfig.debugMode) {
                                Utils.logMessage("HCAnalytics    EVENTS.remove(0);", false);
                            }
                            synchronized(events) {
                                // The loop stops early if the queue now holds fewer events than
                                // the snapshot count.
                                for (int i = 0; i < size && events.size() > 0; i++) {
                                    events.remove(0);
                                }
                            }
                            // Saves the shortened queue so that events already sent are not
                            // restored by the next load.
                            save();
                        }
                    } catch (UnknownHostException e) {
                        if (GameConfig.debugMode) {
                            Utils.logDebugObject("!!! HCAnalytics    httpRequest error", true, e);
                        }
                    } catch (Throwable e) {
                        if (GameConfig.debugMode) {
                            Utils.logDebugObject("!!! HCAnalytics    httpRequest error", true, e);
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                if (GameConfig.debugMode) {
                    Utils.logDebugObject("!!! HCAnalytics    run() error", true, e);
                } else {
                    e.printStackTrace();
                }
            }
            // Runs after every attempt, whether it succeeded or not, and caps the queue at 750 by
            // dropping the oldest events. With 800 queued and a failed send, the first 50 are
            // discarded.
            synchronized(events) {
                while (events.size() > 750) {
                    events.remove(0);
                }
            }
    	}
    }    

    private final void startThread() {
    	new Thread(this).start();
    	Thread.yield();
    }
    
    /**
     * Serialises the ids, the count and the events while holding the events lock, so the count
     * always matches the events written. The bytes are then stored under the record name built
     * from storageNameBytes. Errors are only logged.
     */
    private final void save() {
    	synchronized(storageNameBytes) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                GameDataOutput out = new GameDataOutput(bytes);
                synchronized(events) {
                    int size = events.size();
                    if (GameConfig.debugMode) {
                        Utils.logMessage("!!! HCAnalytics save, size: " + size, false);
                    }
                    out.writeString(savedDeviceId);
                    out.writeString(userId);
                    out.writeInt(size);
                    for (int i = 0; i < size; i++) {
                        AnalyticsEvent ae = (AnalyticsEvent)events.elementAt(i);
                        ae.writeTo(out);
                        if (GameConfig.debugMode) {
                            Utils.logMessage("!!! HCAnalytics save, nom: " + i, false);
                        }
                    }
                }
                byte[] data = bytes.toByteArray();
                Utils.saveRecord(new String(storageNameBytes), data);
            } catch (Throwable e) {
                if (GameConfig.debugMode) {
                    Utils.logDebugObject("!!! HCAnalytics save error", true, e);
                } else {
                    e.printStackTrace();
                }
            }
    	}
    }

    /**
     * Reads the same layout that save writes and appends the events to the queue. A null stream
     * means there is no saved record and leaves the queue and the ids unchanged. If a read fails
     * part-way, the events read so far stay queued.
     */
    private final void load() {
    	synchronized(storageNameBytes) {
            GameDataInput in = null;
            try {
                in = Utils.openResourceStream(new String(storageNameBytes));
                synchronized(events) {
                    if (in != null) {
                        savedDeviceId = in.readString();
                        userId = in.readString();
                        int size = in.readInt();
                        if (GameConfig.debugMode) {
                            Utils.logMessage("!!! HCAnalytics load, size: " + size, false);
                        }
                        for (int i = 0; i < size; i++) {
                            AnalyticsEvent ae = new AnalyticsEvent();
                            ae.readFrom(in);
                            events.add(ae);
                            if (GameConfig.debugMode) {
                                Utils.logMessage("!!! HCAnalytics load, nom: " + i, false);
                            }
                        }
                    }
                }
            } catch (Throwable e) {if (GameConfig.debugMode) {
                Utils.logDebugObject("HCAnalytics load error", true, e);
            } else {
                e.printStackTrace();
            }
            } finally {
                // Runs on every path out of the try, including after a read error.
                Utils.closeResource(in);
            }
    	}
    }

    /**
     * Each field is cut to its length limit with truncate, and the user id falls back to an empty
     * string through getUserId.
     */
    private final JSONObject buildRequestJson() throws JSONException
    {
        JSONObject r = new JSONObject();
        r.put("game_id", "" + GameEngine2.gameId);
        r.put("game_type", truncate(getGameType(), 24)); // "lite"/"full"
        r.put("prov_id", "" + GameEngine2.providerId);
        r.put("user_id", "" + getUserId());
        r.put("device_id", truncate(Utils.getDeviceIdFromProperties(), 64));
        
        r.put("channel", truncate("", 32));
        
        r.put("phone_sys_id", truncate(Utils.getDeviceModel(), 128));
        
        r.put("version", truncate(GameEngine2.gameVersion, 16));
        r.put("lang", truncate(GameEngine2.langId, 5));
        return r;
    }
     
    /**
     * Computed once and then cached: "lite" when AppCtrl.checkDemoFlag() is true, otherwise
     * "full".
     */
    private final String getGameType() {
        if (gameType == null) {
            if (AppCtrl.checkDemoFlag()) {
                gameType = "lite";
            } else {
                gameType = "full";
            }
        }
        return gameType;
    }
    
    private final String getUserId() {
        String id = userId;
        if (id == null) {
            id = "";
        }
        return id;
    }
    
    /**
     * Never returns null. A null input becomes an empty string and longer text is cut to its first
     * maxLength characters, so truncate("abcdef", 4) gives "abcd".
     */
    static final String truncate (String src, int maxLength) {
    	if (src == null) {
    		src = "";
    	}else if (src.length() > maxLength) {
    		src = src.substring(0, maxLength);
    	}
    	return src;
    }
}
