/*
 * Callback that Item.notifyStateChanged invokes with the changed item.
 */
package javax.microedition.lcdui;

public interface ItemStateListener {
	void itemStateChanged(Item item);
}
