package com.jalrorel.game.montezuma2;

/**
 * Something that can be started, stopped, sent events and queried.
 */
public interface Renderable {

    void start();

    void stop();

    void handleEvent(int event, int first, int second);

    int getState();

    int getCount();
}
