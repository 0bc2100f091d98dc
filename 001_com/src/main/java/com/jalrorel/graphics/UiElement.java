/*
 * Holds a tree of UI elements, paints its children and routes input events through them. Each
 * child sits in a LayoutNode keyed by id in the children map, while the element's own position and
 * alive flag live in its root node. Bubbling events climb through dispatch and forward to the top
 * element. From there, route descends by hit-testing children in reverse order until it reaches
 * the target or no child is hit. dispatch then hands the event to messageListeners. Adding or
 * removing a child notifies childListeners with the node in a Hashtable.
 */
package com.jalrorel.graphics;

import com.jalrorel.game.engine.screen.util.OrderedMap;
import com.jalrorel.game.engine.screen.util.TextUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class UiElement implements EventTarget {
	public int padLeft       = 0;
	public int padTop        = 0;
	public int padRight      = 0;
	public int padBottom     = 0;
	/**
	 * Paint offset, clamped to zero or below by resetOffsets; the getters return its magnitude.
	 */
	private  int      offsetX             = 0;
	private  int      offsetY             = 0;
	private  GImage      renderer            = null;
	public OrderedMap children        = new OrderedMap();
	public  UiElement parent          = null;
	public OrderedMap messageListeners = new OrderedMap();
	public OrderedMap childListeners = new OrderedMap();

	public  boolean   visible           = true;
	public  boolean   enabled           = true;
	/**
	 * This element's own node: it holds its position and the enabled flag that isAlive reads.
	 */
	public  LayoutNode root = new LayoutNode(this,0,0,"ROOT");

	protected int     width;
	protected int     height;


	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		updateRenderer();
	}

	public UiElement(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public boolean isAlive() {
		return root.enabled;
	}

	/**
	 * Anchor bits: 1 centres horizontally, 2 aligns right, 8 centres vertically, 32 aligns bottom,
	 * and set bits add up. Example: width 100, posx 200 and anchor 1 give 150; anchors 1 and 2
	 * together give 50.
	 */
	public void setAnchoredPosition(int posx, int posy, int anchor) {
		if ((anchor & 1) == 1) {
			posx -= width >> 1;
		}

		if ((anchor & 2) == 2) {
			posx = posx - width;
		}

		if ((anchor & 8) == 8) {
			posy -= height >> 1;
		}

		if ((anchor & 32) == 32) {
			posy = posy - height;
		}

		setPosition(posx, posy);
	}

	public void setPosition(int posx, int posy) {
		root.posX = posx;
		root.posY = posy;

	}

	/**
	 * Listeners get the event under the key "ARG_MSG"; any other target sends it on through
	 * forward.
	 */
	public void dispatch(InputEvent event) {
		if (event.target == this) {
			Hashtable data = new Hashtable();
			data.put("ARG_MSG", event);
			notifyListeners(this.messageListeners, data);
		} else {
			forward(event);
		}

	}

	/**
	 * Bubbling events climb the parent chain, each parent dispatching again, until the top element
	 * routes them down; non-bubbling events are routed down from here.
	 */
	public void forward(InputEvent event) {
		if (event.bubbles) {
			if (parent != null)
				parent.dispatch(event);
			else
				route(event, true);
		} else {
			route(event, false);
		}
	}

	public void route(InputEvent event, boolean propagate) {
		Vector kids = children.values();
		int size = kids.size() - 1;
		LayoutNode cnode;

		// event types 1 to 3 go to the topmost live child under the event's point
		if (event.type == 1 || event.type == 2 || event.type == 3) {
			// Scans from the last child, which is painted last and so lies on top, so overlapping
			// children resolve to the topmost one.
			for (int i = size; i >= 0; i--) {
				cnode = (LayoutNode) kids.elementAt(i);
				if (cnode.element != null && cnode.element.isAlive()) {
					if (TextUtils2.rectContains(event.x, event.y,
							cnode.posX, cnode.posY,
							cnode.element.getWidth(),
							cnode.element.getHeight())) {

						// Example: a point at (50, 40) over a child at (30, 20) with offset (5, 0)
						// becomes (25, 20).
						int offset_x = cnode.element.getOffsetX();
						int offset_y = cnode.element.getOffsetY();

						// convert to the child's local coordinates
						event.x = offset_x + (event.x - cnode.posX);
						event.y = (event.y - cnode.posY) + offset_y;

						if (event.target == cnode.element)
							cnode.element.dispatch(event);
						else
							cnode.element.route(event, propagate);
						// Stops at the first hit, so only one child receives the event.
						return;
					}
				}
			}
		}

		// Either no child was hit or the type is not 1 to 3, so this element becomes the target
		// and its listeners receive the event.
		event.target = this;
		this.dispatch(event);

	}

	/**
	 * Null nodes are ignored; a node without an element is stored, but it sets no parent and sends
	 * no notification.
	 */
	public void addChild(LayoutNode node) {
		if (node != null) {
			this.children.put(node.id, node);
			if (node.element != null) {
				node.element.parent = this;
				Hashtable data = new Hashtable();
				data.put("ARG_NODE_CHILD_ADDEDCHILD", node);
				notifyListeners(this.childListeners,data);
			}
		}
	}

	public void addChild(String id, UiElement element, int posx, int posy) {
		LayoutNode node = new LayoutNode(element, posx, posy);
		node.id = id;
		addChild(node);
	}

	/**
	 * Listeners are notified only when the id was present; the removed element's parent field is
	 * left as it was.
	 */
	public void removeChild(String id) {
		LayoutNode node = (LayoutNode) this.children.get(id);
		if (node != null) {
			this.children.remove(id);
			Hashtable data = new Hashtable();
			data.put("ARG_NODE_CHILD_REMOVEDCHILD", node);
			notifyListeners(this.childListeners,data);
		}
	}

	public LayoutNode getChild(String id) {
		return (LayoutNode) this.children.get(id);
	}


	/**
	 * Draws the background image first. Each child is then translated to offset plus its node
	 * position, and the translation is undone after each one so the next child starts from this
	 * element's origin. pos is passed unchanged to every child.
	 */
	public void paint(Graphics g, int pos) {

		resetOffsets();
		if (renderer != null) {
			renderer.drawRegion(g, Math.abs(offsetX), Math.abs(offsetY), width, height, 0,0,0,0);
		}

		Enumeration tempList = this.children.values().elements();
		LayoutNode next = null;


		int cpx = 0, cpy = 0, cw = 0, ch = 0;
		while (tempList.hasMoreElements()) {
			next = (LayoutNode) tempList.nextElement();
			if (next != null) {
				// Position and size are sampled after update and checked again after painting.
				next.update();
				cpx = next.posX;
				cpy = next.posY;
				cw = next.element.getWidth();
				ch = next.element.getHeight();
				g.translate(offsetX + cpx, offsetY + cpy);
				next.element.paint(g, pos);
				g.translate(-(offsetX + cpx), -(offsetY + cpy));

				// the child moved or resized while painting
				if (next.posX != cpx ||
						next.posY != cpy ||
						next.element.getWidth() != cw ||
						next.element.getHeight() != ch) {

					// Fires one type 7 event from this element for each child that changed.
					this.dispatch(new InputEvent(this, null, null, true, 7, 0, 0, 0));

				}
			}
		}

	}

	/**
	 * Rescales only when an image exists and its size differs from the element size.
	 */
	private void updateRenderer() {
		if (renderer != null && (width != renderer.getWidth() || height != renderer.getHeight())) {
			renderer = TextUtils2.scaleImage(renderer, width, height);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return root.posX;
	}

	public int getY() {
		return root.posY;
	}

	public void setWidth(int width) {
		this.width = width;
		updateRenderer();
	}

	public int getHeight() {
		return height;
	}

	private void resetOffsets() {
		if (this.offsetX > 0) {
			this.offsetX = 0;
		}

		if (this.offsetY > 0) {
			this.offsetY = 0;
		}


	}

	/**
	 * Marks the root node disabled, so isAlive returns false and route skips this element when
	 * hit-testing.
	 */
	public void invalidate() {
		this.root.enabled = false;
	}

	public int getOffsetX() {
		return Math.abs(offsetX);
	}

	public int getOffsetY() {
		return Math.abs(offsetY);
	}


	/**
	 * Every value in the map must be a WidgetListener or the cast throws ClassCastException;
	 * listeners are called in the map's values order.
	 */
	public void notifyListeners(OrderedMap listeners,Hashtable data)  {

		Enumeration e =listeners.values().elements();
		while(e.hasMoreElements()){
			((WidgetListener)e.nextElement()).onEvent(this,data);
		}


	}



}
