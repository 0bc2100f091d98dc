/*
 * Base for horizontal button strips drawn from topCap on the left, a repeated middleTile,
 * bottomCap on the right and an optional text overlay. The constructor registers a ClickHandler,
 * so a subclass only has to override onClick to react to clicks.
 */
package com.jalrorel.ui.screen;

import com.jalrorel.graphics.EventHandler;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.Scrollable;
import com.jalrorel.graphics.StyledLabel;
import com.jalrorel.graphics.TextCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class FramedScreen extends StyledLabel implements Scrollable, EventHandler
{
	protected GImage topCap;
	protected GImage middleTile;
	protected GImage bottomCap;
	protected TextCanvas overlay;

	/**
	 * Draws both caps, fills the gap between them with the middle tile, then the overlay.
	 */
	@Override
	public void paint(Graphics g)
	{
		topCap.draw(g, 0, 0, 0);

		// Example: width 80, caps 12 wide, tile 10 wide. Tiles go at x 12, 22, … 62, and the last
		// one reaches 72; bottomCap, drawn afterwards at 68, covers the overshoot.
		for (int i = topCap.getWidth(); i < getWidth() - bottomCap.getWidth(); i += middleTile.getWidth())
		{
			middleTile.draw(g, i, 0, 0);
		}

		bottomCap.draw(g, getWidth() - bottomCap.getWidth(), 0, 0);

		if (overlay != null)
			overlay.paint(g);
	}

	public FramedScreen(int width, int height, GImage topCap, GImage middleTile, GImage bottomCap, TextCanvas overlay)
	{
		super(width, height, "");
		this.topCap = topCap;
		this.middleTile = middleTile;
		this.bottomCap = bottomCap;
		this.overlay = overlay;
		events.addListener("CLICK", new ClickHandler(this));
	}
}
