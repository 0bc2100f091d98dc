/*
 * Holds a stack of BaseWindows: lays them all out, paints the shown ones under a scroll offset,
 * and turns the overrides a, b and c into InputEvents of types 1, 3 and 2. These calls share
 * state: a records the press point and activeHandler, b takes deltas from that press or the
 * previous move and adds up drag totals, and c delivers only once activeHandler is set, skipping
 * delivery after a drag.
 */
package com.jalrorel.game.engine.screen.graphics.window;

import com.jalrorel.graphics.EventTarget;
import com.jalrorel.graphics.InputEvent;
import com.jalrorel.graphics.UiElement;
import com.jalrorel.game.engine.screen.util.TextUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.d;
import javax.microedition.lcdui.r;

public class WindowHost extends d implements EventTarget {
    private int pressX;
    private int pressY;
    private int dragX;
    private int dragY;
    /**
     * Sums of absolute move deltas from b since the last matched c call, which reports their
     * Euclidean length and resets them.
     */
    private int totalDragX = 0;
    private int totalDragY = 0;
    /**
     * Set in a to the press event's final target; c does nothing while it is null and passes it as
     * the third InputEvent argument.
     */
    private UiElement activeHandler = null;
    private UiElement pendingHandler = null;
    /**
     * Most recent event built here: type 1 from a, 3 from b or scrollVertically, 2 from c; b and c
     * branch on its type.
     */
    private InputEvent currentEvent = null;
    public Stack windows = new Stack();
    public int color = 16777215;
    protected BaseWindow root = null;
    int scrollX = 0;
    int scrollY = 0;

    public void layoutWindows(int width, int height) {
        Enumeration e = this.windows.elements();
        while (e.hasMoreElements()) {
            ((BaseWindow) e.nextElement()).layout(width, height);
        }
        int before = this.scrollY;
        scrollVertically(0, 1);
        // Scrolling by +1, then by -1 when the +1 applied or left scrollY negative, leaves scrollY as
        // it was unless the root's new height forces a clamp; each call also leaves currentEvent as a
        // type-3 event.
        if (this.scrollY > before || this.scrollY < 0) {
            scrollVertically(0, -1);
        }
    }

    public void setRootWindow(BaseWindow w) {
        this.root = w;
        this.scrollY = 0;
        this.scrollX = 0;
    }

    public void refreshRoot() {
        if (this.root != null) {
            this.root.isFocusable();
        }
    }

    // Scrolls the view unless the root window takes the scroll itself; keeps it within the root's height.
    public void scrollVertically(int x, int amount) {
        if (this.root != null) {
            // currentEvent is replaced even when nothing scrolls, so the next b call measures from
            // dragX and dragY instead of the press point.
            this.currentEvent = new InputEvent(this, this.root, null, false, 3, 0, 0, x, amount, 0);
            if (!this.root.containsPoint(x, amount) && amount != 0) {
                this.scrollY += amount;
                if (this.scrollY < 0) {
                    this.scrollY = 0;
                } else if (this.scrollY + i() > this.root.getHeight()) {
                    this.scrollY = this.root.getHeight() - i();
                }
            }
        }
    }

    public void dispatchEvent(InputEvent event) {
        // Only events retargeted to this host, as BaseWindow.handleEvent does for forwarded ones,
        // get past this check.
        if (event.target == this) {
            handleCloseEvent(event);
        }
    }

    private void handleCloseEvent(InputEvent event) {
        if (event.type == 7) {
            g();
        }
    }

    public void pushWindow(BaseWindow window) {
        // elements() starts at the first pushed window, so it is painted first and wins hit tests
        // in a and c, while b always sends to the last pushed via peek.
        this.windows.push(window);
    }

    @Override
    public void a(r g) {
        paintWindows(g, 0);
    }

    public void paintWindows(r g, int options) {
        if (this.root != null) {
            g.a(-this.scrollX, -this.scrollY);
        }
        Enumeration e = this.windows.elements();
        while (e.hasMoreElements()) {
            BaseWindow w = (BaseWindow) e.nextElement();
            if (w.isShown()) {
                w.paint(g, options);
            }
        }
        if (this.root != null) {
            g.a(this.scrollX, this.scrollY);
        }
    }

    public BaseWindow findWindow(String id) {
        Enumeration e = this.windows.elements();
        while (e.hasMoreElements()) {
            BaseWindow w = (BaseWindow) e.nextElement();
            // Names match by reference, so an equal string that is a different object finds
            // nothing.
            if (w.state.name == id) {
                return w;
            }
        }
        return null;
    }

    @Override
    public void a(int x, int y) {
        Enumeration e;
        BaseWindow w;
        x += this.scrollX;
        y += this.scrollY;
        this.pressX = x;
        this.pressY = y;
        e = this.windows.elements();
        while (e.hasMoreElements()) {
            w = (BaseWindow) e.nextElement();
            if (!w.isShown()) {
                continue;
            } else if (TextUtils2.rectContains(x, y, w.getX(), w.getY(), w.getWidth(), w.getHeight())) {
                // Example: (50, 120) with scrollY 100 over a window at (0, 200) yields event
                // coordinates (50, 20).
                InputEvent event = new InputEvent(this, w, null, false, 1, x - w.getX(), y - w.getY(), 0);
                this.currentEvent = event;
                w.sendEvent(event);
                // sendEvent may retarget the event; if the final target is not a UiElement, the
                // previous activeHandler is kept.
                if (event.target instanceof UiElement) {
                    this.activeHandler = (UiElement) event.target;
                }

                // Only the first shown window containing the point gets the event; if none does,
                // only pressX and pressY change.
                return;
            }
        }

    }

    @Override
    public void c(int x, int y) {
        Enumeration e;
        BaseWindow w;

        x += this.scrollX;
        y += this.scrollY;
        if (this.currentEvent != null && this.activeHandler != null) {
            e = this.windows.elements();

            while (e.hasMoreElements()) {
                w = (BaseWindow) e.nextElement();
                if (w.isShown()) {
                    // If no shown window contains the point, currentEvent and the drag totals stay
                    // as they were.
                    if (TextUtils2.rectContains(x, y, w.getX(), w.getY(), w.getWidth(), w.getHeight())) {
                        InputEvent event = new InputEvent(this, w, this.activeHandler, false, 2, x - w.getX(), y - w.getY(), 0);
                        if (this.currentEvent.type != 3) {
                            w.sendEvent(event);
                        } else {
                            // After a drag the release is not delivered; it only records the dragged distance.
                            event.options = new Hashtable();
                            // Example: totals 30 and 40 give sqrt(900 + 1600) = 50.
                            event.options.put("MSG_OPT_POINTERRELEASEDAFTERDRAG", new Integer((int) Math.sqrt(this.totalDragX * this.totalDragX + this.totalDragY * this.totalDragY)));
                        }

                        // Storing a type-2 event makes later b calls return early until a or
                        // scrollVertically sets a new one.
                        this.currentEvent = event;
                        this.totalDragY = 0;
                        this.totalDragX = 0;
                        return;
                    }
                }
            }

        }
    }

    @Override
    public void b(int x, int y) {
        if (!this.windows.empty()) {

            BaseWindow w = (BaseWindow) this.windows.peek();
            int dx = 0;
            int dy = 0;

            // Moves are ignored until a press, scroll or layout sets currentEvent.
            if (this.currentEvent == null) {
                return;
            }
            // After type 1 the delta is taken from the press point in scrolled coordinates, after
            // type 3 from the previous raw x, y. Example with no scroll: a(10,10) hitting a
            // window, then b(14,7) gives dx 4, dy -3, and b(20,7) gives dx 6, dy 0.
            if (this.currentEvent.type == 1) {
                dx = x + this.scrollX - this.pressX;
                dy = y + this.scrollY - this.pressY;
            } else if (this.currentEvent.type == 3) {
                dx = x - this.dragX;
                dy = y - this.dragY;
            } else {

                return;
            }
            this.dragX = x;
            this.dragY = y;
            // Unlike a and c, this event carries raw x, y, neither scrolled nor window-relative.
            InputEvent event = new InputEvent(this, w, null, false, 3, x, y, dx, dy, 0);
            this.currentEvent = event;
            this.totalDragX += Math.abs(dx);
            this.totalDragY += Math.abs(dy);
            w.sendEvent(event);
        }
    }
}
