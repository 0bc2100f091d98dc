/*
 * A panel that also draws one image at a stored position. paint layers the panel, then the image,
 * then the panel's text layout again, so the text ends up above the image.
 */
package com.jalrorel.game.montezuma2;

abstract public class BaseSprite extends TiledPanel implements CoordinateListener, Expandable {

    protected GameImage image;
    protected int posX;
    protected int posY;

    @Override
    public void paint(AbstractGraphics g) {
        // The panel draws first, then the image, then the text again on top.
        super.paint(g);
        image.draw(g, posX, posY, 0);
        if(textLayout!=null){
            textLayout.paint(g);
        }
    }

    /**
     * Passes the six panel arguments on to TiledPanel and keeps the image and its drawing position
     * for paint.
     */
    public BaseSprite(int l, int t, GameImage bkg, GameImage normalImg, GameImage pressImg,
                      TextLayout layout, GameImage img, int x, int y) {
        super(l, t, bkg, normalImg, pressImg, layout);
        image = img;
        posX = x;
        posY = y;
    }
}
