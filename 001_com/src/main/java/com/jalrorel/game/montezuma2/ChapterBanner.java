/*
 * Builds and draws a centred chapter panel with a title, a chapter icon, a wrapped description and
 * the shared ShareMenu below them. The constructor sizes the box to its content and to the screen,
 * centres it and gives ShareMenu its place. onHide draws the parts at the offsets the constructor
 * computed. While AchievementMenu.unlockShown is set, onPaint passes input to ShareMenu and
 * returns to the previous state once a choice is made.
 */
package com.jalrorel.game.montezuma2;

public class ChapterBanner extends MenuItem2 {
   private int chapterIndex;
   private int titleY;
   private int iconX;
   private int iconY;
   private int footerY;
   private int footerX;

   public ChapterBanner(BaseScreen parent, int width, int height, int chapterIndex, int itemId) {
      super(parent, width, height, LocalizedStrings.get("T502"), (String)null, 0, itemId);
      this.chapterIndex = chapterIndex;
      int contentWidth = ShareMenu.getContentWidth();

      // Width grows in padding steps until the content fits, then shrinks in padding steps if it
      // passes the screen, so the screen width wins. As in MenuItem2, height holds the horizontal
      // extent and width the vertical one.
      while(contentWidth > this.height) {
         this.height += this.padding;
      }

      if(this.height > this.screen.getWidth()) {
         while(this.height > this.screen.getWidth()) {
            this.height -= this.padding;
         }
      }

      // Wrap width for the description; the same value is used when counting lines here and when
      // drawing in onHide, so the measured height matches what is drawn.
      this.footerX = this.height - this.padding;
      // The description key is one past the title key: chapterIndex 3 gives title T131 and
      // description T132.
      int lineCount = TileMapRenderer.countWrappedLines(LocalizedStrings.get("T" + ((this.chapterIndex << 1) + 125 + 1)), 4, this.height >> 1, this.offsetY, 1, this.footerX, 0);
      lineCount += 1;
      int textHeight = lineCount * GameSession.stages[4].getHeight();
      int[][] hitboxes = TileMapRenderer.readHitboxes(1, this.chapterIndex + 8);
      int iconHeight = hitboxes[0][3];
      // One and a half ShareMenu item heights, so an item height of 20 gives 30; ShareMenu is laid
      // out at width minus this, in the bottom strip of the box.
      int menuHeight = ShareMenu.getItemHeight(0) + (ShareMenu.getItemHeight(0) >> 1);
      int totalHeight = textHeight + GameSession.stages[LayoutConfig.getTableValue(88)].getHeight() + iconHeight + menuHeight + this.lineGap;

      // The box grows in lineGap steps until title, icon, wrapped text, menu and one gap all fit.
      while(totalHeight > this.width) {
         this.width += this.lineGap;
      }

      this.offsetX = (this.screen.getWidth() - this.height) >> 1;
      this.offsetY = (this.screen.getHeight() - this.width) >> 1;
      ShareMenu.layout(this.offsetX, this.offsetY, this.offsetX, this.width - menuHeight);
      this.titleY = this.lineGap;
      // Shift binds looser than subtraction, so this is (height - icon width) >> 1: a width of 200
      // and an icon of 40 give 80, which centres the icon.
      this.iconX = this.height - hitboxes[0][2] >> 1;
      this.iconY = this.titleY + GameSession.stages[LayoutConfig.getTableValue(88)].getHeight() + (GameSession.stages[4].getHeight() >> 1);
      // The description starts half a label line below the icon.
      this.footerY = this.iconY + hitboxes[0][3] + (GameSession.stages[4].getHeight() >> 1);
   }

   @Override
   public void onHide() {
      int fontIndex = LayoutConfig.getTableValue(88);
      String title = LocalizedStrings.get("T" + ((this.chapterIndex << 1) + 125));
      GameSession.stages[fontIndex].drawText(title, this.height >> 1, this.titleY, 17);
      TileMapRenderer.animateFrame(1, this.chapterIndex + 8, this.iconX, this.iconY);
      TileMapRenderer.drawWrappedText(LocalizedStrings.get("T" + ((this.chapterIndex << 1) + 125 + 1)), 4, this.height >> 1, this.footerY, 17, this.footerX, 0);
      ShareMenu.paint(GameSession.getDisplay());
   }

   @Override
   public void onPaint() {
      if(AchievementMenu.unlockShown) {
         int selection = ShareMenu.update();
         // -1 means no choice yet; any other value clears the flag and restores the previous game
         // state.
         if(selection != -1) {
            AchievementMenu.unlockShown = false;
            GameCanvas.restorePreviousState();
         } else if(ShareMenu.startFocused) {
            ;
         }
      }

   }
}
