/*
 * Callback interface that receives one x, y coordinate pair per call.
 */
package com.jalrorel.game.montezuma2;

public abstract interface CoordinateListener
{
  public abstract void onCoordinate(int x, int y);
}
