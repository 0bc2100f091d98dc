/*
 * Draws one collapsible news row: a coloured strip with a logo and a title that, when tapped,
 * animates open to show the item's description and, if the item has a download action, an animated
 * link icon in its lower right corner. While the row is open, a tap on that corner opens the link;
 * any other tap toggles expansion through updateRenderer, marks an unread item read on the network
 * side, and refreshes the unread count on the logo window. paint drives both animations from the
 * timestamp that updateRenderer stores, growing the height and blending the background from the
 * unread colour to the read colour. expand loads the icons and hide drops them.
 */
package com.jalrorel.game.montezuma2;

public class NewsEntryWidget extends Widget implements CoordinateListener, Expandable
{
	protected NewsItem news;

	protected GameImage logoImage;
	protected TextLayout titleRead;
	protected TextLayout titleUnread;
	protected TextLayout bodyLabel;
	protected TextLayout hintLabel;
	protected GameImage arrowIcon;
	protected AnimatedImage linkIcon;

	protected boolean expanded;

	/**
	 * Set only on the first tap of an unread item; while it is true, paint blends the background
	 * from unreadColor to readColor.
	 */
	protected boolean animating = false;
	protected int toggleTime = 0;
	/**
	 * Both progress values run from 0 to 750, taken from GameClock's elapsed time since
	 * toggleTime; 750 means the animation has finished.
	 */
	protected int expandProgress = 0;
	protected int blendProgress = 0;

	protected static int readColor = Config.getInstance().getReadColor();
	protected static int unreadColor = Config.getInstance().getUnreadColor();


	public NewsEntryWidget (Widget parent, String title, NewsItem news)
	{
		// Placeholder size. The setSize call below sets the real size and builds the text layouts,
		// which needs news to be assigned already.
		super(1, 1);

		this.parent = parent;
		this.news = news;

		// Both animations start finished, so the row paints collapsed at its minimum height.
		expandProgress = 750;
		blendProgress = 750;

		// parent's width and min height
		setSize(parent.getWidth(), GameThread.frameRate);
	}

	/**
	 * The link area is the lower right of the row, from two thirds of the width and half the
	 * height. It reacts only while the row is expanded and downloadAction is non-empty; a tap
	 * anywhere else toggles expansion.
	 */
	@Override
	public void onCoordinate(int px, int py)
	{
		// link clicked
		if (expanded && px >= getWidth() * 2 / 3 && py >= getHeight() / 2
				&& news.downloadAction != null && news.downloadAction.length() > 0)
		{
			// open the download link
			try
			{
				GameThread.app.openUrl(news.downloadAction);
			}
			catch (Exception e)
			{
				GameThread.instance.log("UrlButton::onClick: cannot connect to " + news.downloadAction);
			}
		}
		else
		{
			// Toggling restarts both animations. Afterwards the logo window's unread count is
			// refreshed, so parent must be a TabbedScreen whose container holds a NewsWindow under
			// ID_WINDOW_LOGO.
			updateRenderer();

			// The read flag and the network mark change only once; later taps only toggle
			// expansion.
			if (!news.read)
			{
				animating = true;
				news.read = true;

				GameThread.network.markRead(news.guid);
			}

			((NewsWindow)((TabbedScreen)parent).container.findPanel("ID_WINDOW_LOGO")).updateNewsLabel(GameThread.network.countUnread());
		}
	}

	/**
	 * Blends the low three bytes linearly: k = 0 gives color1 and k = 1 gives color2, and alpha is
	 * forced opaque. For example, a channel of 0x00 blended with 0xff at k = 0.5 gives 127,
	 * because the cast truncates 127.5.
	 */
	protected int blendColor(int color1, int color2, float k)
	{
		int red = (int) (((color1 & 0x000000ff) * (1.0 - k) + (color2 & 0x000000ff) * k));
		int green = (int) (((color1 & 0x0000ff00) >> 8) * (1.0 - k) + ((color2 & 0x0000ff00) >> 8) * k);
		int blue = (int) (((color1 & 0x00ff0000) >> 16) * (1.0 - k) + ((color2 & 0x00ff0000) >> 16) * k);

		return ((blue & 0xff) << 16) | ((green & 0xff) << 8) | (red & 0xff) | 0xff000000;
	}

	@Override
	public void paint(AbstractGraphics g)
	{
		int leftPadding = GameThread.frameRate - 6;
		int rightPadding = 10;

		int iconWidth = linkIcon == null ? 0 : linkIcon.getWidth();
		int iconHeight = linkIcon == null ? 0 : linkIcon.getHeight();

		int linkX = getWidth() - iconWidth - rightPadding;
		int linkY = leftPadding + bodyLabel.getTextHeight() + 4;

		// Extra height the row gains when fully open: the body text, a 4 pixel gap, and the link
		// icon.
		int needHeight = bodyLabel.getTextHeight() + 4 + iconHeight;

		// Height moves from frameRate (the collapsed height) to frameRate plus needHeight, or back
		// again. For example, needHeight 100 at progress 375 gives frameRate + 50.
		if (expandProgress < 750)
		{
			expandProgress = Math.min(GameClock.getElapsedSince(toggleTime), 750);

			if (expanded)
			{
				height = GameThread.frameRate + needHeight * expandProgress / 750;
			}
			else
			{
				height = GameThread.frameRate + needHeight * (750 - expandProgress) / 750;
			}
		}

		// True only once opening has finished; used below to decide whether the body is drawn.
		boolean expandComplete = expanded && expandProgress == 750;

		int srcColor = animating ? unreadColor : readColor;
		int dstColor = readColor;
		int color0;

		// The blend shares toggleTime with the height animation, so both finish together. Once the
		// blend is done, animating is cleared and the colour follows the read flag.
		if (blendProgress < 750 && animating)
		{
			blendProgress = Math.min(GameClock.getElapsedSince(toggleTime), 750);
			float alpha = blendProgress / 750.0f;
			color0 = blendColor(srcColor, dstColor, alpha);
		}
		else
		{
			animating = false;
			color0 = news.read ? readColor : unreadColor;
		}

		g.setColor(color0);

		g.fillRect(0, 0, getWidth(), getHeight());

		if (logoImage != null)
		{
			logoImage.draw(g, GameThread.frameRate / 2, GameThread.frameRate / 2, 3);
		}

		if (titleUnread != null && !news.read)
		{
			titleUnread.paint(g);
		}
		else if (titleRead != null)
		{
			titleRead.paint(g);
		}

		g.setColor(0xffd7d7d7);
		g.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2);
		g.setColor(0xffc7c7c7);
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);

		// draw body and download link
		if (expandProgress >= 750 && !expandComplete ) return;

		// Reached while opening, while closing, or when fully open; a fully closed row has already
		// returned above. The clip is saved, narrowed to the row so body text cannot spill past
		// the animated height, and restored at the end.
		int x = g.getClipX();
		int y = g.getClipY();
		int w = g.getClipWidth();
		int h = g.getClipHeight();
		g.setClip(0, 0, getWidth(), getHeight());
		g.translate(16, leftPadding);
		bodyLabel.paint(g);
		g.translate(-16, -leftPadding);
		g.translate(linkX, linkY);
		// The frame index is the timestamp divided by 80, so the icon keeps animating as time
		// passes.
		if (linkIcon != null) linkIcon.drawFrame(g, 0, 0, 20, GameClock.getTimestamp() / 80);
		g.translate(-linkX, -linkY);
		g.setClip(x, y, w, h);
	}

	public void updateRenderer()
	{
		// Flips expanded and restarts both animations from the current timestamp; paint reads
		// toggleTime to compute progress.
		expanded = !expanded;
		expandProgress = 0;
		blendProgress = 0;
		toggleTime = GameClock.getTimestamp();
	}

    public void resetScroll()
    {
		// The link icon exists only when there is a download action, and paint treats a null icon
		// as zero size.
		if (news.downloadAction != null && !news.downloadAction.equals(""))
		{
			linkIcon = AnimatedImage.create(25, 0);
		}

		arrowIcon = AnimatedImage.create(22, 0);
		logoImage = DownloadableImage.create(news.imageUrl, news.imageCache, 32, 35);
	}

    /**
     * paint checks linkIcon and logoImage for null, so the row still draws after this.
     */
    public void releaseIcons()
    {
		linkIcon = null;
		arrowIcon = null;
		logoImage = null;
	}

	@Override
	public void setSize(int w, int h)
	{
		// Each call rebuilds the title, body and hint layouts for the new width. The unread title
		// uses the bold headline font.
		width = w;
		height = h;

		TextRenderer titleRenderer2 = TextRendererFactory.getRenderer(Config.getInstance().getHeadlineBoldFontPath());
		TextRenderer titleRenderer = TextRendererFactory.getRenderer(Config.getInstance().getHeadlineFontPath());
		TextRenderer textRenderer = TextRendererFactory.getRenderer(Config.getInstance().getMainFontPath());

		titleRead = new TextLayout(news.title, titleRenderer, GameThread.frameRate, 23, getWidth() - GameThread.frameRate - 5, 17, 2);
		titleUnread = new TextLayout(news.title, titleRenderer2, GameThread.frameRate, 23, getWidth() - GameThread.frameRate - 5, 17, 2);

		// The value measureWidth returns for the description at width minus 32 becomes the body
		// layout's height. It also feeds needHeight in paint.
		int textHeight = TextLayout.measureWidth(news.description, textRenderer, getWidth() - 32);
		bodyLabel = new TextLayout(news.description, textRenderer, 0, 0, getWidth() - 32, textHeight, 2);

		String hint = GameThread.instance.args[1];

		hintLabel = new TextLayout(hint, textRenderer, 0, 0, getWidth(), 16, 66);
	}

	public void expand(boolean flag)
	{
		// Makes the root visible and loads the icons; hide reverses both.
		root.visible = true;
		resetScroll();
	}

	@Override
	public void hide()
	{
		root.visible = false;
		releaseIcons();
	}
};
