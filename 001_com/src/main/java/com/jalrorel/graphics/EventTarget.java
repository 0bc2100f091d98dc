/*
 * Marker interface with no members; UiElement implements it.
 */
package com.jalrorel.graphics;

public interface EventTarget {

}
