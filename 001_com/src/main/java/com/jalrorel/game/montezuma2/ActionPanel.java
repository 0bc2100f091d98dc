package com.jalrorel.game.montezuma2;

public class ActionPanel extends TiledPanel
{
    @Override
    public void onCoordinate(int x, int y)
    {
        // The grandparent must be a TabbedScreen. It is resized to the stack's height, made the
        // active panel again, re-entered and taken out of news mode.
        TabbedScreen screen = (TabbedScreen) this.parent.parent;
        PanelStack stack = screen.container;

        screen.setSize(screen.getWidth(), stack.getHeight());
        stack.setActivePanel(screen);
        screen.onEnter();
        screen.setShowingNews(false);
    }

    public ActionPanel(int width, int height, GameImage leftImage, GameImage middleImage, GameImage rightImage, TextLayout textLayout)
    {
        super(width, height, leftImage, middleImage, rightImage, textLayout);
    }
}
