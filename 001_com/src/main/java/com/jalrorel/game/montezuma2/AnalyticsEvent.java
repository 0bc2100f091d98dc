/*
 * Holds one tracked event (timestamp, type and optional string slots), stores it in the game's
 * binary streams and turns it into the JSON object used in an upload batch. writeTo and readFrom
 * must keep the same field order: the long time, then the type string, then the slot array.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

final class AnalyticsEvent {
    
    /**
     * This formatter is shared by every event and set to UTC in the static block below, so a given
     * millisecond value gives the same text on any device.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    public long timeMillis = 0;
    public String type = null;
    public String[] slots = null;
    
    public AnalyticsEvent() {
    }

    public AnalyticsEvent(long timeMillis, String type, String[] slots) {
        set(timeMillis, type, slots);
    }

    /**
     * Only the first five slots are emitted. They are numbered from one and nulls are skipped, so
     * slots {"a", null, "c"} give slot1 "a" and slot3 "c". The type and each slot are cut to 255
     * characters.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject r = new JSONObject();
        r.put("time", "" + formatTime(timeMillis));
        r.put("type", GameEngine.truncate(type, 255));
        if (slots != null && slots.length > 0) {
            for (int i = 0; i < slots.length && i < 5; i++) {
                if (slots[i] != null) {
                    r.put("slot" + (i + 1), GameEngine.truncate(slots[i], 255));
                }
            }
        }
        return r;
    }

    public final void readFrom(GameDataInput in) throws IOException {
        timeMillis = in.readLong();
        type = in.readString();
        slots = in.readStringArray();
    }

    public final void writeTo(GameDataOutput out) throws IOException {
        out.writeLong(timeMillis);
        out.writeString(type);
        out.writeStringArray(slots);
    }
    
    private final void set(long timeMillis, String type, String[] slots) {
        this.timeMillis = timeMillis;
        this.type = type;
        this.slots = slots;
    }

    /**
     * Returns an empty string if formatting throws, so toJson still writes a time field.
     */
    private final static String formatTime(long timeMillis) {
        String r = "";
        try {
            r = dateFormat.format(new Date(timeMillis));
        } catch (Throwable e) {
            if (GameConfig.debugMode) {
                Utils.logDebugObject("HCAnalytics millisToText(" + timeMillis + ") error", true, e);
            } else {
                e.printStackTrace();
            }
        }
        return r;
    }

}
