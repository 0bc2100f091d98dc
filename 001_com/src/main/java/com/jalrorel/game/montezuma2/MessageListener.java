/*
 * Callback that Widget.notifyListeners invokes with the widget itself and a parameter table that
 * may be null.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

public abstract interface MessageListener
{
  public abstract void onMessage(Widget sender, Hashtable params);
}
