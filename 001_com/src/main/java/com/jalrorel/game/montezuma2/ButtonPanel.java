package com.jalrorel.game.montezuma2;

public class ButtonPanel extends TiledPanel
{
    /**
     * parent must be a TabbedScreen. Any tap calls its onRefresh.
     */
    @Override
    public void onCoordinate(int px, int py)
    {
        ((TabbedScreen) parent).onRefresh();
    }

    public ButtonPanel(Widget parent, int w, int h, GameImage back, GameImage bpress, GameImage bover, TextLayout label)
    {
		super(w, h, back, bpress, bover, label);
        this.parent = parent;
    }
}
