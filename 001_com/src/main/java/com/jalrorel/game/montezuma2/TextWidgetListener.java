/*
 * Listener bound to one TextWidget. For non-empty text with wrapping on, it wraps the owner's text
 * to the sender's width minus both paddings and 4, as TextWidget does for its own width.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

class TextWidgetListener implements MessageListener {
	final TextWidget owner;

	TextWidgetListener(TextWidget owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(Widget sender, Hashtable params) {
		if (owner.text != null) {
			if (owner.text.length() != 0) {
				int paintWidth = sender.getWidth();
				String textToWrap = owner.text;

				if (owner.wrapText) {
					TextUtils2
							.wrapText(owner.text, paintWidth - owner.paddingLeft
									- owner.paddingRight - 4, owner.font);
				}
			}
		}
	}
}
