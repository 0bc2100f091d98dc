/*
 * A TextLabel that also carries an ordered attribute map, which starts empty.
 */
package com.jalrorel.graphics;

import com.jalrorel.game.engine.screen.util.OrderedMap;

public class StyledLabel extends TextLabel {
   public OrderedMap attributes = new OrderedMap();

   public StyledLabel(int w, int h, String t) {
      super(w, h, t);
   }
}
