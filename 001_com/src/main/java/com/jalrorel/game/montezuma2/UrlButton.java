package com.jalrorel.game.montezuma2;

public class UrlButton extends BaseSprite {
    protected String url;

    public UrlButton(int x, int y, GameImage normal, GameImage pressed, GameImage disabled,
                     TextLayout tl, GameImage icon, int w, int h, String url) {

        super(x, y, normal, pressed, disabled, tl, icon, w, h);
        this.url = url;
    }

    /**
     * Any tap opens the URL. A failure is only logged and is never passed on.
     */
    @Override
    public void onCoordinate(int cx, int cy) {
        try {
            GameThread.app.openUrl(url);
        } catch(Exception e) {
            GameThread.instance.log("UrlButton::onClick: cannot connect to "+ url);
        }
    }
}
