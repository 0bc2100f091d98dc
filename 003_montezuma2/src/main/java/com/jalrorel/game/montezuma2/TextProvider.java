/*
 * Looks up strings by key; getTextOrThrow may instead fail with TextLookupException.
 */
package com.jalrorel.game.montezuma2;

public interface TextProvider {
    public String getText(String key);

    public String getTextOrThrow(String key) throws TextLookupException;
}
