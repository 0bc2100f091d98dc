/*
 * Forwards events on a NewsPage element to that element's pointerPressed, passing the event's
 * coordinates.
 */
package com.jalrorel.ui.page;

import com.jalrorel.graphics.InputEvent;
import com.jalrorel.graphics.Scrollable;
import com.jalrorel.graphics.UiElement;
import com.jalrorel.graphics.WidgetListener;

import java.util.Hashtable;

class NewsClickListener implements WidgetListener {
   final NewsPage page;

   NewsClickListener(NewsPage page) {
      this.page = page;
   }

   @Override
   public void onEvent(UiElement element, Hashtable args) {
      InputEvent event = (InputEvent)args.get("ARG_MSG");
      // Only kind 2 is handled. args must hold an InputEvent under "ARG_MSG", and the element must
      // be Scrollable or the cast throws.
      if(event.kind == 2) {
         ((Scrollable)element).pointerPressed(event.x, event.y);
      }

   }
}
