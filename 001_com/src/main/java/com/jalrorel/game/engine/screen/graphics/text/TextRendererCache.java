/*
 * Caches FontTextRenderer instances in a static Hashtable keyed by path, so each font resource is
 * loaded the first time its path is asked for and the same renderer is handed back afterwards.
 */
package com.jalrorel.game.engine.screen.graphics.text;

import java.util.Hashtable;

// Keeps one renderer per font path.
public class TextRendererCache {
    private static Hashtable renderers = new Hashtable();

    public static TextRenderer getRenderer(String fontPath) {
        TextRenderer renderer = null;
        Object cached = renderers.get(fontPath);
        if (cached != null) {
            renderer = (TextRenderer) cached;
        } else {
            renderer = new FontTextRenderer(fontPath);
            renderers.put(fontPath, renderer);
        }
        return renderer;
    }
}
