/*
 * Back button of the headline view. On click it takes the NewsPage two parents up, resizes it to
 * the host's view height, makes it the root window, re-initialises it and turns news mode off.
 */
package com.jalrorel.ui.page;

import com.jalrorel.ui.screen.FramedScreen;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.TextCanvas;
import com.jalrorel.game.engine.screen.graphics.window.WindowHost;

public class ReturnButton extends FramedScreen
{
	@Override
	public void onClick(int x, int y)
	{
		NewsPage currentPage = (NewsPage)parent.parent;
		WindowHost host = currentPage.host;
		currentPage.setSize(currentPage.getWidth(), host.getViewHeight());
		host.setRootWindow(currentPage);
		currentPage.onInit();
		currentPage.setNewsMode(false);
	}

	public ReturnButton(int width, int height, GImage topCap, GImage middleTile, GImage bottomCap, TextCanvas overlay)
	{
		super(width, height, topCap, middleTile, bottomCap, overlay);
	}
}
