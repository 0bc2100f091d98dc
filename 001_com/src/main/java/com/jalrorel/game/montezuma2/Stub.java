/*
 * Declares an empty package-private class with no members.
 */
package com.jalrorel.game.montezuma2;

class Stub {
}
