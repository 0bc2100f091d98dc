package unnamed;

/**
 * A list or custom dialog displayed near a screen position with an arrow.
 */
public class ListDialog extends Widget {
   private int frame;
   private int mapId;
   private int slotWidth;
   private int slotHeight;
   private int optionId;
   private int anchorPosition;
   private int titleHeight;
   private int iconWidth;
   private int iconHeight;
   private int offsetX;
   private int offsetY;

   public ListDialog(BaseScreen owner, int anchorX, int anchorY, int dialogWidth, int dialogHeight, int textId, int mapId, int optionId, int[] itemIds, int[] itemKeys, int kind) {
      super(owner, dialogWidth, dialogHeight, null, Localization.get("T" + textId), 1, kind);
      this.mapId = mapId;
      int[][] mapBoxes = SpriteRenderer.getBoxes(mapId, 0);
      this.slotWidth = mapBoxes[0][2];
      this.slotHeight = mapBoxes[0][3];
      this.optionId = optionId;
      int screenWidth = owner.getWidth();
      int screenHeight = owner.getHeight();
      if(anchorX < screenWidth / 2) {
         if(anchorY < screenHeight / 2) {
            this.anchorPosition = 0;
         }

         else {
            this.anchorPosition = 3;
         }
      }

      else if(anchorY < screenHeight / 2) {
         this.anchorPosition = 1;
      }

      else {
         this.anchorPosition = 2;
      }

      this.titleHeight = this.getTextHeight();
      int minHeight = this.titleHeight + this.lineHeight + this.lineHeight / 2;
      this.height = SpriteRenderer.snapY(dialogHeight <= minHeight?minHeight:dialogHeight, owner.getHeight(), this.snapStep);
      int margin;
      if(optionId >= 0) {
         int[][] iconBoxes = SpriteRenderer.getBoxes(optionId, 0);
         this.iconWidth = iconBoxes[0][2];
         this.iconHeight = iconBoxes[0][3];
         margin = this.height - this.lineHeight - (this.titleHeight + this.iconHeight);

         // Grow the dialog until the icon fits below the text
         while(margin < this.lineHeight >> 1) {
            this.height += this.lineHeight;
            margin = this.height - this.lineHeight - (this.titleHeight + this.iconHeight);
         }
      }

      margin = ScreenConfig.getTableValue(94) << 1;
      if(this.anchorPosition == 0) {
         this.posX = this.slotWidth + anchorX;
         this.posY = this.slotHeight + anchorY;
         this.offsetX = -this.slotWidth + margin;
         this.offsetY = -this.slotHeight + margin;
      }

      else if(this.anchorPosition == 1) {
         this.posX = anchorX - this.slotWidth - this.width;
         this.posY = this.slotHeight + anchorY;
         this.offsetX = this.width - margin;
         this.offsetY = -this.slotHeight + margin;
      }

      else if(this.anchorPosition == 2) {
         this.posX = anchorX - this.slotWidth - this.width;
         this.posY = anchorY - this.slotHeight - this.height;
         this.offsetX = this.width - margin;
         this.offsetY = this.height - margin;
      }

      else {
         this.posX = this.slotWidth + anchorX;
         this.posY = anchorY - this.slotHeight - this.height;
         this.offsetX = -this.slotWidth + margin;
         this.offsetY = this.height - margin;
      }

      if(this.posX < 0) {
         this.offsetX += this.posX;
         this.posX = 0;
      }

      else if(this.posX + this.width > screenWidth) {
         this.offsetX += this.posX + this.width - screenWidth;
         this.posX -= this.posX + this.width - screenWidth;
      }

      if(this.posY < 0) {
         this.offsetY += this.posY;
         this.posY = 0;
      }

      else if(this.posY + this.height > screenHeight) {
         this.offsetY += this.posY + this.height - screenHeight;
         this.posY -= this.posY + this.height - screenHeight;
      }

      int itemHeight = this.getFontMetrics()[3];
      int itemWidth = this.widestItemIndex(itemIds);
      int itemGap = ScreenConfig.getTableValue(36);
      int cursor = -(this.totalWidth(itemIds) >> 1);
      int index = 0;

      for(int itemCount = (this.itemCount3 = itemIds.length); index < itemCount; ++index) {
         int key = itemKeys == null?-1:itemKeys[index];
         this.addItemWithKey(cursor, this.lineHeight, itemWidth, itemHeight, itemIds[index], key, 0, 0, 33);
         cursor = cursor + itemWidth + itemGap;
      }

      cursor = this.width - this.padding;
      index = SpriteRenderer.measureWrappedText(this.subtitle, 4, this.width >> 1, anchorY, '\u0001', cursor, 0) * GameMain.stages[4].getHeight();
      this.textBaseY = this.height - index - this.iconHeight - this.lineHeight >> 1;
   }

   public ListDialog(BaseScreen owner, int anchorX, int anchorY, int dialogWidth, int dialogHeight, int textId, int mapId, int kind) {
      this(owner, anchorX, anchorY, dialogWidth, dialogHeight, textId, mapId, -1, new int[]{104}, new int[]{0}, kind);
   }

   @Override
   protected int getTextHeight() {
      int textWidth = this.width - this.padding;
      return SpriteRenderer.measureWrappedText(this.subtitle, 4, this.width >> 1, this.posY, '\u0001', textWidth, 0) * GameMain.stages[4].getHeight();
   }

   @Override
   public void onHide() {
      int textWidth = this.width - this.padding;
      SpriteRenderer.drawWrappedText(this.subtitle, 4, this.width >> 1, this.textBaseY, '\u0001', textWidth, 0);
      if(this.optionId >= 0) {
         SpriteRenderer.drawAnimation(this.optionId, 1, this.width - this.iconWidth >> 1, this.textBaseY + this.titleHeight);
      }

   }

   @Override
   public void paintExtras() {
      int bob = ScreenConfig.getTableValue(94) * ScreenConfig.sineTable[this.frame % ScreenConfig.sineTable.length] / 1024;
      if(this.anchorPosition != 0 && this.anchorPosition != 2) {
         SpriteRenderer.drawAnimation(this.mapId, this.anchorPosition + 1, this.offsetX + bob, this.offsetY - bob);
      }

      else {
         SpriteRenderer.drawAnimation(this.mapId, this.anchorPosition + 1, this.offsetX + bob, this.offsetY + bob);
      }

   }

   @Override
   public void onReset() {
      ++this.frame;
   }
}
