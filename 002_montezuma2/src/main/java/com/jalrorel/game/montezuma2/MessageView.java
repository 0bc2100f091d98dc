/*
 * Shows a titled message: the constructor creates a TextView, initialises Resources, sets the
 * title, loads the body font, sets the text, applies the layout, then installs the view as
 * content.
 */
package com.jalrorel.game.montezuma2;

import android.widget.TextView;

public final class MessageView extends ViewBase {
	// read before encodedData is initialised, so this stays null
	public static Object placeholder = MessageView.encodedData;
	public static final byte[] encodedData = {35,17,-14,-31,35,17,-12,68,35,25,-15,-1,42,-19};
	private TextView textView;

	public MessageView(String title, String message)
	{
		this(title, message, 0);
	}

	private MessageView(String title, String message, int reserved)
	{
		super();
		textView = new TextView(AppCtrl.context);
		// Runs before Resources.load below uses it.
		Resources.init();
		setTitle(title);
		bodyFont = new Font(Resources.load(ResourceKeys.messageFont, true), 4, 0);
		textView.setText(message);
		applyLayout();
		setContent(textView);
	}
}
