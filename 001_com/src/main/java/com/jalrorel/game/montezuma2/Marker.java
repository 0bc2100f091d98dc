/*
 * Declares no members; implementing it only tags a type.
 */
package com.jalrorel.game.montezuma2;

public abstract interface Marker {
}
