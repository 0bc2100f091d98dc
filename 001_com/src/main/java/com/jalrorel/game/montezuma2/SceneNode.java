/*
 * A TextWidget carrying an extra ordered map of nodes; construction passes through.
 */
package com.jalrorel.game.montezuma2;

public class SceneNode extends TextWidget {

	public OrderedMap nodes = new OrderedMap();
	
	public SceneNode (int dstX, int dstY, String imgRsrc) {
		super(dstX, dstY, imgRsrc);
	}
}
