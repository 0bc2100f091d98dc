/*
 * Maps a string to an integer id through getStringId; implementations decide the mapping.
 */
package com.jalrorel.game.montezuma2;

public interface StringIdLookup
{
    public int getStringId(String paramString);
}
