/*
 * Empty package-private class with no fields or methods.
 */
package com.jalrorel.game.montezuma2;

class NullHolder {
}
