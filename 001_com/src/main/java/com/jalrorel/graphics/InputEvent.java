package com.jalrorel.graphics;

import com.jalrorel.game.engine.screen.graphics.window.BaseWindow;

import java.util.Hashtable;

/**
 * Event passed through the UiElement tree. Routing rewrites x and y in place into each receiving
 * child's local coordinates.
 */
public class InputEvent {
	public EventTarget source;
	public BaseWindow host;
	public EventTarget target;
	public boolean bubbles;
	public int type = 0;

	public int x;
	public int y;
	public int extraA;
	public int extraB;
	public int extraC;

	public Hashtable data = null;

	public boolean consumed = false;

	/**
	 * Shorter form, with extraA and extraB set to 0.
	 */
	public InputEvent(final EventTarget source, final BaseWindow host, final EventTarget target, final boolean bubbles, final int type, final int x, final int y, final int extraC) {
		this(source, host, target, bubbles, type, x, y, 0, 0, extraC);
	}

	public InputEvent(EventTarget source, BaseWindow host, EventTarget target, boolean bubbles, int type, int x, int y, int extraA, int extraB, int extraC) {
		this.source = source;
		this.host = host;
		this.target = target;
		this.bubbles = bubbles;
		this.type = type;
		this.x = x;
		this.y = y;
		this.extraA = extraA;
		this.extraB = extraB;
		this.extraC = extraC;
	}
}
