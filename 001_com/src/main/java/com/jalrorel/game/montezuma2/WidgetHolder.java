/*
 * Marker interface with no methods; Widget2 keeps one in its holder field.
 */
package com.jalrorel.game.montezuma2;

public abstract interface WidgetHolder
{
}
