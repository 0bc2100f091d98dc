package com.jalrorel.game.montezuma2;

/**
 * A top-level widget drawn through paint(g) and owned by a PanelStack. It starts at 1x1 until layout
 * sizes it.
 */
public abstract class Panel extends Widget implements Expandable {
	public PanelStack container = null;
	public OrderedMap showListeners = new OrderedMap();
	public OrderedMap hideListeners = new OrderedMap();
	public OrderedMap updateListeners = new OrderedMap();
	public int backgroundColor = 16777215;

	public boolean onRefresh() {
		return false;
	}

	public boolean containsPoint(int x, int y) {
		return false;
	}

	public Panel() {
		super(1, 1);
	}

	public abstract void layout(int width, int height);

	/**
	 * Bubbling messages go to the container rather than a parent, and are dropped when there is
	 * none.
	 */
	@Override
	public void routeMessage(EventMessage message) {
		if (message.bubbles) {
			if (container != null) {
				message.target = container;
				container.dispatchEvent(message);
			}
		} else {
			deliverMessage(message, false);
		}
	}

	/**
	 * replace set to true only logs a warning, and the panel is still shown. Listeners run before
	 * the flag changes.
	 */
	public void show(boolean replace) {
		if (replace) {
			GameThread.instance.log("WARNING:\tGWindow::show not implemented for moveToTop == true");
		}

		notifyListeners(showListeners, null);
		root.visible = true;
	}

	@Override
	public void hide() {
		notifyListeners(hideListeners, null);
		root.visible = false;
	}

	@Override
	public void paint(AbstractGraphics g, int flags) {
		// Draws through paint(g) at the panel position. Children and flags are not painted here.
		g.translate(root.posX, root.posY);
		paint(g);
		g.translate(-root.posX, -root.posY);
	}
}
