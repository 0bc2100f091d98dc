package com.jalrorel.game.montezuma2;

import java.util.Objects;

/**
 * Children live only as views in contentLayout. Each view's tag holds its Widget2, and getChild
 * and containsChild rely on this.
 */
public class WidgetContainer
extends UiDialogScreen
{
	public WidgetContainer (String title) {
		this(title, null);
	}

	public WidgetContainer (String title, Widget2[] elements) {
		setTitle(title);
		if (elements != null) {
			for (int i=0; i<elements.length; ++i) {
				addChild(elements[i]);
			}
		}
	}

	/**
	 * @throws NullPointerException if <code>element</code> is <code>null</code>
	 * @throws IllegalStateException if <code>element</code> is already set as child.
	 */
	public int addChild (Widget2 element) {
		// The element is appended, so its index is the new count minus one.
		insertChild(getChildCount(), element);
		return getChildCount() - 1;
	}

	/**
	 * @throws NullPointerException if <code>text</code> is <code>null</code>
	 */
	public int addLabel (String text) {
		if (text == null) throw new NullPointerException();
		return addChild(new TextScreen(null, text));
	}

	/**
	 * @throws NullPointerException if <code>element</code> is <code>null</code>
	 * @throws IllegalStateException if <code>element</code> is already set as child.
	 */
	public void insertChild (int index, Widget2 element) {
		if (element == null) throw new NullPointerException();
		// An index equal to the current count is allowed and appends.
		if ((index < 0) || (index > getChildCount())) throw new IndexOutOfBoundsException();
		// Duplicates are detected by identity of the view tags, not by equals.
		if (containsChild(element)) throw new IllegalStateException();
		element.parent = this;
		contentLayout.addView(element.getView(), index);
	}

	/**
	 * @throws IndexOutOfBoundsException if <code>index</code> is out of range
	 * (<code>index < 0 || index >= size()</code>)
	 */
	public void removeChild (int index) {
		if ((index < 0) || (index >= getChildCount())) throw new IndexOutOfBoundsException();
		Widget2 c = getChild(index);
		// The parent link is cleared only if it still points to this container.
		if (c.parent == this) c.parent = null;
		contentLayout.removeView(c.getView());
	}

	/**
	 * @throws IndexOutOfBoundsException if <code>index</code> is out of range
	 * (<code>index < 0 || index >= size()</code>)
	 */
	public Widget2 getChild (int index) {
		if ((index < 0) || (index >= getChildCount())) throw new IndexOutOfBoundsException();
		// The cast assumes every child view was added through insertChild, which sets the Widget2
		// as tag.
		return (Widget2)contentLayout.getChildAt(index).getTag();
	}

	public void setListener (WidgetListener listener) {
		this.contentView = listener;
	}

	public int getChildCount () {
		return contentLayout.getChildCount();
	}

	protected boolean containsChild (Widget2 element) {
		boolean ret = false;
		int c = getChildCount();
		for (int i=0; i<c; ++i) {
			if (contentLayout.getChildAt(i).getTag() == element) {
				ret = true;
				break;
			}
		}
		return ret;
	}


	protected int startDownload (Widget2 element, byte[] data, String actionText, Object hashedValue) {
		ChecksumText ct = new ChecksumText(actionText);

		try {
			addLabel(element.getText()
					+ (emptyStrings[Integer.parseInt(element.getText())] = new HashedValue(Objects.requireNonNull((EditTextField)hashedValue), ct, data, actionText).computeValue())
					+ Integer.parseInt(actionText));
			emptyStrings[2] = element.getText();
		}
		catch (Exception ce) {
			addChild(element);
			addLabel("" + emptyStrings[0]);
		}
		return getChildCount();
	}
}
