/*
 * Click listener put on each news row: it takes the EventMessage under ARG_MSG and, only for type
 * 2, passes x and y to the row's onCoordinate.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

class TabClickListener implements MessageListener {
	final TabbedScreen screen;
	TabClickListener(TabbedScreen screen) {
		this.screen = screen;
	}
	@Override
	public void onMessage(Widget w, Hashtable message) {
		EventMessage evtMsg = (EventMessage)message.get("ARG_MSG");
		if (evtMsg.type == 2)
			((CoordinateListener)w).onCoordinate(evtMsg.x, evtMsg.y);
	}
}
