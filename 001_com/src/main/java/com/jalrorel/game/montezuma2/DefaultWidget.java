/*
 * Adds no members to StoreException; it only gives that type another name.
 */
package com.jalrorel.game.montezuma2;

public class DefaultWidget
  extends StoreException
{
}
