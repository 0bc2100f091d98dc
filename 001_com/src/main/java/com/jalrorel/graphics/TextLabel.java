/*
 * A UiElement that shows a string with padding, using a renderer taken from the cache for the
 * current font path. layoutText centres the text block when centerX or centerY is set, clamps the
 * result at 0, and then reapplies the stored flags, which can resize the element to fit its
 * longest line. When wrap is on, text is wrapped to the width less both paddings and 4 pixels.
 */
package com.jalrorel.graphics;

import com.jalrorel.ui.screen.FontPaths;
import com.jalrorel.game.engine.screen.graphics.text.TextRenderer;
import com.jalrorel.game.engine.screen.graphics.text.TextRendererCache;
import com.jalrorel.game.engine.screen.util.TextUtils2;

public class TextLabel extends UiElement {
   public String text = null;
   private int textX = 0;
   private int textY = 0;
   public int paddingTop = 0;
   public int paddingLeft = 0;
   public int paddingRight = 0;
   public int offsetX = 0;
   public int offsetY = 0;
   /**
    * Package-visible so that TextTapListener can wrap text with the same renderer.
    */
   TextRenderer renderer = null;
   private boolean centerX = true;
   private boolean centerY = true;
   public boolean wrap = false;
   private int flags = 0;
   /**
    * The default listener for this label, bound to it at construction.
    */
   public WidgetListener listener = new TextTapListener(this);

   public TextLabel(int w, int h, String t) {
      super(w, h);
      this.text = t;
      this.renderer = TextRendererCache.getRenderer(FontPaths.get().getPath());
      this.layoutText();
   }

   public void applyFlags(int setFlags) {
      // Flags are stored even when zero, and zero skips all resizing. Bits 1 and 4 both set the
      // width to the longest line plus both paddings, but only for text that is not wrapped and
      // not empty.
      if((this.flags = setFlags) != 0) {
         String test = this.text;
         if(this.wrap) {
            test = TextUtils2.wrapText(this.text, this.getWidth() - this.paddingLeft - this.paddingRight - 4, this.renderer);
         }

         if((setFlags & 1) != 0 && !this.wrap && this.text.length() > 0) {
            this.setWidth(this.renderer.getStringWidth(TextUtils2.longestLine(this.text)) + this.paddingLeft + this.paddingRight);
         }

         if((setFlags & 4) != 0 && !this.wrap && this.text.length() > 0) {
            this.setWidth(this.renderer.getStringWidth(TextUtils2.longestLine(this.text)) + this.paddingLeft + this.paddingRight);
         }

      }
   }

   private void layoutText() {
      String test = this.text;
      if(this.wrap) {
         test = TextUtils2.wrapText(this.text, this.getWidth() - this.paddingLeft - this.paddingRight - 4, this.renderer);
      }

      if(this.centerX) {
         // For example, a width of 100 and a longest line of 40 pixels give textX 30.
         this.textX = this.getWidth() / 2 - this.renderer.getStringWidth(TextUtils2.longestLine(test)) / 2;
         if(this.textX < 0) {
            this.textX = 0;
         }
      }

      if(this.centerY) {
         this.textY = this.getHeight() / 2 - TextUtils2.countLines(test) * this.renderer.getHeight() / 2;
         if(this.textY < 0) {
            this.textY = 0;
         }
      }

      this.applyFlags(this.flags);
   }
}
