/*
 * Listener tied to one TextLabel. On an event with non-empty text, it wraps that text, for
 * wrapping labels, to the width of the event's element less both paddings and 4 pixels.
 */
package com.jalrorel.graphics;

import com.jalrorel.game.engine.screen.util.TextUtils2;

import java.util.Hashtable;

class TextTapListener implements WidgetListener {
   final TextLabel label;

   TextTapListener(TextLabel label) {
      this.label = label;
   }

   @Override
   public void onEvent(UiElement element, Hashtable args) {
      if(this.label.text != null && this.label.text.length() != 0) {
         int w = element.getWidth();
         String test = this.label.text;
         if(this.label.wrap) {
            test = TextUtils2.wrapText(this.label.text, w - this.label.paddingLeft - this.label.paddingRight - 4, this.label.renderer);
         }

      }
   }
}
