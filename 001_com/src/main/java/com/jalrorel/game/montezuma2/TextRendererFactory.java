/*
 * Hands out one FilteredTextRenderer per resource path, creating and caching it on first request
 * so later calls share the loaded font.
 */
package com.jalrorel.game.montezuma2;

import java.util.Hashtable;

public class TextRendererFactory
{
	private static Hashtable rendererCache = new Hashtable();

	public static TextRenderer getRenderer (String resPath) {
		TextRenderer ret = null;
		TextRenderer tmp = (TextRenderer)rendererCache.get(resPath);
		if (tmp != null) {
			ret = tmp;
		}
		else {
			ret = new FilteredTextRenderer(resPath);
			rendererCache.put(resPath, ret);
		}
		return ret;
	}
}
