/*
 * Lays out and paints the detail view of one NewsEntry, stacked top to bottom: headline, optional
 * banner, description, up to two link buttons, rotating screenshots and a back button. setSize
 * builds every child from resource and registers the buttons under BTN_BUY, BTN_DEMO and BACK.
 * paint then recomputes the vertical offsets from the measured banner and text heights on every
 * frame and re-adds those children at the new positions. The total height ends up in endY, so
 * resource must be set and setSize called before the first paint.
 */
package com.jalrorel.ui.page;

import com.jalrorel.news.item.NewsEntry;
import com.jalrorel.ui.screen.AnimatedImage;
import com.jalrorel.ui.screen.RemoteImage;
import com.jalrorel.graphics.EventHandler;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.TextCanvas;
import com.jalrorel.graphics.UiElement;
import com.jalrorel.game.engine.screen.graphics.text.TextRenderer;
import com.jalrorel.game.engine.screen.graphics.text.TextRendererCache;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public class HeadlineScreen extends UiElement implements EventHandler
{
	protected int bgColor;
	/**
	 * Start of the current screenshot cycle in milliseconds; paint moves it forward once a full
	 * cycle has passed.
	 */
	protected long lastSwitchTime;

	// vertical offsets of the layout rows
	protected int headlineY;
	protected int descY;
	protected int mainY;
	protected int buyY;
	protected int imagesY;
	protected int backY;
	/**
	 * Bottom of the whole layout, written by setSize and by each paint; paint applies the value
	 * left by the previous call to itself and its parent before drawing.
	 */
	protected int endY;

	protected TextCanvas headlineText;
	protected GImage banner;
	protected TextCanvas mainText;
	protected GImage[] slides;

	protected UrlButton2 buyButton;
	protected UrlButton2 demoButton;

	protected ReturnButton backButton;
	protected GImage tileImage;
	protected NewsEntry resource;

	@Override
	public void paint(Graphics g)
	{
		parent.setSize(parent.getWidth(), endY);
		setSize(getWidth(), endY);

		g.a(bgColor);
		g.c(0, 0, getWidth(), getHeight());

		for (int i = 0; i < getHeight(); i += tileImage.getHeight())
			tileImage.draw(g, 0, i, 0);

		headlineText.paint(g);
		int left;

		if (banner != null)
		{
			left = Math.max(0, (getWidth() - banner.getWidth()) / 2);
			banner.draw(g, left, headlineY, 0);
		}

		// Recomputed on every frame because the banner reports its 128 by 40 placeholder size
		// while downloading and its real size once loaded, which shifts everything below it.
		descY = headlineY + (banner != null ? banner.getHeight() : 0) + 4;

		mainText.setPosition(16 - 2, descY);
		mainText.paint(g);
		mainY = descY + mainText.getTextHeight() + 20;

		int x1 = 16 - 1;
		int x2 = 16 - 1;

		// Wide screens place the buttons side by side in a centred 432-pixel band: at width 480
		// the first button sits at x 24 and, when demoButton exists, the second sits at 24 + 216 =
		// 240, both on the row mainY.
		if (getWidth() > 432)
		{
			int alight = (getWidth() - 432) / 2;
			x1 = alight;
			x2 = alight;
			if (demoButton != null)
				x2 += 200 + 16;
			buyY = mainY;
		}
		else
		{
			if (demoButton != null)
				buyY = mainY + 38 + 16;
			else
				buyY = mainY;
		}

		// setSize stores demoButton under BTN_BUY and buyButton under BTN_DEMO, so each key is
		// re-added with the same object; a button that was never registered stays absent.
		if (findChild("BTN_BUY") != null)
		{
			removeChild("BTN_BUY");
			addChild("BTN_BUY", demoButton, x1, mainY);
		}

		if (findChild("BTN_DEMO") != null)
		{
			removeChild("BTN_DEMO");
			addChild("BTN_DEMO", buyButton, x2, buyY);
		}

		int scrnImg = 80;
		imagesY = buyY + 34 + 12;
		if (slides != null)
		{
			scrnImg = slides[0].getHeight();

			for(int i = 1; i < slides.length; i++)
				scrnImg = Math.max(scrnImg, slides[i].getHeight());

			backY = imagesY + scrnImg + 8;

			// show each screenshot for one second
			long now = Calendar.getInstance().getTime().getTime();
			long delta = now - lastSwitchTime;

			// Example with 3 slides: 2500 ms into the cycle shows slide 2; at 3200 ms the cycle
			// restarts from now and delta becomes 200, which shows slide 0. This keeps currImg
			// below slides.length.
			if (delta >= 1000 * slides.length)
			{
				lastSwitchTime = now;
				delta %= 1000 * slides.length;
			}

			int currImg = (int)(delta / 1000);
			left = Math.max(0, (getWidth() - slides[currImg].getWidth()) / 2);
			slides[currImg].draw(g, left, imagesY, 0);
		}
		else
		{
			backY = imagesY + 80 - 72;
		}

		removeChild("BACK");
		addChild("BACK", backButton, 16, backY);
		endY = backY + 40 + 4;
	}

	@Override
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;

		TextRenderer headlineRend = TextRendererCache.getRenderer("YCHeadlineRed/" + 1);
		TextRendererCache.getRenderer("YCDate/" + 1);
		TextRenderer mainRend = TextRendererCache.getRenderer("YCMain/" + 1);
		TextRenderer buttRend = TextRendererCache.getRenderer("Droid_Sans_w/Droid Sans_w");

		String headLine = resource.gameName != null ? resource.gameName : resource.title;
		int headLineHeight = TextCanvas.measureHeight(headLine, headlineRend, getWidth());
		headlineText = new TextCanvas(headLine, headlineRend, 16, 10, getWidth(), 10 + headLineHeight, 2);

		if (resource.bannerUrl != null && !resource.bannerUrl.equals(""))
		{
			banner = RemoteImage.create(resource.bannerUrl, resource.bannerCache, 128, 40);
			headlineY = 10 + headLineHeight + 8;
		}
		else
		{
			headlineY = 10 + headLineHeight + 8;
		}

		descY = headlineY + (banner != null ? banner.getHeight() : 0) + 4;

		// Sixteen extra pixels are reserved below the measured description, and the text box is 16
		// pixels narrower than the view.
		int mainTextHeight = 16 + TextCanvas.measureHeight(resource.description, mainRend, getWidth() - 2 * 8);
		mainText = new TextCanvas(resource.description, mainRend, 16 - 2, descY, getWidth() - 2 * 8, mainTextHeight, 2);
		mainY = descY + mainTextHeight + 20;

		// A button is created only when its text is non-empty; a null or empty text leaves the
		// field null and the key unregistered.
		demoButton = null;
		if (resource.downloadText != null && !resource.downloadText.equals(""))
		{
			demoButton = new UrlButton2(202, 34,
			          AnimatedImage.create(12, 0),
					  AnimatedImage.create(13, 0),
					  AnimatedImage.create(14, 0),
					  new TextCanvas(resource.downloadText, buttRend, 26, 7, 154, 30, 32),
					  AnimatedImage.create(17, 0),
					  16 - 2 - 6, 7 - 22,
					  resource.downloadAction);
		}

		buyButton = null;
		if (resource.moreText != null && !resource.moreText.equals(""))
		{
			buyButton = new UrlButton2(202, 34,
						AnimatedImage.create(12, 0),
						AnimatedImage.create(13, 0),
						AnimatedImage.create(14, 0),
						new TextCanvas(resource.moreText, buttRend, 16, 2, 154, 30, 96),
						AnimatedImage.create(19, 0),
						0, -17,
						resource.moreAction);
		}

		int buttonHeight;

		if (getWidth() > 416)
		{
			// buttons side by side
			int x1 = (getWidth() - 416) / 2;
			buttonHeight = 38;

			if (demoButton != null)
				addChild("BTN_BUY", demoButton, x1, mainY);

			buyY = mainY;
			x1 += 200;
			x1 += 16;

			if (buyButton != null)
				addChild("BTN_DEMO", buyButton, x1, buyY);
		}
		else
		{
			// buttons stacked
			if (demoButton != null)
			{
				addChild("BTN_BUY", demoButton, 16 - 1, mainY);
				buyY = mainY + 38 + 16;
			}
			else
			{
				buyY = mainY;
			}

			if (buyButton != null)
				addChild("BTN_DEMO", buyButton, 16 - 1, buyY);

			buttonHeight = 88;
		}

		// images

		if (resource.screenshotsUrl != null && !resource.screenshotsUrl.equals(""))
		{
			// When screenshotsUrl is set, screenshotCount must be at least 1, because slides[0] is
			// read below for the back button offset.
			slides = new RemoteImage[resource.screenshotCount];

			for (int i = 0; i < resource.screenshotCount; i++)
			{
				// '#' in the templates is replaced by the screenshot number
				String variable = String.valueOf(i + 1);
				String url = replaceMark(resource.screenshotsUrl, variable);
				String cache = replaceMark(resource.screenshotsCache, variable);
				slides[i] = RemoteImage.create(url, cache, 32, 32);
			}

			// Stacked buttons reserve 88 pixels here and side-by-side buttons 38; paint later
			// replaces this offset with buyY + 46.
			imagesY = buttonHeight + mainY + 12;
			backY = imagesY + slides[0].getHeight() + 8;
		}
		else
		{
			backY = imagesY + 8;
		}

		backButton = new ReturnButton(80, 40,
		                        AnimatedImage.create(12, 0),
								AnimatedImage.create(13, 0),
								AnimatedImage.create(14, 0),
								  new TextCanvas("Назад", buttRend, 4, 2, 56, 30, 96));
		addChild("BACK", backButton, 16, backY);
		endY = backY + 40 + 4;
	}

	/**
	 * Replaces every '#' in template with value: for example, "shot#.png" with "2" gives
	 * "shot2.png". A template without '#' comes back unchanged.
	 */
	private static String replaceMark(String template, String value)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < template.length(); i++)
		{
			char c = template.charAt(i);
			if (c == '#')
				sb.append(value);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	protected HeadlineScreen()
	{
		super(0, 0);
	}
}
