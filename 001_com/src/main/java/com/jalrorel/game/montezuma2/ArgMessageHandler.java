/*
 * Takes the EventMessage stored under "ARG_MSG" and, only for type 2, passes its x and y to the
 * sender, which must be a CoordinateListener.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

class ArgMessageHandler
     implements MessageListener
{
     final NewsWindow owner;

     @Override
     public void onMessage(Widget from, Hashtable obj)
     {
          EventMessage m = (EventMessage)obj.get("ARG_MSG");
          if(m.type == 2)
               ((CoordinateListener)from).onCoordinate(m.x, m.y);
     }

     ArgMessageHandler(NewsWindow owner)
     {
          super();
          this.owner = owner;
     }
}
