/*
 * Listener that NewsWindow registers for CLICK: for an InputEvent of type 0x2 stored under
 * ARG_MSG, it calls the sending element's onClick with the event coordinates. Other event types
 * are ignored.
 */
package com.jalrorel.ui.screen.news;

import com.jalrorel.graphics.InputEvent;
import com.jalrorel.graphics.Scrollable;
import com.jalrorel.graphics.UiElement;
import com.jalrorel.graphics.WidgetListener;

import java.util.Hashtable;

class NewsClickHandler implements WidgetListener
{
	final NewsWindow owner;

	NewsClickHandler(NewsWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void onEvent(UiElement msg, Hashtable args)
	{
		InputEvent event = (InputEvent)args.get("ARG_MSG");

		if (event.type == 0x2)
		{
			// forward the click position to the element
			((Scrollable)msg).onClick(event.x, event.y);
		}
	}
}
