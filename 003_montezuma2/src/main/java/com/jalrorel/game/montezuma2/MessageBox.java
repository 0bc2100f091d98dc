/*
 * A widget that sets its title, shows the message in a TextView, and takes a command of type 4
 * whose label comes from Font.getText(SignedAppView.marker, true). notifyChanged runs before the
 * view is set as the content.
 */
package com.jalrorel.game.montezuma2;

import android.widget.TextView;

public final class MessageBox
        extends BaseWidget
{

    public static Object instance = MessageBox.scrambledData;
    public static final byte[] scrambledData = {35, 17, -14, -31, 35, 17, -12, 68, 35, 25, -15, -1, 42, -19};
    private TextView messageView = new TextView(AppCtrl.activity);

    public MessageBox(String title, String message)
    {
        this(title, message, 0);
    }

    private MessageBox(String title, String message, int mode)
    {
        Font.getInstance();
        setText(title);
        owner = new Command(Font.getText(SignedAppView.marker, true), 4, 0);
        messageView.setText(message);
        notifyChanged();
        setContent(this.messageView);
    }
}
