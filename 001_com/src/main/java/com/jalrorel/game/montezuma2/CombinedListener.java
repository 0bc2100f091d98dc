/*
 * Combines the StreamSource and OutputStreamSource contracts into one type without adding members.
 */
package com.jalrorel.game.montezuma2;

public interface CombinedListener extends StreamSource, OutputStreamSource {
}
