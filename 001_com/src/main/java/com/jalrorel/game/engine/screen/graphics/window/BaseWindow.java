/*
 * Abstract base for windows kept on a WindowHost's stack: subclasses supply layout, and the class
 * handles show and hide, event routing and painting at the window's position. show and hide run
 * the shownChildren or hiddenChildren actions before setting state.shown, which WindowHost reads
 * through isShown for painting and hit tests. Forwarded events go to the host rather than to
 * processEvent.
 */
package com.jalrorel.game.engine.screen.graphics.window;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.graphics.EventHandler;
import com.jalrorel.graphics.InputEvent;
import com.jalrorel.graphics.UiElement;
import com.jalrorel.game.engine.screen.util.OrderedMap;

import javax.microedition.lcdui.r;

public abstract class BaseWindow extends UiElement implements EventHandler {
    public WindowHost host = null;
    public OrderedMap shownChildren = new OrderedMap();
    public OrderedMap hiddenChildren = new OrderedMap();
    public OrderedMap extraChildren = new OrderedMap();
    public int backgroundColor = 16777215;

    public abstract void layout(int width, int height);

    public boolean isFocusable() {
        return false;
    }

    /**
     * WindowHost.scrollVertically calls this with the scroll x and amount; returning false, as
     * here, lets the host apply the scroll itself.
     */
    public boolean containsPoint(int x, int y) {
        return false;
    }

    public BaseWindow() {
        super(1, 1);
    }

    @Override
    public void handleEvent(InputEvent event) {
        // Events marked for the host are retargeted and passed on to it.
        if (event.forwardToHost) {
            if (this.host != null) {
                event.target = this.host;
                // With no host a forwarded event is dropped and never reaches processEvent either.
                this.host.dispatchEvent(event);
            }
            return;
        }
        processEvent(event, false);
    }

    public void show(boolean moveToTop) {
        if (moveToTop) {
            AppLoader.instance.log("WARNING:\tGWindow::show not implemented for moveToTop == true");
        }
        runActions(this.shownChildren, null);
        this.state.shown = true;
    }

    @Override
    public void hide() {
        runActions(this.hiddenChildren, null);
        this.state.shown = false;
    }

    @Override
    public void paint(r g, int options) {
        g.a(this.state.x, this.state.y);
        paintContent(g);
        g.a(-this.state.x, -this.state.y);
    }
}
