/*
 * Holds a command's labels, its type (1 to 8), its priority and an optional lookup key. lookup and
 * store read a Hashtable obtained through EditTextField.readField and pass the result of the get
 * or put to PlatformServices.defaultGp.storeValue. formatLabel joins a prefix, the key and an
 * entry from the CheckedTable that verifySignature returns.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

public class Command {
    static public Object[] scratch = null;
    protected String shortLabel = null;
    protected String longLabel = null;
    protected int commandType = 0;
    protected int priority = 0;
    public Object key = null;
    public PlatformServices action = null;

    public Command(String shortLabel, String longLabel, int commandType, int priority) {
        super();
        if (shortLabel == null) {
            throw new NullPointerException("shortLabel == null");
        }
        if (commandType < 1 || commandType > 8) {
            throw new IllegalArgumentException("Illegal commandType");
        }
        // An action is created only when longLabel equals shortLabel. The three-argument
        // constructor passes null, which String.equals never matches, so it always leaves action
        // null.
        if (shortLabel.equals(longLabel)) {
            action = new PlatformServices();
        }
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.commandType = commandType;
        this.priority = priority;
    }

    public Command(String label, int commandType, int priority) {
        this(label, null, commandType, priority);
    }

    public String getShortLabel() {
        return shortLabel;
    }

    public int getCommandType() {
        return commandType;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Uses key as the table key when it is set, otherwise the short label. Returns the result of
     * storeValue, or null when that result is null or an IllegalArgumentException is thrown. A
     * non-null result also clears key, so later calls fall back to the short label.
     */
    protected Object lookup(Object obj) {
        Object previous = null;
        Object newObj = null;
        try {
            previous = PlatformServices.defaultGp.storeValue(((Hashtable) EditTextField.readField((ChoiceGroup) GameScreen2.sentinel, this)).get(key == null ? getShortLabel() : key));
            if (previous != null) {
                key = null;
                newObj = PlatformServices.defaultWrapper.wrap(obj);
            }
        } catch (IllegalArgumentException e) {
            // nothing found, fall through with empty result
        }
        return previous != null ? previous : newObj;
    }

    /**
     * Follows the same flow as lookup but puts obj under the key, so storeValue receives the value
     * that the Hashtable previously held for that key.
     */
    protected Object store(Object obj) {
        Object previous = null;
        Object newObj = null;
        try {
            previous = PlatformServices.defaultGp.storeValue(((Hashtable) EditTextField.readField((ChoiceGroup) GameScreen2.sentinel, this)).put(key == null ? getShortLabel() : key, obj));
            if (previous != null) {
                key = null;
                newObj = PlatformServices.defaultWrapper.wrap(obj);
            }
        } catch (IllegalArgumentException e) {
            // nothing stored, fall through with empty result
        }
        return previous != null ? previous : newObj;
    }

    /**
     * A null prefix skips verifySignature and shows up as the text null, because string
     * concatenation renders null that way; a null key is rendered the same way.
     */
    public String formatLabel(Object obj, String prefixStr) {
        CheckedTable marker = null;
        if (prefixStr != null) marker = ((SignatureChecker) TextFont.fallbackCodec).verifySignature(prefixStr, obj);
        return "" + prefixStr + key + ((marker == null) ? "" : marker.lookupEntry(1, 2));
    }

    protected boolean checkCode(int idx, int idx2) {
        int value = Integer.parseInt(UiDialogScreen.emptyStrings[idx]);
        for (int i = idx2; i < 8; i++) ((byte[]) scratch[2])[i] = (byte) ((value >> (3 - i) * 8) & 255);
        int value2 = Integer.parseInt((String) scratch[idx]);
        for (int i2 = 0; i2 < 4; i2++) ((byte[]) scratch[2])[i2] = (byte) ((value2 >> (3 - i2) * 8) & 255);
        return ((byte[]) scratch[2])[9] + ((byte[]) scratch[2])[1] > 5;
    }

}
