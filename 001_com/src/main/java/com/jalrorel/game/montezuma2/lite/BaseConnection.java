package com.jalrorel.game.montezuma2.lite;

/**
 * The outer loader's connection to the packed game; ready while it can be resumed directly.
 */
class BaseConnection {
    boolean ready;
}
