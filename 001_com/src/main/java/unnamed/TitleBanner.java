/*
 * Shows a centered banner for an entry index: a title, a frame from animation set 1 and a wrapped
 * description, with ShareWidget painted at the bottom. The constructor sizes the panel to fit all
 * of these, and onReset pops the state once ShareWidget.update returns other than -1 while
 * AchievementScreen.returning is set.
 */
package unnamed;

public class TitleBanner extends Widget {
    private int index;
    private int wrapWidth;
    private int titleY;
    private int layerX;
    private int layerY;
    private int textY;

    public TitleBanner(BaseScreen screen, int posX, int posY, int index, int spacing) {
        super(screen, posX, posY, Localization.get("T502"), null, 0, spacing);
        this.index = index;
        int w = ShareWidget.getContentWidth();
        // Widens in padding steps until ShareWidget's content fits, then narrows in padding steps
        // to the parent's width; width 100, padding 16 and content 130 give 132.
        while (w > this.width) {
            this.width += this.padding;
        }
        if (this.width > this.parent.getWidth()) {
            while (this.width > this.parent.getWidth()) {
                this.width -= this.padding;
            }
        }
        this.wrapWidth = this.width - this.padding;
        // The description key is T plus 2 * index + 126, so index 2 uses T130 and its title T129.
        int textH = (RendererDelegate.measureWrappedText(Localization.get("T" + ((this.index << 1) + 125 + 1)), 4, this.width >> 1, this.y, 1, this.wrapWidth, 0) + 1) * GameMain.stages[4].getHeight();
        int[][] dims = RendererDelegate.getBoxes(1, this.index + 8);
        int layerH = dims[0][3];
        int btnH = ShareWidget.getItemHeight(0) + (ShareWidget.getItemHeight(0) >> 1);
        int totalH = textH + GameMain.stages[ScreenConfig.getTableValue(88)].getHeight() + layerH + btnH + this.lineHeight;
        // Grows in lineHeight steps until title, image, description, one and a half ShareWidget
        // items and one line fit.
        while (totalH > this.height) {
            this.height += this.lineHeight;
        }
        this.x = this.parent.getWidth() - this.width >> 1;
        this.y = this.parent.getHeight() - this.height >> 1;
        // ShareWidget gets the panel origin and y = height - btnH, placing its items in the bottom
        // strip.
        ShareWidget.setOffset(this.x, this.y, this.x, this.height - btnH);
        this.titleY = this.lineHeight;
        this.layerX = this.width - dims[0][2] >> 1;
        this.layerY = this.titleY + GameMain.stages[ScreenConfig.getTableValue(88)].getHeight() + (GameMain.stages[4].getHeight() >> 1);
        this.textY = this.layerY + dims[0][3] + (GameMain.stages[4].getHeight() >> 1);
    }

    @Override
    public void onHide() {
        MiniFont titleFont = GameMain.stages[ScreenConfig.getTableValue(88)];
        titleFont.draw(Localization.get("T" + ((this.index << 1) + 125)), this.width >> 1, this.titleY, 17);
        RendererDelegate.drawAnimation(1, this.index + 8, this.layerX, this.layerY);
        RendererDelegate.drawWrappedText(Localization.get("T" + ((this.index << 1) + 125 + 1)), 4, this.width >> 1, this.textY, 17, this.wrapWidth, 0);
        ShareWidget.paint(GameMain.getDisplay());
    }

    @Override
    public void onReset() {
        if (AchievementScreen.returning) {
            if (ShareWidget.update() == -1) {
                if (ShareWidget.highlightEnabled) {
                }
            } else {
                AchievementScreen.returning = false;
                MainCanvas.popState();
            }
        }
    }
}
