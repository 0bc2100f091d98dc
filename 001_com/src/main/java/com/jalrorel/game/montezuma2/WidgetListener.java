/*
 * Callback that receives the widget whose content changed, through onChanged.
 */
package com.jalrorel.game.montezuma2;

public abstract interface WidgetListener
{
  public abstract void onChanged(Widget2 widget);
}
