package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

/**
 * Event passed through the Widget tree. Routing rewrites x and y in place into each receiving
 * child's local coordinates.
 */
public class EventMessage {
	public Displayable source;
	public Panel host;
	public Displayable target;
	public boolean bubbles;
	public int type = 0;

	public int x;
	public int y;
	public int extraA;
	public int extraB;
	public int extraC;

	public Hashtable options = null;

	public boolean consumed = false;

	/**
	 * Shorter form, with extraA and extraB set to 0.
	 */
	public EventMessage(final Displayable source, final Panel host, final Displayable target, final boolean bubbles, final int type, final int x, final int y, final int extraC) {
		this(source, host, target, bubbles, type, x, y, 0, 0, extraC);
	}

	public EventMessage(Displayable source, Panel host, Displayable target, boolean bubbles, int type, int x, int y, int extraA, int extraB, int extraC) {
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
