/*
 * Screen that shows a message in an Android TextView with a style of 0, 1 or 2. The constructor
 * passes s to the inherited setText and stores a Command built from
 * TextFont.decodeModifiedUtf(TextInputView.salt, true) in the inherited cache field. It then puts
 * the message into the TextView and makes the TextView the content.
 */
package com.jalrorel.game.montezuma2;

import android.widget.TextView;

/**
 * Класс TextScreen.
 *
 */
public class TextScreen extends Widget2 {

	public static Object sentinel = TextScreen.keyBytes;

	public static final byte[] keyBytes = {
		35, 17, -14, -31, 35, 17, -12, 68, 35, 25, 
		-15, -1, 42, -19
	};

	protected TextView textView;

	protected int style;

	protected TextFont skin;

	public TextScreen(String s, String s1, int i) {
		textView = new TextView(AppCtrl.activity);
		style = 0;
		skin = TextFont.getDefaultFont();
		// Any other style throws before the text, command or content are set.
		if (i != 0 && i != 1 && i != 2) {
			throw new IllegalArgumentException();
		} else {
			style = i;
			setText(s);
			cache = new Command(TextFont.decodeModifiedUtf(TextInputView.salt, true), 4, 0);
			setMessage(s1);
			setContent(textView);

			return;
		}
	}

	/**
	 * Uses style 0.
	 */
	public TextScreen(String s, String s1) {
		this(s, s1, 0);
	}

	public void setMessage(String s) {
		textView.setText(s);
	}
}
