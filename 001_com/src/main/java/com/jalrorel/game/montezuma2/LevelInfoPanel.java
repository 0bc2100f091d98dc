/*
 * Centred info panel for an upgrade level. The constructor sizes the box from localized text
 * widths and wrapped line counts, centres it on the owner, adds item 104 as a title and builds the
 * level and cost lines. onHide draws a heading, the wrapped description and those two lines, and
 * measureTextHeight must count the same rows so that contentTop centres them. In this class height
 * holds the horizontal size and width the vertical size, as the snap calls and offsets show.
 */
package com.jalrorel.game.montezuma2;

public class LevelInfoPanel extends MenuItem2
{
    private int levelIndex;
    
    private int textId;
    
    private String titleText;
    
    private String subtitleText;
    
    public LevelInfoPanel(BaseScreen _owner, int x, int y, int index, int level, int _textPadding, int _textLineGap)
    {
        super(_owner, x, y, null, null, _textPadding, _textLineGap);
        this.levelIndex = index;
        // Description string id: index 0 uses T20, index 1 T25, rising by five per index.
        this.textId = (20 + (index * 5));
        int[] _frameData = getFrameData();
        this.padding = _frameData[0];
        this.lineGap = _frameData[1];
        int _minWidth = GameSession.stages[0].getTextWidth(LocalizedStrings.get("T" + this.textId)) + this.padding;
        // The horizontal size is at least the description's text width plus padding, then snapped
        // against the owner width.
        this.height = TileMapRenderer.snapWidth(this.height > _minWidth ? this.height : _minWidth, _owner.getWidth(), _textPadding);
        int _contentHeight = measureTextHeight();
        int _minHeight = this.lineGap + _contentHeight + GameSession.stages[4].getHeight();
        // The vertical size is at least gap plus content plus one font-4 line, then snapped
        // against the owner height.
        this.width = TileMapRenderer.snapHeight(this.width > _minHeight ? this.width : _minHeight, _owner.getHeight(), _textPadding);
        // Subtraction binds tighter than the shift, so owner width 480 and panel 300 give offsetX
        // (480 - 300) >> 1 = 90.
        this.offsetX = (_owner.getWidth() - this.height >> 1);
        this.offsetY = (_owner.getHeight() - this.width >> 1);
        updateCenterOffset();
        int[] _bounds = getScreenMetrics();
        int _titleWidth = TileMapRenderer.measureTextWidth(GameSession.stages[5], LocalizedStrings.get("T104"));
        int _boundsY = _bounds[3];
        addTextItemRect(new int[]{
            0, this.lineGap, _titleWidth, _boundsY
        }, 104, _titleWidth >> 1, 0, 33);
        this.titleText = (LocalizedStrings.get("T100") + " " + Integer.toString(level));
        // The cost is looked up for level - 1, the level before the one shown.
        this.subtitleText = (LocalizedStrings.get("T101") + " " + Integer.toString(UpgradeScreen.getCost(index, level - 1)));
        // Splits the leftover vertical space evenly above and below the content and gap.
        this.contentTop = (this.width - _contentHeight - this.lineGap >> 1);
    }

    @Override
    protected int measureTextHeight()
    {
        int _total = 0;
        // Rows must match onHide: heading plus a quarter line, wrapped description lines, half a
        // line, then two full lines.
        _total += GameSession.stages[4].getHeight() + (GameSession.stages[4].getHeight() >> 2);
        int _h = LayoutConfig.getTableValue(66);
        int _width = this.height - this.padding;
        // The table value picks the stages font for the description; lines are counted at the
        // panel width minus padding.
        _total += TileMapRenderer.countWrappedLines(LocalizedStrings.get("T" + this.textId), _h, this.padding2, 0, 0, _width, 0) * GameSession.stages[_h].getHeight();
        _total += GameSession.stages[4].getHeight() >> 1;

        _total += GameSession.stages[4].getHeight();
        _total += GameSession.stages[4].getHeight();

        return _total;
    }

    @Override
    public void onHide()
    {
        // Draws the text block centred on the panel's horizontal middle, starting at contentTop.
        int _x = this.height >> 1;

        int _y = this.contentTop;

        GameSession.stages[4].drawText(LocalizedStrings.get("T257"), _x, _y, 1);
        _y += GameSession.stages[4].getHeight() + (GameSession.stages[4].getHeight() >> 2);
        
        int _h = LayoutConfig.getTableValue(66);
        int _width = this.height - this.padding;
        // The wrapped height is worked out before drawing so _y advances by the same amount
        // measureTextHeight counted.
        int _o = GameSession.stages[_h].getHeight() * TileMapRenderer.countWrappedLines(LocalizedStrings.get("T" + this.textId), _h, this.padding2, 0, 0, _width, 0);
        TileMapRenderer.drawWrappedText(LocalizedStrings.get("T" + this.textId), _h, this.height >> 1, _y, 1, _width, 0);
        _y += _o + (GameSession.stages[4].getHeight() >> 1);
        
        GameSession.stages[4].drawText(this.titleText, _x, _y, 1);
        _y += GameSession.stages[4].getHeight();
        GameSession.stages[4].drawText(this.subtitleText, _x, _y, 1);
    }
}
