/*
 * Centered panel for one level, showing a title string, a sprite and a wrapped description. It is
 * sized in margin steps to fit its content and the screen. The constructor computes every offset,
 * update() only draws with them, and onDeactivate closes the achievement dialog state once the
 * manager's state leaves -1.
 */
package com.jalrorel.game.montezuma2;

public final class InfoPanel extends Widget {
    private int level;
    private int bottomY;
    private int titleY;
    private int headerX;
    private int textY;
    private int footerY;

    /**
     * Text ids come from the level: level 3 uses T131 for the title and T132 for the wrapped text,
     * and draws sprite set 1, entry 11.
     */
    public InfoPanel(GameScreen screen, int x, int y, int level, int reserved) {
        super(screen, x, y, Strings.get("T502"), null, 0, 4);
        this.level = level;
        int clipWidth = AchievementManager.getClipWidth();

        // Width grows by marginX to fit the clip width, then shrinks by marginX until it fits the
        // screen, so the screen limit wins.
        while (clipWidth > this.width) {
            this.width += this.marginX;
        }

        if (this.width > this.screen.getWidth()) {
            while (this.width > this.screen.getWidth()) {
                this.width -= this.marginX;
            }
        }

        // The wrap width is the panel width less one margin.
        this.bottomY = this.width - this.marginX;
        int infoHeight = (MapRenderer.countWrappedLines(Strings.get("T" + ((this.level << 1) + 125 + 1)), 4, this.bottomY) + 1) * Game.menus[4].getLineHeight();
        int[][] coordinates = MapRenderer.readSpriteBoxes(1, this.level + 8);
        int imageHeight = coordinates[0][3];
        // One and a half clip margins, for example 10 + 5 = 15.
        int clipMargin = AchievementManager.getClipMargin(0) + (AchievementManager.getClipMargin(0) >> 1);
        int totalHeight = infoHeight + Game.menus[LayoutConfig.getEntry(88)].getLineHeight() + imageHeight + clipMargin + this.marginY;

        while (totalHeight > this.height) {
            this.height += this.marginY;
        }

        // Subtraction binds tighter than the shift, so this halves the leftover space: a 400-wide
        // panel on a 480-wide screen starts at x = 40.
        this.originX = this.screen.getWidth() - this.width >> 1;
        this.originY = this.screen.getHeight() - this.height >> 1;
        AchievementManager.setClip(this.originX, this.originY, this.originX, this.height - clipMargin);
        this.titleY = this.marginY;
        this.headerX = this.width - coordinates[0][2] >> 1;
        this.textY = this.titleY + Game.menus[LayoutConfig.getEntry(88)].getLineHeight() + (Game.menus[4].getLineHeight() >> 1);
        this.footerY = this.textY + coordinates[0][3] + (Game.menus[4].getLineHeight() >> 1);
    }

    @Override
    public final void update() {
        Game.menus[LayoutConfig.getEntry(88)].drawText(Strings.get("T" + ((this.level << 1) + 125)), this.width >> 1, this.titleY, 17);
        MapRenderer.drawSprite(1, this.level + 8, this.headerX, this.textY);
        MapRenderer.drawWrappedText(Strings.get("T" + ((this.level << 1) + 125 + 1)), 4, this.width >> 1, this.footerY, 17, this.bottomY, 0);
        AchievementManager.setCanvas(Game.getCanvas());
    }

    @Override
    public final void onDeactivate() {
        if (AchievementScreen.dialogShowing) {
            if (AchievementManager.getState() == -1) {
                if (AchievementManager.ready) {

                }
            } else {
                AchievementScreen.dialogShowing = false;
                ScreenManager.popState();
            }
        }

    }
}
