/*
 * Draws a horizontal strip from a left cap, repeated middle tiles and a right cap, with optional
 * text on top; click messages reach subclasses through onCoordinate.
 */
package com.jalrorel.game.montezuma2;

public abstract class TiledPanel extends SceneNode implements CoordinateListener, Expandable
{
    protected GameImage leftImage;
    protected GameImage middleImage;
    protected GameImage rightImage;
    protected TextLayout textLayout;

    public TiledPanel(int width, int height, GameImage leftImage, GameImage middleImage, GameImage rightImage, TextLayout textLayout)
    {
        super(width, height, "");
        this.leftImage = leftImage;
        this.middleImage = middleImage;
        this.rightImage = rightImage;
        this.textLayout = textLayout;
        // ClickHandler passes type-2 messages under this key to this panel's onCoordinate.
        enterListeners.put("CLICK", new ClickHandler(this));
    }
    
    @Override
    public void paint(AbstractGraphics g)
    {
        this.leftImage.draw(g, 0, 0, 0);
        
        // Middle tiles start after the left cap, and the right cap drawn last covers any overrun;
        // width 100, caps 10 and middle 30 put tiles at 10, 40 and 70, then the cap at 90.
        for (int x = this.leftImage.getWidth(); x < getWidth() - this.rightImage.getWidth();
                x += this.middleImage.getWidth())
        {
            this.middleImage.draw(g, x, 0, 0);
        }
        
        this.rightImage.draw(g, getWidth() - this.rightImage.getWidth(), 0, 0);
        
        if (textLayout != null)
        {
            this.textLayout.paint(g);
        }
    }
}
