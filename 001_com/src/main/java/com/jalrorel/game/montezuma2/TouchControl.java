/*
 * Contract for an on-screen touch control. createButton builds a Renderable from an image,
 * position, flags, toggle mode and press and release listeners, and the other methods cover
 * updating, enabling, hit tests and state queries.
 */
package com.jalrorel.game.montezuma2;

public abstract interface TouchControl {
	public abstract Renderable createButton(AsyncImage image,
			int x, int y, int flags, boolean toggle,
			ObjectListener pressListener,
			ObjectListener releaseListener);

	public abstract void update();

	public abstract void setListener(ScreenWrapper screen);

	public abstract void setEnabled(boolean enabled);

	public abstract boolean contains(int action, int mappedKey);

	public abstract boolean hitTest(int action, int x, int y);

	public abstract boolean isPressed();

	public abstract boolean isHovered();

	public abstract boolean isFocused();

	public abstract boolean isActive();
}
