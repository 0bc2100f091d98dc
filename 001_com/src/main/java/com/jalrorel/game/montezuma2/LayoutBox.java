/*
 * Computes an item's rectangle inside an ItemMenu from an offset, size, origin and anchor flags.
 * bounds holds left, top, right and bottom, and center holds the midpoint.
 */
package com.jalrorel.game.montezuma2;

public class LayoutBox
{
  public int[] bounds;
  public int[] center = new int[2];
  public int commandId;
  public boolean visible;
  protected ItemMenu owner;
  
  public LayoutBox(ItemMenu layout, int itemLeft, int itemTop, int width, int height, int originLeft, int originTop, int anchor, int depth)
  {
    owner = layout;
    commandId = depth;
    visible = true;
    
    int ownerHeight = owner.height;
    int ownerWidth = owner.width;
    
    // Horizontal placement measures from owner.height and vertical placement from owner.width.
    // Example: height 240, itemLeft 10, anchor 0x1 gives x 130; originLeft 20 and width 40 then
    // give bounds 110 to 150 and center 130.
    int pos_x = (anchor & 0x8) == 8 ? ownerHeight - itemLeft : (anchor & 0x1) == 1 ? (ownerHeight >> 1) + itemLeft : itemLeft;
    int pos_y = (anchor & 0x20) == 32 ? ownerWidth - itemTop : (anchor & 0x2) == 2 ? (ownerWidth >> 1) + itemTop : itemTop;
    
    bounds = new int[4];
    bounds[0] = (pos_x - originLeft);
    bounds[1] = (pos_y - originTop);
    
    bounds[2] = (bounds[0] + width);
    bounds[3] = (bounds[1] + height);
    center[0] = (bounds[0] + (width >> 1));
    center[1] = (bounds[1] + (height >> 1));
  }
  
  /**
   * Always returns false for any event.
   */
  public boolean hitTest(int eventType)
  {
    return false;
  }
}
