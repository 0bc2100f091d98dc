/*
 * Declares one operation that moves an object to a new x and y position.
 */
package com.jalrorel.graphics;

public interface Scrollable {
    public void setPosition(int posx,int posy);
}
