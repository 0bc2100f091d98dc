/*
 * One expandable row of the news list, built from a NewsEntry. A click toggles the row open or
 * closed and marks an unread entry as read through the engine. paint then animates the row height,
 * and the fade of the fill colour, over 750 ms from the toggle time. It draws the title, the
 * description and, for entries with a download link, an animated play icon. Once the row is open,
 * a click in its lower-right part opens the download link instead. activate and hide load and drop
 * the images, and setSize rebuilds the text labels for the current width.
 */
package com.jalrorel.ui.page;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.game.engine.FrameClock;
import com.jalrorel.news.item.NewsEntry;
import com.jalrorel.ui.screen.AnimatedImage;
import com.jalrorel.ui.screen.FontPaths;
import com.jalrorel.ui.screen.RemoteImage;
import com.jalrorel.ui.screen.news.NewsWindow;
import com.jalrorel.graphics.EventHandler;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.Scrollable;
import com.jalrorel.graphics.TextCanvas;
import com.jalrorel.graphics.UiElement;
import com.jalrorel.game.engine.screen.graphics.text.TextRenderer;
import com.jalrorel.game.engine.screen.graphics.text.TextRendererCache;

import javax.microedition.lcdui.Graphics;

public class UrlButton extends UiElement implements Scrollable, EventHandler
{
	protected static int normalColor = FontPaths.getInstance().getNormalColor();
	protected static int pressedColor = FontPaths.getInstance().getPressedColor();

	// state vars
	protected boolean clicked = false;
	protected boolean toggled;

	protected GImage logo;
	protected TextCanvas readLabel;
	protected TextCanvas unreadLabel;
	protected TextCanvas bodyLabel;
	protected TextCanvas hintLabel;
	protected GImage decoration;
	protected NewsEntry data;

	// animation
	protected AnimatedImage playIcon;
	/**
	 * Milliseconds since the last toggle, capped at 750; the value 750 means the height animation
	 * has finished, and closeProgress works the same way for the colour fade.
	 */
	protected int openProgress = 0;
	protected int closeProgress = 0;
	protected int toggleTime = 0;

	public UrlButton(UiElement owner, String id, NewsEntry data)
	{
		super(1, 1);
		parent = owner;
		this.data = data;

		openProgress = 750;
		closeProgress = 750;
		// AppLoader.targetFps serves as the collapsed row height, the same value paint adds to the
		// grown body height; both progress values start at 750, so a new row appears collapsed and
		// without a fade.
		setSize(owner.getWidth(), AppLoader.targetFps);
	}

	@Override
	public void onClick(int x, int y)
	{
		// a click in the lower right part of an opened item follows the download link
		if (toggled && x >= getWidth() * 2 / 3 && y >= getHeight() / 2 && data.downloadAction != null && data.downloadAction.length() > 0)
		{
			try
			{
				AppLoader.midlet.openUrl(data.downloadAction);
			}
			catch (Exception error)
			{
				AppLoader.instance.log("UrlButton::onClick: cannot connect to " + data.downloadAction);
			}
		}
		else
		{
			toggle();

			// mark message as read and remove attention sign
			if (!data.read)
			{
				clicked = true;
				data.read = true;
				AppLoader.engine.markRead(data.guid);
			}

			// The parent must be a NewsPage. After every toggle, its host is searched for
			// ID_WINDOW_LOGO and that window's counter is set to the engine's unread count.
			NewsPage namObj = (NewsPage)parent;
			NewsWindow logo = (NewsWindow)namObj.host.findWindow("ID_WINDOW_LOGO");
			logo.setNewsId(AppLoader.engine.getUnreadCount());
		}

	}

	/**
	 * Mixes each of the three low bytes separately as from*(1-weight)+to*weight and forces the top
	 * byte to 0xFF, so weight 0 gives from and weight 1 gives to; 0xFF000000 to 0xFFFFFFFF at 0.5
	 * gives 127 per byte, which is 0xFF7F7F7F.
	 */
	protected int blendColor(int from, int to, float weight)
	{
		double invW = 1.0 - weight;
		int r1 = (from >> 0) & 0xFF;
		int g1 = (from >> 8) & 0xFF;
		int b1 = (from >> 16) & 0xFF;
		int r2 = ((to >> 0) & 0xFF);
		int g2 = (to >> 8) & 0xFF;
		int b2 = (to >> 16) & 0xFF;
		return (int)(r1 * invW + r2 * weight) & 0xFF |
			   ((((int)(g1 * invW + g2 * weight)) & 0xFF) << 8) |
			   ((((int)(b1 * invW + b2 * weight)) & 0xFF) << 16) | 0xFF000000;
	}

	@Override
	public void paint(Graphics g)
	{
		int padding = AppLoader.targetFps - 6;
		int iconWidth = (playIcon == null ? 0 : playIcon.getWidth());
		int iconHeight = (playIcon == null ? 0 : playIcon.getHeight());
		int iconX = getWidth() - iconWidth - 10;
		int iconY = bodyLabel.getTextHeight() + padding + 4;
		// Holds the extra height an open row needs: the body text height, 4 pixels and the play
		// icon height.
		int finalWidth = bodyLabel.getTextHeight() + 4 + iconHeight;

		// Example with collapsed height H and finalWidth 100: 150 ms after opening, the height is
		// H + 20; 150 ms after closing, it is H + 80. Once openProgress reaches 750, the height
		// stops changing.
		if (openProgress < 750)
		{
			openProgress = Math.min(FrameClock.elapsedSince(toggleTime), 750);

			// height grows while opening and shrinks while closing
			if (toggled)
				height = AppLoader.targetFps + finalWidth * openProgress / 750;
			else
				height = AppLoader.targetFps + finalWidth * (750 - openProgress) / 750;
		}

		boolean isOpen = toggled && openProgress == 750;

		int c1 = clicked ? pressedColor : normalColor;
		int c2 = normalColor;

		int fillColor;
		// animate fade between pressed and normal color
		if (closeProgress < 750 && clicked)
		{
			// The fade runs only after the click that marked the entry read, going from
			// pressedColor to normalColor.
			closeProgress = Math.min(FrameClock.elapsedSince(toggleTime), 750);
			fillColor = blendColor(c1, c2, (float)closeProgress / 750);
		}
		else
		{
			// Once the fade has ended, clicked is cleared and the colour follows the read state:
			// normalColor for read entries, pressedColor for unread ones.
			clicked = false;
			fillColor = data.read ? normalColor : pressedColor;
		}

		g.a(fillColor);
		g.c(0, 0, getWidth(), getHeight());

		if (logo != null)
			logo.draw(g, AppLoader.targetFps / 2, AppLoader.targetFps / 2, 3);

		if (unreadLabel != null && !data.read)
			unreadLabel.paint(g);
		else if (readLabel != null)
			readLabel.paint(g);

		g.a(0xFFD7D7D7);
		g.b(0, getHeight() - 2, getWidth(), getHeight() - 2);
		g.a(0xFFC7C7C7);
		g.b(0, getHeight() - 1, getWidth(), getHeight() - 1);

		// The body and the icon are drawn only while the row is animating or fully open; a closed
		// row shows just its title.
		if (openProgress < 750 || isOpen)
		{
			int clipSaveX = g.a();
			int clipSaveY = g.b();
			int clipSaveW = g.c();
			int clipSaveH = g.d();

			g.a(0, 0, getWidth(), getHeight());

			// The body is offset 16 pixels right and padding pixels down; the offset is undone
			// before the icon is placed, so the icon coordinates are relative to the row origin.
			g.translate(16, padding);
			bodyLabel.paint(g);
			g.translate(-16, -padding);

			g.translate(iconX, iconY);

			if (playIcon != null)
			{
				long nowTime = FrameClock.getTimestamp();
				playIcon.paintFrame(g, 0, 0, 20, (int)(nowTime / 80));
			}

			g.translate(-iconX, -iconY);

			g.a(clipSaveX, clipSaveY, clipSaveW, clipSaveH);
		}
	}

	/**
	 * Restarts both animations from now. A second click in the middle of an animation therefore
	 * starts from the full height when closing, or from the collapsed height when opening, not
	 * from the current height.
	 */
	public void toggle()
	{
		toggled = !toggled;

		openProgress = 0;
		closeProgress = 0;
		toggleTime = FrameClock.getTimestamp();
	}

	/**
	 * The play icon exists only when there is a download link, and paint treats a null playIcon as
	 * zero size; the logo downloads through RemoteImage with a 32 by 35 placeholder.
	 */
	public void loadResources()
	{
		if (data.downloadAction != null && !data.downloadAction.equals(""))
			playIcon = AnimatedImage.create(25, 0);

		decoration = AnimatedImage.create(22, 0);
		logo = RemoteImage.create(data.imageUrl, data.imageCache, 32, 35);
	}

	/**
	 * While the references are null, paint skips the logo and the play icon; activate reloads
	 * them.
	 */
	public void releaseResources()
	{
		playIcon = null;
		decoration = null;
		logo = null;
	}

	@Override
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;

		TextRenderer readLabelFont = TextRendererCache.getRenderer(FontPaths.getInstance().getReadTitleFontPath());
		TextRenderer unreadLabelFont = TextRendererCache.getRenderer(FontPaths.getInstance().getUnreadTitleFontPath());

		TextRenderer bodyLabelFont = TextRendererCache.getRenderer(FontPaths.getInstance().getBodyFontPath());

		readLabel = new TextCanvas(data.title, readLabelFont, AppLoader.targetFps, 23, getWidth() - AppLoader.targetFps - 5, 17, 2);

		unreadLabel = new TextCanvas(data.title, unreadLabelFont, AppLoader.targetFps, 23, getWidth() - AppLoader.targetFps - 5, 17, 2);

		int bodyHeight = TextCanvas.measureHeight(data.description, bodyLabelFont, getWidth() - 16 - 16);

		bodyLabel = new TextCanvas(data.description, bodyLabelFont, 0, 0, getWidth() - 16 - 16, bodyHeight, 2);

		hintLabel = new TextCanvas(AppLoader.instance.args[1], bodyLabelFont, 0, 0, getWidth(), 16, 66);
	}

	/**
	 * Marks the row active and loads its images; the full flag is not read.
	 */
	public void activate(boolean full)
	{
		state.active = true;
		loadResources();
	}

	@Override
	public void hide()
	{
		state.active = false;
		releaseResources();
	}
}
