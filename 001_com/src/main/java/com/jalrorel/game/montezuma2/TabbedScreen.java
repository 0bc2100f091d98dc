/*
 * Scrollable screen of NewsEntryWidget rows, with a tiled background strip and a close button at
 * the bottom. setSize derives the list height and button position from the panel size and image
 * heights, and setTabs rebuilds the rows. paint, rowAt and rowTop all walk the rows and sum their
 * heights from scrollOffset, so they agree on where each row sits. containsPoint acts as a scroll
 * step clamped against the total row height, and a click goes either to the close button or to the
 * row under it, in that row's own coordinates.
 */
package com.jalrorel.game.montezuma2;

public class TabbedScreen extends Panel implements CoordinateListener, Expandable {
	private java.util.Vector tabs;
	protected int scrollOffset = 0;
	protected int listHeight;
	protected int buttonY;
	protected int visibleRows;
	protected GameImage background = null;
	protected TiledPanel secondaryButton = null;
	protected TiledPanel closeButton = null;
	protected boolean showingNews = false;
	
	/**
	 * Closes the news view, hides the ID_WINDOW_LOGO window and clears the container's active
	 * panel; it always returns true.
	 */
	@Override
	public boolean onRefresh() {
		dismissNews();
		((NewsWindow)container.findPanel("ID_WINDOW_LOGO")).show(false);
		container.setActivePanel(null);
		return true;
	}
		
	@Override
	public void onCoordinate(int x, int y) {
		// The close button's bounds include all four edges, and the button receives coordinates
		// relative to its own corner.
		if (closeButton != null
				&& x >= closeButton.getX() && x <= closeButton.getX() + closeButton.getWidth()
				&& y >= closeButton.getY() && y <= closeButton.getY() + closeButton.getHeight()) {
			closeButton.onCoordinate(x - closeButton.getX(), y - closeButton.getY());

			// Closing the list marks the news read, when any are unread.
			if (GameThread.network.countUnread() > 0) {
				GameThread.network.markAllRead();
			}
		} else {
			// Forward the click to the tab under it, in that tab's own coordinates
			int tab = rowAt(y);
			// rowTop turns the screen y into the row's own y: with scrollOffset 30 and rows 40
			// high, a click at y 20 hits row 1, whose top is at 10, so the row receives 10.
			if (tabs != null && tab != -1) {
				((NewsEntryWidget)tabs.elementAt(tab)).onCoordinate(x,y-rowTop(y));
			}
		}
	}

	@Override
	public void paint(AbstractGraphics g) {
		g.setColor(0xffffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// resetScroll runs before drawing so that rows removed or shrunk since the last frame do
		// not leave blank space at the bottom.
		resetScroll();
		int y = -scrollOffset;
		
		// The list area extends 18 pixels past listHeight; resetScroll and containsPoint use the
		// same 18.
		int scrollAreaHeight = listHeight + 18;
		g.setClip(0, 0, getWidth(), scrollAreaHeight);
		if (tabs != null) {
			synchronized (tabs) {
				NewsEntryWidget entry;
				for (int i = 0; i < tabs.size(); i++) {
					entry = ((NewsEntryWidget)tabs.elementAt(i));
					g.translate(0, y);
					entry.paint(g);
					g.translate(0, -y);
					y += entry.getHeight();
				}
			}
		}
		
		g.setClip(0, 0, getWidth(), getHeight());
		
		// The grey fill and the background strip are drawn only while no NEWS_PAGE child is open,
		// with the strip tiled across the width at y listHeight.
		if (getChild("NEWS_PAGE") == null) {
			g.setColor(0xffcac3c3);
			g.fillRect(0, scrollAreaHeight, getWidth(), getHeight() - listHeight - 18);
			
			for (int i = 0; i < getWidth(); i += background.getWidth()) {
				background.draw(g, i, listHeight, 0);
			}
		}

		// The close button is painted last, on top; it must be non-null here, so setSize has to
		// run first.
		g.translate(closeButton.getX(), closeButton.getY());
		closeButton.paint(g);
		g.translate(-closeButton.getX(), -closeButton.getY());
	}
	/**
	 * Pulls scrollOffset back so the bottom of the content meets the bottom of the area: with area
	 * 118, total 300 and offset 250, the new offset is 250 - (118 - 50) = 182, and 182 + 118 =
	 * 300.
	 */
	protected void resetScroll() {
		int scrollAreaHeight = listHeight + 18;
		int _totalHeight = totalHeight();
		if (_totalHeight > 0) {
			if (scrollOffset > 0 && scrollOffset + scrollAreaHeight > _totalHeight)
				scrollOffset = Math.max(0, scrollOffset - (scrollAreaHeight - (_totalHeight - scrollOffset)));
		}
	}
	
	protected int totalHeight() {
        if (tabs == null) {
            return 0;
        }
        NewsEntryWidget entry;
        int totalHeight = 0;
        synchronized (tabs) {
            for (int i = 0; i < tabs.size(); i++) {
                entry = ((NewsEntryWidget) tabs.elementAt(i));
                totalHeight += entry.getHeight();
            }
        }
        return totalHeight;
    }
	
	/**
	 * Returns the row that holds content y, which is y + scrollOffset, or -1. Both ends of each
	 * range count, so a y on a shared edge goes to the upper row.
	 */
	protected int rowAt(int y) {
		y += scrollOffset;
		if (tabs == null) return -1;
		
		synchronized (tabs) {
			NewsEntryWidget entry;
			int finalY = 0;
			for (int i = 0; i < tabs.size(); i++) {
				entry = ((NewsEntryWidget)tabs.elementAt(i));
				
				if (y >= finalY && y <= finalY + entry.getHeight()) {
					return i;
				}
				finalY += entry.getHeight();
			}
		}
		return -1;
	}

	/**
	 * Screen y of the matching row's top, found by the same walk as rowAt, or 0 when no row
	 * matches.
	 */
	protected int rowTop(int y) {
		y += scrollOffset;
		if (tabs == null) return 0;
		
		synchronized (tabs) {
			NewsEntryWidget entry;
			int finalY = 0;
			for (int i = 0; i < tabs.size(); i++) {
				entry = ((NewsEntryWidget)tabs.elementAt(i));
				
				if (y >= finalY && y <= finalY + entry.getHeight()) {
					return finalY - scrollOffset;
				}
				finalY += entry.getHeight();
			}
		}
		return 0;
	}	
	
	public TabbedScreen(String idStr, PanelStack container) {
		root.lookupName = idStr;
		this.container = container;

		// background must exist before setSize, which reads its height.
		background = AnimatedImage.create(35, 0);
		
		setSize(container.getWidth(), container.getHeight());
		enterListeners.put("CLICK", new ScreenClickListener(this));
	}
	/**
	 * Treats y as a scroll delta: zero or negative scrolls up, down to 0; positive scrolls down,
	 * to at most totalHeight - listHeight - 18. With a total of 300 and listHeight 100 that limit
	 * is 182. Always returns true.
	 */
	@Override
	public boolean containsPoint(int x, int y) {
		if (y <= 0) {
			scrollOffset = Math.max(0, scrollOffset + y);
		}
		else {
			int max = totalHeight() - listHeight - 18;
			scrollOffset = Math.min((max >= 0 ? max : 0), scrollOffset + y);
		}
		
		return true;
	}
	@Override
	public void layout(int width, int height) {
		setSize(width, height);
	}
	@Override
	public void setSize(int w, int h) {
		// The button sits at the bottom: yInfo = h - buttonH - 4, listHeight = yInfo - bgH, and
		// buttonY = yInfo + 4 = h - buttonH. For h 480, buttonH 40 and bgH 60 these are 436, 376
		// and 440. The button is rebuilt on every call, labelled with args[0].
		width = w;
		height = h;
		
		TextRenderer renderer = TextRendererFactory.getRenderer(Config.getInstance().getDroidSansFontPath());
		GameImage btnImage2 = AnimatedImage.create(13, 0);
		int bgH = background.getHeight();
		int buttonH = btnImage2.getHeight();
		int yInfo = h - buttonH - 4;
		listHeight = yInfo - bgH;
		// GameThread.frameRate serves as the row height here, the same value given to each row
		// below.
		visibleRows = yInfo / GameThread.frameRate;	
		buttonY = bgH + listHeight + 4;
		String[] strs = GameThread.instance.args;
		closeButton = new ButtonPanel(this, getWidth() - 16, buttonH, 
			AnimatedImage.create(12, 0), AnimatedImage.create(13, 0), AnimatedImage.create(14, 0), 
			new TextLayout(strs[0], renderer, 2, 2, getWidth() - 8 - 2, buttonH - 6, 96));
		closeButton.setAnchoredPosition(getWidth() >> 1, buttonY, 17);
		if (tabs != null) {
			// While a news page is open, only that page is resized and the close button is hidden.
			if (showingNews) {
				LayoutNode child = getChild("NEWS_PAGE");
				((NewsScreen)child.content).setSize(w - 54, h);
				closeButton.hide();
			}
		
			else {
				NewsEntryWidget entry;
				synchronized(tabs) {
					for (int i = 0; i < tabs.size(); i++) {
						entry = ((NewsEntryWidget)tabs.elementAt(i));
					if (entry != null) entry.setSize(width, GameThread.frameRate);
				}
				}
	
			}
		}
	}
	protected void setShowingNews(boolean showingNews) {
		this.showingNews = showingNews;		
	}
	public synchronized void setTabs(java.util.Vector tabList, boolean fromTop) {
		// A null list with fromTop false clears the rows; any other null or empty list changes
		// nothing. A non-empty list always replaces the rows, and fromTop false also scrolls back
		// to the top.
		if (fromTop == false && tabList == null) {
			tabs = null;
		}
		if (tabList == null || tabList.size() == 0) {
			return;
		}
		
		if (fromTop == false) {
			tabs = null;			
		}
		if (tabList.size() > 0) {
			tabs = null;
		}
		
		if (fromTop == false) {
			scrollOffset = 0;
		}
		else if (tabs != null) {
			scrollOffset += tabList.size() * GameThread.frameRate;
		}

		if (tabs == null) {
			tabs = new java.util.Vector();
		}
		
		for (int i = 0; i < tabList.size(); i++) {
			NewsItem _newsItem = (NewsItem)tabList.elementAt(i);
			NewsEntryWidget n = new NewsEntryWidget(this, "TAB" + i, _newsItem);
			// Each item is inserted at index 0, so the rows come out reversed: items A, B, C
			// become rows C, B, A, while the names still follow input order (TAB0 holds A).
			tabs.insertElementAt(n, 0);
			n.enterListeners.put("CLICK", new TabClickListener(this));
		}
	}
	@Override
	public void show(boolean showMenu) {
		notifyListeners(showListeners, null);
		
		root.visible = true;
		// Showing collapses every row.
		if (tabs != null) {
			synchronized(tabs) {			
				for (int i = 0; i < tabs.size(); i++) {
					((NewsEntryWidget)tabs.elementAt(i)).expand(false);
				}
			}
		}
	}
	@Override
	public void hide() {
		notifyListeners(hideListeners, null);

		root.visible = false;
	}
	public void dismissNews() {
		// Closes any open news page, hides each row, then hides this screen.
		showingNews = false;
		removeChild("NEWS_PAGE");
		if (tabs != null) {
			synchronized (tabs) {
				for (int i = 0; i < tabs.size(); i++) {
					((NewsEntryWidget)tabs.elementAt(i)).hide();
				}
			}
		}
		hide();
	}
	public void onEnter() {}
}
