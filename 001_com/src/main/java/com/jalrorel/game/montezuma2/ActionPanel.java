package com.jalrorel.game.montezuma2;

public class ActionPanel extends TiledPanel
{
    @Override
    public void onCoordinate(int x, int y)
    {
        // The grandparent must be a TabbedScreen. It is resized to the stack's height, pushed onto
        // the stack, relaid out and deactivated.
        TabbedScreen screen = (TabbedScreen) this.parent.parent;
        PanelStack stack = screen.panelStack;

        screen.setSize(screen.getWidth(), stack.getHeight());
        stack.add(screen);
        screen.relayout();
        screen.setActive(false);
    }

    public ActionPanel(int width, int height, GameImage leftImage, GameImage middleImage, GameImage rightImage, TextLayout textLayout)
    {
        super(width, height, leftImage, middleImage, rightImage, textLayout);
    }
}
