/*
 * Abstract framed strip that also draws an icon at the offset given to the constructor. paint runs
 * the frame drawing, which already includes the overlay text, then draws the icon, then paints the
 * overlay again so the text ends up above the icon.
 */
package com.jalrorel.ui.page;

import com.jalrorel.ui.screen.FramedScreen;
import com.jalrorel.graphics.EventHandler;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.Scrollable;
import com.jalrorel.graphics.TextCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class IconFrame extends FramedScreen implements Scrollable, EventHandler
{
	protected GImage icon;

	protected int iconX;
	protected int iconY;

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		icon.draw(g, iconX, iconY, 0);

		if (overlay != null)
			overlay.paint(g);
	}

	public IconFrame(int width, int height, GImage topCap, GImage middleTile, GImage bottomCap, TextCanvas overlay, GImage icon, int iconX, int iconY)
	{
		super(width, height, topCap, middleTile, bottomCap, overlay);
		this.icon = icon;
		this.iconX = iconX;
		this.iconY = iconY;
	}
}
