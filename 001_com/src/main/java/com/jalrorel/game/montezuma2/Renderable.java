package com.jalrorel.game.montezuma2;

/**
 * Handle of a GUI window: started as a thread, closed, and placed at x, y with an anchor (the new
 * place counts once applyPosition is called).
 */
public interface Renderable {

    void start();

    void close();

    void setPosition(int x, int y, int anchor);

    void applyPosition();

    int getX();

    int getY();
}
