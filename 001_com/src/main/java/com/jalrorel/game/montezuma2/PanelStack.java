/*
 * Holds a stack of Panels, paints them from the bottom of the stack up, and turns pointer
 * callbacks into EventMessages. A vertical scroll offset applies only while an active panel is
 * set. onPointerReleased hit-tests visible panels, sends a type 1 event and remembers the
 * resulting target. onPointerPressed then produces type 3 move events with deltas, and
 * onPointerDragged a type 2 event for that target. lastEvent links these callbacks, since each
 * reacts to the type the previous one left there.
 */
package com.jalrorel.game.montezuma2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class PanelStack extends GameScreen implements Displayable {
	private int lastPressX;
	private int lastPressY;
	private int dragX;
	private int dragY;
	public Stack panels = new Stack();
	private int dragDistanceX = 0;
	private int dragDistanceY = 0;
	private Widget touchTarget = null;
	private Widget pendingTarget = null;
	private EventMessage lastEvent = null;
	public int clearColor = 16777215;
	protected Panel activePanel = null;
	int scrollX = 0;
	int scrollY = 0;

	/**
	 * Lays out every panel at the given size, then scrolls down 1 and, when that applied or left
	 * scrollY negative, back up, so scrollY is re-clamped to the new heights.
	 */
	public void scrollBy(int width, int height) {
		Enumeration<?> elements = panels.elements();

		while (elements.hasMoreElements()) {
			((Panel) elements.nextElement()).layout(width, height);
		}

		// Example: screen height 480, active panel 300 tall, scrollY 0. Scrolling by 1 clamps
		// scrollY to -180, which is negative, so scrolling by -1 gives -181, which clamps to 0.
		int before = scrollY;
		scrollContent(0, 1);
		if (scrollY > before || scrollY < 0)
			scrollContent(0, -1);
	}

	public void setActivePanel(Panel panel) {
		activePanel = panel;
		scrollX = 0;
		scrollY = 0;
	}

	public void refresh() {
		if (activePanel != null) {
			activePanel.onRefresh();
		}
	}

	/**
	 * Records a type 3 event and moves only scrollY; x just goes into the event. Clamping keeps
	 * scrollY between 0 and the panel height minus this screen's height, and that second bound is
	 * negative when the panel is shorter than the screen.
	 */
	public void scrollContent(int x, int y) {
		if (activePanel != null) {
			lastEvent = new EventMessage(this, activePanel, null, false, 3, 0,
					0, x, y, 0);

			if (!activePanel.containsPoint(x, y)) {
				if (y != 0) {
					scrollY += y;

					if (scrollY < 0) {
						scrollY = 0;
					} else if (scrollY + getHeight() > activePanel.getHeight()) {
						scrollY = activePanel.getHeight() - getHeight();
					}
				}
			}
		}
	}

	public void dispatchEvent(EventMessage message) {
		if (message.target == this) {
			handleEvent(message);
		}
	}

	/**
	 * Type 7 is the bubbling message Widget.paint sends when a child moves or resizes;
	 * Panel.routeMessage retargets it to this stack.
	 */
	private void handleEvent(EventMessage message) {
		if (message.type == 7) {
			show();
		}
	}

	public void pushPanel(Panel panel) {
		panels.push(panel);
	}

	@Override
	public void paint(AbstractGraphics g) {
		paint(g, 0);
	}

	public void paint(AbstractGraphics g, int flags) {
		if (activePanel != null) {
			g.translate(-scrollX, -scrollY);
		}

		Enumeration panelEnum = panels.elements();

		while (panelEnum.hasMoreElements()) {
			Panel panel = (Panel) panelEnum.nextElement();

			if (panel.isVisible()) {
				panel.paint(g, flags);
			}
		}

		if (activePanel != null) {
			g.translate(scrollX, scrollY);
		}
	}

	/**
	 * Names are compared with !=, so only the identical String instance matches, not an equal
	 * copy; the first match from the bottom of the stack wins.
	 */
	public Panel findPanel(String name) {
		Enumeration panelEnum = panels.elements();

		while (true) {
			if (panelEnum.hasMoreElements()) {
				Panel panel = (Panel) panelEnum.nextElement();

				if (panel.root.lookupName != name) {
					continue;
				}
				return panel;
			}
			return null;
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		Panel panel;
		// Screen coordinates become content coordinates by adding the scroll, and are kept as the
		// origin for the first onPointerPressed delta.
		int localX = scrollX + x;
		int localY = scrollY + y;
		lastPressX = localX;
		lastPressY = localY;
		Enumeration panelEnum = panels.elements();

		do {
			if (!panelEnum.hasMoreElements()) {
				return;
			}

			panel = (Panel) panelEnum.nextElement();
		} while (!panel.isVisible()
				|| !TextUtils2.pointInRect(localX, localY, panel.getX(),
						panel.getY(), panel.getX() + panel.getWidth(),
						panel.getY() + panel.getHeight()));

		EventMessage event = new EventMessage(this, panel, null, false, 1,
				localX - panel.getX(), localY - panel.getY(), 0);
		lastEvent = event;
		panel.dispatchMessage(event);

		// Delivery can retarget the message on the way down, so the widget that finally handled it
		// becomes the target for later drags.
		if ((event.target instanceof Widget)) {
			touchTarget = (Widget) event.target;
		}
	}

	@Override
	public void onPointerDragged(int x, int y) {
		Panel panel;
		int localX = scrollX + x;
		int localY = scrollY + y;

		if ((lastEvent != null) && (touchTarget != null)) {
			Enumeration<?> panelEnum = panels.elements();

			do {
				if (!panelEnum.hasMoreElements()) {
					return;
				}

				panel = (Panel) panelEnum.nextElement();
			} while (!panel.isVisible()
					|| !TextUtils2.pointInRect(localX, localY, panel.getX(),
							panel.getY(), panel.getWidth(), panel.getHeight()));

			EventMessage message = new EventMessage(this, panel, touchTarget,
					false, 2, localX - panel.getX(), localY - panel.getY(), 0);

			// After a type 3 move the message is not dispatched; it only carries the accumulated
			// travel as a Euclidean distance, e.g. totals 30 and 40 give 50.
			if (lastEvent.type != 3) {
				panel.dispatchMessage(message);
			} else {
				message.options = new Hashtable<String, Object>();
				message.options
						.put("MSG_OPT_POINTERRELEASEDAFTERDRAG",
								new Integer(
										(int) Math
												.sqrt(dragDistanceX
														* dragDistanceX
														+ dragDistanceY
														* dragDistanceY)));
			}

			lastEvent = message;
			dragDistanceY = 0;
			dragDistanceX = 0;
		}
	}

	/**
	 * Ignored until a press or scroll sets lastEvent. After a type 1 event the delta is taken from
	 * the last press point, and after type 3 from the previous point. Other types are ignored. The
	 * message goes to the top panel without hit testing.
	 */
	@Override
	public void onPointerPressed(int x, int y) {
		if (!panels.empty() && lastEvent != null) {
			Panel peek = (Panel) panels.peek();
			int deltaX;
			int deltaY;

			// The first delta uses scroll-adjusted coordinates against the recorded press; later
			// ones use raw screen coordinates against dragX and dragY.
			if (lastEvent.type == 1) {
				deltaX = scrollX + x - lastPressX;
				deltaY = scrollY + y - lastPressY;
			} else if (lastEvent.type == 3) {
				deltaX = x - dragX;
				deltaY = y - dragY;
			} else {
				return;
			}

			dragX = x;
			dragY = y;
			EventMessage event = new EventMessage(this, peek, null, false, 3,
					x, y, deltaX, deltaY, 0);
			this.lastEvent = event;
			// Absolute values accumulate, e.g. steps (10,-5) then (5,0) give totals 15 and 5 for
			// onPointerDragged to combine.
			dragDistanceX += Math.abs(deltaX);
			dragDistanceY += Math.abs(deltaY);
			peek.dispatchMessage(event);
		}
	}
}
