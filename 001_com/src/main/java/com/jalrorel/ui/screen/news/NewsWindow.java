/*
 * A small window showing a background sprite with an unread-news counter in its lower-right
 * corner. paint(Graphics, int) refreshes the count every 30 seconds and draws at the window
 * position. paint(Graphics) also refreshes the count early in each 1.25 s cycle and blinks the
 * counter, showing it only while the engine reports unread news. A click, when any news exists,
 * hides this window and makes ID_WINDOW_NEWS the root.
 */
package com.jalrorel.ui.screen.news;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.game.engine.FrameClock;
import com.jalrorel.ui.screen.AnimatedImage;
import com.jalrorel.ui.screen.FontPaths;
import com.jalrorel.ui.page.NewsPage;
import com.jalrorel.graphics.EventHandler;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.Scrollable;
import com.jalrorel.graphics.TextCanvas;
import com.jalrorel.game.engine.screen.graphics.text.TextRendererCache;
import com.jalrorel.game.engine.screen.graphics.window.BaseWindow;
import com.jalrorel.game.engine.screen.graphics.window.WindowHost;

import javax.microedition.lcdui.Graphics;

public class NewsWindow extends BaseWindow implements Scrollable, EventHandler
{
	protected boolean dirty = false;
	protected boolean visible = true;

	protected AnimatedImage background;
	protected GImage closeButton;
	protected TextCanvas newsText;

	private int lastRefreshTime = 0;

	private int offsetX;
	private int offsetY;

	@Override
	public void onClick(int x, int y)
	{
		// click over the news window leads to the news screen
		AppLoader.instance.log("EVENT_OPEN_NEWS triggered");

		if (AppLoader.engine.getNewsCount() > 0)
		{
			hide();

			// activate NewsPage window
			NewsPage screen = (NewsPage)host.findWindow("ID_WINDOW_NEWS");
			screen.show(false);
			host.setRootWindow(screen);
		}
	}

	public NewsWindow(String id, WindowHost host)
	{
		state.id = id;
		this.host = host;

		background = AnimatedImage.create(26, 0);
		// The counter offsets below depend on the size taken from the background, so setSize must
		// come first; setNewsId reads closeButton's size, so closeButton must be created before
		// it.
		setSize(background.getWidth(), background.getHeight());
		closeButton = AnimatedImage.create(27, 0);
		setNewsId(0);
		events.addListener("CLICK", new NewsClickHandler(this));

		offsetX = width - closeButton.getWidth();
		offsetY = height - closeButton.getHeight();
	}

	@Override
	public void layout(int width, int height)
	{
	}

	@Override
	public void paint(Graphics g)
	{
		// refresh the counter during the first 100 ms of every 1.25 s cycle
		int t0 = FrameClock.getTimestamp() % 1250;

		if (t0 < 100)
			setNewsId(AppLoader.engine.getUnreadCount());

		background.draw(g, 0, 0, 0);
		// the counter blinks: hidden during the first 0.5 s of the cycle
		if (t0 > 500)
		{
			// do we have news?
			if (AppLoader.engine.getUnreadCount() != 0)
			{
				closeButton.draw(g, offsetX, offsetY, 0);
				newsText.setPosition(offsetX, offsetY);
				newsText.paint(g);
			}
		}
	}

	@Override
	public void paint(Graphics g, int margin)
	{
		// refresh the counter every 30 seconds
		if (FrameClock.elapsedSince(lastRefreshTime) >= 30 * 1000)
		{
			lastRefreshTime = FrameClock.getTimestamp();
			setNewsId(AppLoader.engine.getUnreadCount());
		}

		g.translate(state.x, state.y);
		paint(g);
		g.translate(-state.x, -state.y);
	}

	/**
	 * Rebuilds the counter text, sized to the closeButton frame, on every call even when the value
	 * is unchanged; dirty records whether the value is nonzero.
	 */
	public void setNewsId(int newsId)
	{
		dirty = (newsId != 0);

		newsText = new TextCanvas(String.valueOf(newsId),
				TextRendererCache.getRenderer(FontPaths.getInstance().getLogoCounterFontPath()),
				0, 0, closeButton.getWidth(), closeButton.getHeight(), 96);
	}
}
