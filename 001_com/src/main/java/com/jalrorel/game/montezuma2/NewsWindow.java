/*
 * A news badge panel that draws a backdrop and, while unread news exist, blinks an icon with the
 * unread count over it. onCoordinate hides this panel and shows the news tab panel when any news
 * exist. The count label is rebuilt early in each 1250-tick clock cycle and at least every 30000
 * ticks in the positioned paint.
 */
package com.jalrorel.game.montezuma2;

public class NewsWindow extends Panel implements CoordinateListener, Expandable {
	protected GameImage icon;
	protected AnimatedImage backdrop;
	protected boolean hasNews;
	protected boolean visible2;
	private int iconX;
	private int iconY;
	protected TextLayout textLabel;
	private int lastRefresh;

	@Override
	public void onCoordinate(int event, int data) {
		GameThread.instance.log("EVENT_OPEN_NEWS triggered");
		if (GameThread.network.getNewsCount() > 0) {
			hide();
			// The cast requires the panel registered as ID_WINDOW_NEWS to be a TabbedScreen.
			TabbedScreen tabs = (TabbedScreen) this.container.findPanel("ID_WINDOW_NEWS");
			tabs.show(false);
			this.container.setActivePanel(tabs);
		}
	}

	public NewsWindow(String id, PanelStack viewport) {
		this.hasNews = false;
		this.visible2 = true;
		this.lastRefresh = 0;

		// The name findPanel looks this panel up by.
		root.lookupName = id;
		this.container = viewport;

		this.backdrop = AnimatedImage.create(26, 0);
		setSize(this.backdrop.getWidth(), this.backdrop.getHeight());

		this.icon = AnimatedImage.create(27, 0);

		updateNewsLabel(0);
		enterListeners.put("CLICK", new ArgMessageHandler(this));
		// Places the icon in the bottom-right corner of the backdrop-sized panel.
		this.iconX = (this.width - this.icon.getWidth());
		this.iconY = (this.height - this.icon.getHeight());
	}

	@Override
	public void paint(AbstractGraphics cv) {
		// t cycles from 0 to 1249: the label refreshes while t is below 100 and the icon shows
		// only above 500, which makes it blink.
		int t = GameClock.getTimestamp() % 1250;
		if (t < 100) {
			updateNewsLabel(GameThread.network.countUnread());
		}
		this.backdrop.draw(cv, 0, 0, 0);
		if ((t > 500) && (GameThread.network.countUnread() != 0)) {
			this.icon.draw(cv, this.iconX, this.iconY, 0);
			this.textLabel.setOrigin(this.iconX, this.iconY);
			this.textLabel.paint(cv);
		}
	}

	@Override
	public void paint(AbstractGraphics cv, int arg) {
		if (GameClock.getElapsedSince(this.lastRefresh) >= 30000) {
			this.lastRefresh = GameClock.getTimestamp();
			updateNewsLabel(GameThread.network.countUnread());
		}
		// Translating to the panel position lets paint(cv) draw in local coordinates, and the
		// reverse translate restores the canvas.
		cv.translate(root.posX, root.posY);
		paint(cv);
		cv.translate(-root.posX, -root.posY);
	}

	@Override
	public void layout(int i1, int i2) {
	}

	public void updateNewsLabel(int news) {
		// A new label is built on every call, sized to the icon so that the count is laid out over
		// it.
		this.hasNews = (news != 0);
		this.textLabel = new TextLayout(
				String.valueOf(news),
				TextRendererFactory.getRenderer(Config.getInstance().getLogoCounterFontPath()),
				0, 0,
				this.icon.getWidth(),
				this.icon.getHeight(),
				96);
	}
}
