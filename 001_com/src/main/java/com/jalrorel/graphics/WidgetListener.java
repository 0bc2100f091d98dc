/*
 * Callback that receives the element raising a notification and a Hashtable of named arguments.
 */
package com.jalrorel.graphics;

import java.util.Hashtable;

public interface WidgetListener {
	public void onEvent(UiElement source, Hashtable data);
}
