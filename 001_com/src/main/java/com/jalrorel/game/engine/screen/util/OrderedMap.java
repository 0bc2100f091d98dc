/*
 * Pairs a Hashtable for lookup with a Vector of keys for ordering, and put, putAt and remove
 * update both so order always holds exactly the map's keys. Null keys, null values and keys
 * already present are ignored without error, so no stored value is ever overwritten. BaseWindow
 * keeps its child lists in this class.
 */
package com.jalrorel.game.engine.screen.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Hashtable that remembers the order in which its keys were added.
public class OrderedMap {
    private Hashtable map = new Hashtable();
    private Vector order = new Vector();

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public Vector values() {
        Vector result = new Vector();
        Enumeration keys = this.order.elements();

        while (keys.hasMoreElements()) {
            result.addElement(this.map.get(keys.nextElement()));
        }

        return result;
    }

    public boolean containsValue(Object value) {
        if (value == null) {
            return false;
        }
        // Hashtable.contains compares with equals, whereas indexesOf matches values by identity.
        return this.map.contains(value);
    }

    /**
     * Gives the order positions of every key mapped to this very object. Keys are collected in
     * Hashtable order, so for a, b, c mapped to X, Y, X the result may be {0, 2} or {2, 0}; a
     * value that is equal but a different object passes the first check and yields an empty array.
     */
    public int[] indexesOf(Object value) {
        if (!this.map.contains(value)) {

            return null;
        }
        Vector rawIndexes = new Vector();
        Enumeration keys = this.map.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (this.map.get(key) == value) {
                rawIndexes.addElement(key);
            }
        }

        Vector indexes = new Vector();
        Enumeration keyList = rawIndexes.elements();

        while (keyList.hasMoreElements()) {
            String key = (String) keyList.nextElement();
            Enumeration allKeys = this.order.elements();
            int idx = 0;

            while (allKeys.hasMoreElements()) {
                String candidate = (String) allKeys.nextElement();
                if (candidate.equals(key)) {
                    indexes.addElement(new Integer(idx));
                }
                idx++;
            }
        }

        int[] result = null;
        result = new int[indexes.size()];
        Enumeration idxEnum = indexes.elements();
        int i = 0;

        while (idxEnum.hasMoreElements() && i < indexes.size()) {
            result[i] = ((Integer) idxEnum.nextElement()).intValue();
            i++;
        }

        return result;
    }

    public void put(String key, Object value) {
        if (key != null && value != null && !this.map.containsKey(key)) {
            this.map.put(key, value);
            this.order.addElement(key);
        }

    }

    public void putAt(String key, Object value, int index) {
        // The index must name an existing position, from 0 to size minus 1, so putAt cannot append
        // and does nothing on an empty map. Example: order a, b, c with index 1 becomes a, x, b,
        // c.
        if (key != null && value != null && TextUtils2.inRange(index, 0, this.order.size() - 1) && !this.map.containsKey(key)) {
            this.map.put(key, value);
            this.order.insertElementAt(key, index);
        }
    }

    public void remove(String key) {
        if (key != null && this.map.containsKey(key)) {
            this.map.remove(key);
            this.order.removeElement(key);
        }

    }

    public Object get(String key) {
        // A null key returns null here instead of reaching Hashtable.get, which throws on null.
        Object result = key != null ? this.map.get(key) : null;

        return result;
    }

    public void moveToEnd(String key) {
        if (key != null && this.map.containsKey(key)) {
            this.order.removeElement(key);
            this.order.addElement(key);
        }
    }
}
