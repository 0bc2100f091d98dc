/*
 * Overlay layer drawn over the game: it keeps a list of Window objects, paints them, dims the
 * screen while busy and spins an indicator while animation windows are open. Presses are routed in
 * one of two ways: in blocking mode only the clip rectangle is tested and hits go to
 * clickListener, otherwise the windows are asked newest first. The static fields activeWindow,
 * blockingMode, animationCount and the listeners are shared with Window, which sets and clears
 * them as it opens and closes. isPressed reports whether any overlay state is present.
 */
package com.jalrorel.game.montezuma2;

import java.util.Vector;

public class DefaultGui implements TouchControl {
    /**
     * Window whose modal loop currently owns the screen; Window.run swaps it while holding lock.
     */
    static Window activeWindow = null;
    /**
     * Guards the paired swap of the current screen and activeWindow across Window threads.
     */
    static final Object lock = new Object();
    private static GameImage2 backgroundTile = null;
    static int animationCount = 0;
    /**
     * Limits checked in blocking mode, in the order left, right, top, bottom; points on an edge
     * count as inside.
     */
    private static final int[] clipBounds = {0, 0, 0, 0};
    /**
     * Any value above -1 turns on blocking mode; closing a type-5 window sets it back to -1.
     */
    static int blockingMode = -1;
    static ObjectListener clickListener = null;
    static ObjectListener exitListener = null;
    GameBase context = null;
    private final Vector windows = new Vector();

    private int width = 0;
    private int height = 0;

    private boolean busy = false;
    private int rotation = 0;

    public DefaultGui(GameBase metahockeyActivity) {
        if (GameConfig.debugMode) {
            Utils.logMessage("DefaultGUI.<init>", false);
        }
        this.context = metahockeyActivity;
    }

    private void addWindow(Window wi) {
        synchronized (this.windows) {
            this.windows.addElement(wi);
        }
    }

    final void removeWindow(Window _w) {
        synchronized (this.windows) {
            this.windows.removeElement(_w);
        }
    }

    @Override
    public Renderable createButton(AsyncImage image, int x, int y, int width, boolean visible, ObjectListener onClick, ObjectListener onClose) {
        if (GameConfig.debugMode) {
            Utils.logMessage("DefaultGUI.showAnimation(" + image + ", " + x + ", " + y + ", " + width + ", " + visible + ", " + onClick + ", " + onClose + ")", false);
        }

        // Type 8 is the image window and needs no screen, which Window's constructor allows for
        // types 5, 7 and 8; onClick becomes the window's onInput.
        Window wnd = new Window(this, 8, null, null, image, onClose, onClick);
        addWindow(wnd);
        return wnd;
    }

    @Override
    public void update() {
    }

    @Override
    public void setListener(ScreenWrapper _canvas) {
        if (_canvas != null) {
            // Windows paint first, under the list lock, so the dimming layer and the spinner are
            // drawn over them.
            if (this.windows.size() > 0) {
                synchronized (this.windows) {
                    for (int _k = 0; _k < this.windows.size(); _k++) {
                        ((Window) this.windows.elementAt(_k)).paint(_canvas.canvas);
                    }
                }
            }
            // Screen size is cached each frame for drawBackground and drawSpinner.
            this.width = AppCtrl.screenWidth;
            this.height = AppCtrl.screenHeight;
            if (this.busy) {
                drawBackground(_canvas.canvas);
            }
            if (DefaultGui.animationCount > 0) {
                drawSpinner(_canvas.canvas);
            }
        }
    }

    @Override
    public boolean hitTest(int action, int x, int y) {
        boolean result = false;
        try {
            // In blocking mode a press outside the clip bounds is not consumed; a press inside
            // goes to clickListener and is consumed.
            if (blockingMode > -1) {
                if ((x < clipBounds[0]) || (x > clipBounds[1]) || (y < clipBounds[2]) || (y > clipBounds[3])) {
                    result = false;
                } else {
                    result = true;
                    if (clickListener != null) {
                        clickListener.accept(null);
                    }
                }
            } else {
                if (this.windows.size() > 0) {
                    synchronized (this.windows) {
                        // Newest window first, and the first one that accepts ends the search; the
                        // shown handlePointerPress returns false, so every window is asked.
                        for (int _i = this.windows.size() - 1; _i >= 0; _i--) {
                            if (((Window) this.windows.elementAt(_i)).handlePointerPress(action, x, y)) {
                                return true;
                            }
                        }
                    }
                }
                // Otherwise the press is consumed while any overlay state exists, except when the
                // active window is type 5.
                result = (isPressed()) && (activeWindow.type != 5);
            }
        }
        catch (Exception _e) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean contains(int action, int mappedKey) {
        // Action 1 with mapped key 7 marks the active window for an input check in its run loop and is
        // not passed on to the windows.
        if ((activeWindow != null) && (action == 1) && (mappedKey == 7)) {
            try {
                activeWindow.redraw = true;
                return true;
            } catch (Exception _e) {
            }
        } else if (this.windows.size() > 0) {
            synchronized (this.windows) {
                for (int _i = this.windows.size() - 1; _i >= 0; _i--) {
                    if (((Window) this.windows.elementAt(_i)).handleKey(action, mappedKey)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPressed() {
        // True when a window is active or listed, blocking mode is on, or the busy flag is set.
        return (activeWindow != null) || (blockingMode > -1) || (this.busy) || (this.windows.size() > 0);
    }

    @Override
    public boolean isHovered() {
        return false;
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // setEnabled and isActive share the busy flag, which turns on the dimming layer.
        this.busy = enabled;
    }

    @Override
    public boolean isActive() {
        return this.busy;
    }

    private void drawBackground(AbstractGraphics _g) {
        try {
            if (backgroundTile == null) {
                // Semi-transparent black tile used to dim the screen
                int[] _colors = new int[100];
                for (int _i = 0; _i < _colors.length; _i++) {
                    _colors[_i] = 1879048192;
                }
                backgroundTile = GameImage2.createRGBImage(_colors, 10, 10, true);
            }
            // Tiles from 0 to one step past the cached size, so the edges are covered even when
            // the screen size is not a multiple of the tile size.
            for (int x, y = 0; y <= this.height + 1; y = backgroundTile.getHeight() + y) {
                for (x = 0; x <= this.width + 1; x += backgroundTile.getWidth()) {
                    _g.drawImage(backgroundTile, x, y, 20);
                }
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    private void drawSpinner(AbstractGraphics _g) {
        try {
            // Size is a twentieth of the shorter side: 480x800 gives 24, so each arc has a
            // 48-pixel bounding box whose top-left corner is the screen centre.
            int _w = Math.min(this.width, this.height) / 20;
            int x = this.width / 2;
            int y = this.height / 2;
            _g.setColor(16777215);
            _g.setClip(0, 0, this.width, this.height);
            // Two 42-degree arcs half a turn apart, both moved back by the current rotation.
            _g.fillArc(x, y, _w * 2, _w * 2, -this.rotation, 42);
            _g.fillArc(x, y, _w * 2, _w * 2, 180 - this.rotation, 42);
            // Turns 18 degrees per paint, so a full turn takes 20 frames; the modulo keeps
            // rotation between 0 and 359.
            this.rotation += 18;
            if (this.rotation >= 360) {
                this.rotation %= 360;
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

}
