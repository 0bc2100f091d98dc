/*
 * Two-method contract for objects that can be flushed and closed.
 */
package com.jalrorel.game.montezuma2;

public interface Pausable
{
    void close();
    
    void flush();
}
