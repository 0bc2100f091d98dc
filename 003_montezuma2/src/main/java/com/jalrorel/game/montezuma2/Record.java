/*
 * Abstract holder of public entry fields: type, name, text, extra, value and timestamp.
 */
package com.jalrorel.game.montezuma2;

public abstract class Record {
    public int type = 0;
    public String name = null;
    public String text = null;
    public String extra = null;
    public long timestamp = 0;
    public String value = null;
}
