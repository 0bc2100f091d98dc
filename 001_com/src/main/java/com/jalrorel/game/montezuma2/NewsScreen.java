/*
 * Shows the detail page of one news item: a title, an optional downloaded banner, the description,
 * up to two link buttons, screenshots that cycle in place, and a back button. setSize builds the
 * layouts, images and buttons for a width and computes a first contentHeight. paint lays
 * everything out again on every frame: it moves the buttons to follow the current banner and
 * screenshot sizes, and resizes this widget and its parent to the height measured before. news
 * must be assigned before setSize is called.
 */
package com.jalrorel.game.montezuma2;

import java.util.Calendar;

public class NewsScreen extends Widget implements Expandable
{
	protected int backgroundColor;
	protected GameImage tile;

	protected NewsItem news;

	protected TextLayout titleLabel;
	protected GameImage bannerImage;
	protected TextLayout descriptionLabel;

	protected GameImage [] screenshots;

	protected UrlButton buyButton;
	protected UrlButton demoButton;
	protected ActionPanel backButton;

	/**
	 * Start of the current screenshot cycle, in milliseconds. It is zero until the first paint
	 * wraps it.
	 */
	protected long lastFrameTime;

	protected int imageY, textY, textBottom;
	protected int screenshotsY, backButtonY;
	protected int demoButtonY;

	/**
	 * Height from the top down to just below the back button. paint applies the value from the
	 * previous frame before computing a new one.
	 */
	protected int contentHeight;

	@Override
	public void paint(AbstractGraphics g)
	{
		// Uses the height computed at the end of the previous paint, or by setSize on the first
		// frame.
		parent.setSize(parent.getWidth(), contentHeight);
		setSize(getWidth(), contentHeight);

		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());

		for (int y = 0; y < getHeight(); y += tile.getHeight())
		{
			tile.draw(g, 0, y, 0);
		}

		titleLabel.paint(g);

		if (bannerImage != null)
		{
			int sx = Math.max(0, (getWidth() - bannerImage.getWidth()) / 2);
			bannerImage.draw(g, sx, imageY, 0);
		}

		// Recomputed from the banner's current height on every frame.
		textY = imageY + (bannerImage != null ? bannerImage.getHeight() : 0) + 4;
		descriptionLabel.setOrigin(14, textY);
		descriptionLabel.paint(g);

		textBottom = textY + descriptionLabel.getTextHeight() + 20;

		// When the width exceeds 432 pixels, both buttons share one row centred on a 432 pixel
		// span, with the demo button 216 pixels right of the buy button when both exist. Otherwise
		// the buttons stack at x 15, and the demo button sits 54 pixels lower when a buy button
		// exists.
		int x1 = 15;
		int x2 = 15;

		// two buttons on one line, otherwise, one button per line
		if (getWidth() > 432)
		{
			x1 = (getWidth() - 432) / 2;
			x2 = (buyButton != null) ? x1 + 200 + 16 : x1;
			demoButtonY = textBottom;
		}
		else
		{
			if (buyButton != null) demoButtonY = textBottom + 38 + 16;
			else demoButtonY = textBottom;
		}

		// A button is repositioned only if setSize added it, by removing it and re-adding it under
		// the same name.
		if (getChild("BTN_BUY") != null)
		{
			removeChild("BTN_BUY");
			addChild("BTN_BUY", buyButton, x1, textBottom);
		}

		if (getChild("BTN_DEMO") != null)
		{
			removeChild("BTN_DEMO");
			addChild("BTN_DEMO", demoButton, x2, demoButtonY);
		}

		// Screenshots start 46 pixels below the demo button's row.
		screenshotsY = demoButtonY + 34 + 12;

		if (screenshots != null)
		{
			// The back button goes below the tallest screenshot, so it stays in place while the
			// images cycle.
			int maxh = screenshots[0].getHeight();
			for (int i = 1; i < screenshots.length; ++i)
			{
				maxh = Math.max(maxh, screenshots[i].getHeight());
			}

			backButtonY = screenshotsY + maxh + 8;

			// show each screenshot for one second in turn
			long newFrameTime = Calendar.getInstance().getTime().getTime();
	        // Each screenshot shows for 1000 ms. When the time since lastFrameTime reaches a full
	        // cycle, the cycle restarts from now and keeps the remainder. With 3 screenshots, a
	        // delta of 4500 becomes 1500, which shows index 1.
	        long delta = newFrameTime - lastFrameTime;
	        if (delta >= screenshots.length * 1000)
	        {
	        	lastFrameTime = newFrameTime;
	        	delta %= screenshots.length * 1000;
	        }

			int i = (int)(delta / 1000);

			int sx = Math.max(0, (getWidth() - screenshots[i].getWidth()) / 2);
			screenshots[i].draw(g, sx, screenshotsY, 0);
		}
		else
		{
			backButtonY = screenshotsY + 8;
		}

		removeChild("BACK");
		addChild("BACK", backButton, 16, backButtonY);

		// 44 pixels below the back button's top; this value becomes the height on the next paint.
		contentHeight = backButtonY + 38 + 4 + 2;
	}

    @Override
    public void setSize(int w, int h)
    {
		width  = w;
		height = h;

		TextRenderer captionRenderer = TextRendererFactory.getRenderer("YCHeadlineRed/1");
		TextRendererFactory.getRenderer("YCDate/1");
		TextRenderer descriptionRenderer = TextRendererFactory.getRenderer("YCMain/1");
		TextRenderer buttonRenderer = TextRendererFactory.getRenderer("Droid_Sans_w/Droid Sans_w");

		// The caption is the game name when present, otherwise the title. Its measured size sets
		// the title layout's height and the banner's y.
		int titleHeight = TextLayout.measureWidth(news.gameName != null ? news.gameName : news.title, captionRenderer, getWidth());
		titleLabel = new TextLayout(news.gameName != null ? news.gameName : news.title, captionRenderer, 16, 10, getWidth(), titleHeight + 10, 2);

		if (news.bannerUrl != null && !news.bannerUrl.equals(""))
		{
			bannerImage = DownloadableImage.create(news.bannerUrl, news.bannerCache, 128, 40);
			imageY = 10 + titleHeight + 8;
		}
		else
		{
			imageY = 10 + titleHeight + 8;
		}

		// These are first estimates; paint recomputes textY and textBottom on every frame.
		textY = imageY + (bannerImage != null ? bannerImage.getHeight() : 0) + 4;

		int textHeight = TextLayout.measureWidth(news.description, descriptionRenderer, getWidth() - 16) + 16;
		descriptionLabel = new TextLayout(news.description, descriptionRenderer, 14, textY, getWidth() - 16, textHeight, 2);

		textBottom = textY + textHeight + 20;

		buyButton = null;
		// The buy button uses the download text and action, and the demo button uses the more text
		// and action. Each is created only when its text is non-empty.
		if (news.downloadText != null && !news.downloadText.equals(""))
		{
			buyButton = new UrlButton(
					202, 34,
					AnimatedImage.create(12, 0),
					AnimatedImage.create(13, 0),
					AnimatedImage.create(14, 0),
					new TextLayout(news.downloadText, buttonRenderer, 26, 7, 154, 30, 32),
					AnimatedImage.create(17, 0),
					8, -15,
					news.downloadAction);
		}

		demoButton = null;
		if (news.moreText != null && !news.moreText.equals(""))
		{
			demoButton = new UrlButton(
					202, 34,
					AnimatedImage.create(12, 0),
					AnimatedImage.create(13, 0),
					AnimatedImage.create(14, 0),
					new TextLayout(news.moreText, buttonRenderer, 16, 2, 154, 30, 96),
					AnimatedImage.create(19, 0),
					0, -17,
					news.moreAction);
		}

		// btnh is the vertical room for buttons above the screenshots: one 38 pixel row when the
		// width exceeds 416, otherwise 88 for two stacked rows.
		int btnh = 38;
		int x1 = 15;
		int x2 = 15;

		// two buttons on one line, otherwise, one button per line
		if (getWidth() > 416)
		{
			x1 = (getWidth() - 416) / 2;

			if (buyButton != null) addChild("BTN_BUY", buyButton, x1, textBottom);
			demoButtonY = textBottom;
			x2 = x1 + 200 + 16;
			if (demoButton != null) addChild("BTN_DEMO", demoButton, x2, textBottom);
		}
		else
		{
			demoButtonY = textBottom;
			if (buyButton != null)
			{
				addChild("BTN_BUY", buyButton, 15, textBottom);
				demoButtonY = textBottom + btnh + 16;
			}

			if (demoButton != null)
			{
				addChild("BTN_DEMO", demoButton, 15, demoButtonY);
			}

			btnh = 88;
		}

		if (news.screenshotsUrl != null && !news.screenshotsUrl.equals(""))
		{
			// '#' in the url and cache name is replaced by the screenshot number
			screenshots = new DownloadableImage[news.screenshotCount];
			for (int i = 0; i < news.screenshotCount; ++i)
			{
				// Numbers are 1-based, so a url ending in shot#.png with count 3 gives shot1.png,
				// shot2.png and shot3.png.
				String c = String.valueOf(i + 1);
				String url = news.screenshotsUrl.replace("#", c);
				String cache = news.screenshotsCache.replace("#", c);
				screenshots[i] = DownloadableImage.create(url, cache, 32, 32);
			}

			screenshotsY = textBottom + btnh + 12;
			backButtonY = screenshotsY + screenshots[0].getHeight() + 8;
		}
		else
		{
			// screenshotsY is not assigned on this path, so it keeps its previous value, which is
			// zero on the first call.
			backButtonY = screenshotsY + 8;
		}

		backButton = new ActionPanel(
						80, 40,
						AnimatedImage.create(12, 0),
						AnimatedImage.create(13, 0),
						AnimatedImage.create(14, 0),
						new TextLayout("Назад", buttonRenderer, 4, 2, 56, 30, 96));

		// paint removes BACK and re-adds it on every frame at its new y.
		addChild("BACK", backButton, 16, backButtonY);

		contentHeight = backButtonY + 38 + 4 + 2;
    }

    protected NewsScreen()
    {
    	super(0, 0);
    }
}
