/*
 * A framed button that, on click, casts its parent to NewsPage and calls isFocusable on it,
 * discarding the result; a parent of any other type makes the cast throw ClassCastException.
 */
package com.jalrorel.ui.page;

import com.jalrorel.ui.screen.FramedScreen;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.TextCanvas;
import com.jalrorel.graphics.UiElement;

public class CloseButton extends FramedScreen
{
	@Override
	public void onClick(int x, int y)
	{
		NewsPage namObj = (NewsPage)parent;
		namObj.isFocusable();
	}

	public CloseButton(UiElement parent, int width, int height, GImage topCap, GImage middleTile, GImage bottomCap, TextCanvas overlay)
	{
		super(width, height, topCap, middleTile, bottomCap, overlay);
		this.parent = parent;
	}
}
