/*
 * Base node of the UI tree: each child is a LayoutNode holding a position and a content widget,
 * stored in children under its lookup name, while root holds this widget's own position and
 * visibility. dispatchMessage hands a message to enterListeners when this widget is its target.
 * Otherwise bubbling messages climb parent links, and non-bubbling ones descend through
 * deliverMessage, which hit-tests pointer messages against children. paint draws the optional
 * background image and each child at its position, and reports children that change during
 * painting with a bubbling type 7 message.
 */
package com.jalrorel.game.montezuma2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Widget implements Displayable {
	public int marginLeft = 0;
	public int marginTop = 0;
	public int marginRight = 0;
	public int marginBottom = 0;
	/**
	 * Kept at zero or below by resetScroll; getScrollX and getScrollY report the magnitude.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	private GameImage renderer = null;
	public OrderedMap children = new OrderedMap();
	public Widget parent = null;
	public OrderedMap enterListeners = new OrderedMap();
	public OrderedMap childChangeListeners = new OrderedMap();
	public boolean visible = true;
	public boolean focusable = true;
	public LayoutNode root = new LayoutNode(this, 0, 0, "ROOT");
	protected int width;
	protected int height;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		updateRenderer();
	}

	public Widget(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public boolean isVisible() {
		return root.visible;
	}

	/**
	 * Bit 1 centers and bit 2 right-aligns horizontally, and bits 8 and 32 do the same vertically.
	 * Example: width 100 with bit 1 moves x back 50, and both bits move it back 150.
	 */
	public void setAnchoredPosition(int x, int y, int anchor) {
		if ((anchor & 0x1) == 1)
			x -= width >> 1;

		if ((anchor & 0x2) == 2)
			x -= width;

		if ((anchor & 0x8) == 8)
			y -= height >> 1;

		if ((anchor & 0x20) == 32)
			y -= height;

		setLocation(x, y);
	}

	public void setLocation(int x, int y) {
		root.posX = x;
		root.posY = y;
	}

	public void dispatchMessage(EventMessage message) {
		if (message.target == this) {
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("ARG_MSG", message);
			notifyListeners(enterListeners, params);
		} else
			routeMessage(message);
	}

	/**
	 * At the top of the parent chain a bubbling message turns around and is delivered downward
	 * with atRoot true.
	 */
	public void routeMessage(EventMessage message) {
		if (message.bubbles) {
			if (parent != null)
				parent.dispatchMessage(message);
			else
				deliverMessage(message, true);
		} else {
			deliverMessage(message, false);
		}
	}

	/**
	 * Pointer types 1 to 3 go to the first visible child whose box holds the point, scanning from
	 * the last entry back. Coordinates become child-local plus the child's scroll, e.g. (50,30)
	 * into a child at (40,20) gives (10,10). With no hit, the message is retargeted to this widget
	 * and handled by its listeners.
	 */
	public void deliverMessage(EventMessage message, boolean atRoot) {
		Vector children = this.children.values();

		if ((message.type == 1) || (message.type == 2) || (message.type == 3)) {
			for (int i = children.size() - 1; i >= 0; i--) {
				LayoutNode child = (LayoutNode) children.elementAt(i);

				if ((child.content != null) && (child.content.isVisible())
						&& (TextUtils2.pointInRect(message.x, message.y,
						child.posX, child.posY, child.content.getWidth(),
						child.content.getHeight()))) {
					int cx = child.content.getScrollX();
					int cy = child.content.getScrollY();
					message.x = cx + (message.x - child.posX);
					message.y = cy + (message.y - child.posY);
					if (message.target == child.content)
						child.content.dispatchMessage(message);
					else
						child.content.deliverMessage(message, atRoot);
					return;
				}
			}
		}

		message.target = this;
		dispatchMessage(message);
	}

	public void addChild(LayoutNode child) {
		if (child != null) {
			children.put(child.lookupName, child);

			// Listeners hear about the addition, and parent is set, only when the node has
			// content.
			if (child.content != null) {
				child.content.parent = this;
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("ARG_NODE_CHILD_ADDEDCHILD", child);
				notifyListeners(childChangeListeners, params);
			}
		}
	}

	public void addChild(String name, Widget widget, int x, int y) {
		LayoutNode node = new LayoutNode(widget, x, y);
		node.lookupName = name;
		addChild(node);
	}

	public void removeChild(String name) {
		LayoutNode node = (LayoutNode) children.get(name);

		if (node != null) {
			children.remove(name);
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("ARG_NODE_CHILD_REMOVEDCHILD", node);
			notifyListeners(childChangeListeners, params);
		}
	}

	public LayoutNode getChild(String name) {
		return (LayoutNode) children.get(name);
	}

	public void paint(AbstractGraphics g, int flags) {
		resetScroll();
		if (renderer != null) {
			renderer.drawScaled(g, Math.abs(scrollX), Math.abs(scrollY), width,
					height, 0, 0, 0, 0);
		}
		Enumeration elements = children.values().elements();

		while (elements.hasMoreElements()) {
			LayoutNode child = (LayoutNode) elements.nextElement();

			if (child != null) {
				// Old values are taken after applyLayout, so only changes made while the child
				// paints trigger the type 7 message.
				child.applyLayout();
				int oldX = child.posX;
				int oldY = child.posY;
				int oldW = child.content.getWidth();
				int oldH = child.content.getHeight();
				g.translate(scrollX + oldX, scrollY + oldY);
				child.content.paint(g, flags);
				g.translate(-(scrollX + oldX), -(scrollY + oldY));

				if ((child.posX != oldX) || (child.posY != oldY)
						|| (child.content.getWidth() != oldW)
						|| (child.content.getHeight() != oldH)) {
					dispatchMessage(new EventMessage(this, null, null, true, 7,
							0, 0, 0));
				}
			}
		}
	}

	/**
	 * Rescales the background only when the new size differs from its current size.
	 */
	private void updateRenderer() {
		if ((renderer != null)
				&& ((width != renderer.getWidth()) || (height != renderer
						.getHeight()))) {
			renderer = TextUtils2.scaleImage(renderer, width, height);
		}
	}

	public int getX() {
		return root.posX;
	}

	public int getY() {
		return root.posY;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int newWidth) {
		this.width = newWidth;
		updateRenderer();
	}

	public int getHeight() {
		return height;
	}

	public void hide() {
		root.visible = false;
	}

	public int getScrollX() {
		return Math.abs(scrollX);
	}

	public int getScrollY() {
		return Math.abs(scrollY);
	}

	private void resetScroll() {
		if (scrollX > 0) {
			scrollX = 0;
		}

		if (scrollY > 0) {
			scrollY = 0;
		}
	}

	public void notifyListeners(OrderedMap listeners, Hashtable params) {
		Enumeration elements = listeners.values().elements();

		while (elements.hasMoreElements()) {
			((MessageListener) elements.nextElement()).onMessage(this, params);
		}
	}
}
