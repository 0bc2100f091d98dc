/*
 * An IconFrame that opens its stored URL through the midlet whenever it is pressed, whatever the
 * coordinates. Any exception from the open call is logged together with the URL rather than
 * propagated.
 */
package com.jalrorel.ui.page;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.TextCanvas;

public class UrlButton2 extends IconFrame {
   protected String url;

   @Override
   public void pointerPressed(int px, int py) {
      try {
         AppLoader.midlet.openUrl(this.url);
      } catch (Exception e) {
         AppLoader.instance.log("UrlButton::onClick: cannot connect to " + this.url);
      }

   }

   public UrlButton2(int normalAnim, int backColor, GImage img, GImage icon, GImage bg, TextCanvas txt, GImage normalImage, int pressedImage, int disabledImage, String url) {
      super(normalAnim, backColor, img, icon, bg, txt, normalImage, pressedImage, disabledImage);
      this.url = url;
   }
}
