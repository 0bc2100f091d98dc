/*
 * An empty package-private class with no members or behavior.
 */
package com.jalrorel.game.montezuma2;

class Placeholder2 {
}
