/*
 * Base for screens: holds a title, size, command listener and an active flag whose changes fire
 * onActivate or onDeactivate once for each transition. A static cachedValue shared by every screen
 * is read or replaced through exchangeValue, and passing sentinel means read.
 */
package com.jalrorel.game.montezuma2;

public abstract class GameScreen2 {
    private static Object cachedValue = null;
    public static Object sentinel = null;

    protected String title = null;
    protected ChecksumText canvas = null;

    protected CommandListener listener = null;
    protected int width = 0;
    protected int height = 0;
    protected boolean active = false;

    public void setTitle(String _s) {
        this.title = _s;
    }

    public void checkInput(Command _c) {
        // Only null is rejected; any other command is accepted.
        if (_c == null) {
            throw new NullPointerException();
        }
    }

    public void setListener(CommandListener _l) {
        this.listener = _l;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    protected void setSize(int _width, int _height) {
        this.width = _width;
        this.height = _height;
    }

    protected void setActive(boolean _active) {
        // Setting the same value again fires no hook.
        if (_active != this.active) {
            this.active = _active;
            if (this.active) {
                onActivate();
            } else {
                onDeactivate();
            }
        }
    }

    protected void onActivate() {
    }

    protected void onDeactivate() {
    }

    public Object storeValue(Object _o) {
        // Returns the cached value after the exchange: the new value, or the unchanged old one
        // when sentinel is passed.
        exchangeValue(_o);
        return cachedValue;
    }

    // Passing the sentinel reads the cached value; anything else replaces it
    public Object exchangeValue(Object _o) {
        Object _value;
        if (_o == sentinel) {
            _value = cachedValue;
        } else {
            cachedValue = _o;
            // After storing, returns the new value when sentinel is null and the sentinel
            // otherwise.
            _value = sentinel == null ? cachedValue : sentinel;
        }
        return _value;
    }

    public void handleError(Exception _e) {
        _e.printStackTrace();
    }

}
