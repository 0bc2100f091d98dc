/*
 * Parses and formats one score line of six "|"-separated fields (level, score, name, tag, extra,
 * timestamp), optionally followed by ":" and a payload; toString writes the six fields back but
 * not the payload.
 */
package com.jalrorel.game.montezuma2;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ScoreRecord {
    public int level;
    
    public int score;
    public String name;
    
    public String tag;
    public String extra;

    public long timestamp;
    public String payload;

    /**
     * Splits at the first ":" only, so the payload may itself contain ":". For
     * "2|1500|P|t|x|123:abc", level is 2 and payload is "abc". Fewer than six fields throws
     * IllegalArgumentException, and bad numbers throw NumberFormatException.
     */
    public static ScoreRecord parse(String line) {
        int idx = line.indexOf(':');
        final String payload;
        if (-1 == idx) {
            payload = "";
        } else {
            String label = line.substring(0, idx);
            payload = (idx < line.length()) ? line.substring(idx + 1) : "";
            line = label;
        }

        // Pattern.quote makes "|" literal, since TextUtils.split takes a regular expression.
        String[] fields = TextUtils.split(line, Pattern.quote("|"));
        if (fields.length < 6) {
            throw new IllegalArgumentException("Wrong number of fields.");
        }

        ScoreRecord r = new ScoreRecord();
        r.payload = payload;
        r.level = Integer.parseInt(fields[0]);
        r.score = Integer.parseInt(fields[1]);
        r.name = fields[2];
        r.tag = fields[3];
        r.extra = fields[4];
        r.timestamp = Long.parseLong(fields[5]);

        return r;
    }
    
    @Override
    public String toString() {
        return TextUtils.join("|", new Object[] { level, score, name, tag, extra, timestamp });
    }
}
