/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package com.jalrorel.game.montezuma2;

class EmptyMarker {
}
