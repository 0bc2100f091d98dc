/*
 * Empty class; it declares no fields or methods.
 */
package com.jalrorel.game.montezuma2;

class Marker2
{
}
