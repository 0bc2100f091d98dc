/*
 * Marker interface with no members, implemented by Widget and PanelStack.
 */
package com.jalrorel.game.montezuma2;

public abstract interface Displayable {
}
