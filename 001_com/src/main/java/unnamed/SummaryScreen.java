/*
 * Centred panel describing one item level: a heading, the item's wrapped description, a level line
 * and a max-level line, with one button below. The constructor measures the content through
 * getTextHeight, then sizes, centres and lays out the panel. onHide draws the text with the same
 * step sizes, so the two methods must change together. Here height holds the horizontal extent and
 * width the vertical one.
 */
package unnamed;

public class SummaryScreen extends Widget {
  private int level;
  private int textBase;
  private String levelLabel;
  private String maxLabel;

  public SummaryScreen(BaseScreen screen, int x, int y, int level, int lockId, int maxWidth, int maxHeight) {
    super(screen, x, y, null, null, maxWidth, maxHeight);
    this.level = level;
    this.textBase = level * 5 + 20;
    int[] layout = getLayoutSize();
    this.padding = layout[0];
    this.lineHeight = layout[1];

    int titleHeight = GameMain.stages[0].getWidth(Localization.get("T" + this.textBase)) + this.padding;
    height = this.height > titleHeight ? this.height : titleHeight;
    // The horizontal extent starts at the description's one-line width plus padding and is then
    // adjusted by snapX against the screen and maxWidth.
    height = SpriteRenderer.snapX(height, screen.getHeight(), maxWidth);

    int textHeight = getTextHeight();
    int totalHeight = this.lineHeight + textHeight + GameMain.stages[4].getHeight();
    width = this.width > totalHeight ? this.width : totalHeight;
    width = SpriteRenderer.snapY(width, screen.getWidth(), maxWidth);

    // Center the widget on its parent screen.
    this.originX = screen.getHeight() - this.height >> 1;
    this.originY = screen.getWidth() - this.width >> 1;
    updateScrollOffset();

    int[] metrics = getFontMetrics();
    int buttonLabelWidth = SpriteRenderer.measureTextWidth(GameMain.stages[5], Localization.get("T104"));
    int[] buttonBounds = {0, this.lineHeight, buttonLabelWidth, metrics[3]};
    addItemFromBounds(buttonBounds, 104, buttonLabelWidth >> 1, 0, 33);

    this.levelLabel = Localization.get("T100") + " " + java.lang.Integer.toString(lockId);
    // lockId is shown as passed, while getMaxLevel receives it minus one.
    this.maxLabel = Localization.get("T101") + " " + java.lang.Integer.toString(UpgradeScreen.getMaxLevel(level, lockId - 1));

    // Centres the text block together with the button row vertically within the panel.
    this.textBaseY = this.width - textHeight - this.lineHeight >> 1;
  }

  @Override
  protected int getTextHeight() {
    // Mirrors onHide: heading plus a quarter-line gap, the wrapped lines, a half-line gap, the
    // level line and the max line, plus one more line of font 4.
    int offset = 0 + (GameMain.stages[4].getHeight() + (GameMain.stages[4].getHeight() >> 2));
    // Table entry 66 serves both as the wrapping style argument and as the index of the font whose
    // height sets the line step.
    int col = ScreenConfig.getTableValue(66);
    int color = col;
    int wrapWidth = this.height - this.padding;
    int wrapLines = SpriteRenderer.measureWrappedText(Localization.get("T" + this.textBase), color, this.spacing, 0, 0, wrapWidth, 0);
    offset += wrapLines * GameMain.stages[col].getHeight();
    offset += GameMain.stages[4].getHeight() >> 1;
    offset += GameMain.stages[4].getHeight();
    return offset + GameMain.stages[4].getHeight();
  }

  @Override
  public void onHide() {
    int x = this.height >> 1;
    int y = this.textBaseY;
    BitmapFont[] fonts = GameMain.stages;
    fonts[4].draw(Localization.get("T257"), x, y, 1);
    y += fonts[4].getHeight() + (GameMain.stages[4].getHeight() >> 2);

    int color = ScreenConfig.getTableValue(66);
    int wrapWidth = this.height - this.padding;
    int wrapLines = SpriteRenderer.measureWrappedText(Localization.get("T" + this.textBase), color, this.spacing, 0, 0, wrapWidth, 0);
    int lineHeight = fonts[color].getHeight();
    SpriteRenderer.drawWrappedText(Localization.get("T" + this.textBase), color, this.height >> 1, y, 1, wrapWidth, 0);
    y += wrapLines * lineHeight;
    y += fonts[4].getHeight() >> 1;
    fonts[4].draw(this.levelLabel, x, y, 1);
    y += fonts[4].getHeight();
    fonts[4].draw(this.maxLabel, x, y, 1);
  }
}
