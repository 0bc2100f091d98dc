/*
 * Reads the EventMessage stored under "ARG_MSG" and, for type 2 only, passes its x and y to the
 * sender's onCoordinate; the sender must be a CoordinateListener.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

class ClickHandler implements MessageListener
{
    final TiledPanel panel;
    
    ClickHandler(TiledPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void onMessage(Widget sender, Hashtable data)
    {
        EventMessage msg = (EventMessage) data.get("ARG_MSG");
        if (msg.type == 2)
        {
            CoordinateListener listener = (CoordinateListener) sender;

            listener.onCoordinate(msg.x, msg.y);
        }
    }
}
