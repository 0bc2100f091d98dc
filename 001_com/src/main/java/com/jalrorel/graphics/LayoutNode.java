/*
 * Places and sizes one UiElement inside its parent according to bit flags in anchorFlags and
 * relativeFlags. update reads the parent's size and margins and the sibling nodes in the parent's
 * children map. It then runs fixed steps in order: reordering by animIndex, centring, percent
 * position and width, edge pinning, stretching, anchor references, and finally growing the parent
 * or its own element to fit. Later steps overwrite the posX, posY or width set by earlier ones, so
 * that order decides which wins when several bits are set. The neighbour searches read the
 * siblings' current positions, so siblings laid out earlier affect this node.
 */
package com.jalrorel.graphics;

import com.jalrorel.game.engine.screen.util.OrderedMap;
import com.jalrorel.game.engine.screen.util.TextUtils2;

import java.util.Enumeration;

public class LayoutNode {
   public UiElement element;
   public int posX;
   public int posY;
   /**
    * Percent of the parent's or widthRef's width used when anchorFlags bit 1024 is set.
    */
   public double percentWidth;
   /**
    * Percent of the parent's or leftRef's width that gives posX under anchorFlags bit 256.
    */
   public double x;
   /**
    * Percent of the parent's or topRef's height that gives posY under anchorFlags bit 512.
    */
   public double percentY;
   public LayoutNode anchorTop = null;
   public LayoutNode anchorLeft = null;
   public LayoutNode leftNeighbor = null;
   public LayoutNode topNeighbor = null;
   public LayoutNode rightNeighbor = null;
   public LayoutNode bottomNeighbor = null;
   public LayoutNode nextNeighbor = null;
   public LayoutNode heightRef = null;
   public LayoutNode leftRef = null;
   public LayoutNode topRef = null;
   public LayoutNode widthRef = null;
   public LayoutNode refL = null;
   public LayoutNode leftAnchor = null;
   public LayoutNode topAnchor = null;
   public LayoutNode widthAnchor = null;
   public LayoutNode refP = null;
   /**
    * Sibling whose index in the parent's children decides where this node moves when animIndex is
    * -3 or -4.
    */
   public LayoutNode self = null;
   /**
    * Extra offsets used when pinning edges; the parent's margins are added to them for the
    * duration of one update when accumulate is true.
    */
   public int accumLeft = 0;
   public int accumTop = 0;
   public int accumRight = 0;
   public int accumBottom = 0;
   /**
    * Pixels added to widths computed by bits 1024 and 16384 and to the extent fitted by bits
    * 262144 and 1048576.
    */
   public int gap = 0;
   public int spare = 0;
   public boolean visible = true;
   public String id = "";
   public int anchorFlags = 0;
   public int relativeFlags = 0;
   public boolean relative = false;
   /**
    * -5 means no reordering. Values above -5 choose a slot in the parent's children on every
    * update, and values below -5 are reset to -5.
    */
   public int animIndex = -5;
   public boolean accumulate = true;

   public LayoutNode(UiElement element, int posX, int posY) {
      this.element = element;
      this.posX = posX;
      this.posY = posY;
   }

   public LayoutNode(UiElement element, int posX, int posY, String id) {
      this.element = element;
      this.id = id;
      this.posX = posX;
      this.posY = posY;
   }

   public void update() {
      // A node with no element, or whose element has no parent, keeps its current position and
      // size.
      if(this.element != null && this.element.parent != null) {
         UiElement parent = this.element.parent;
         int ol = this.accumLeft;
         int ot = this.accumTop;
         int or = this.accumRight;
         int ob = this.accumBottom;
         // the parent's margins apply only for this pass and are taken off again at the end
         if(this.accumulate) {
            this.accumLeft += parent.marginLeft;
            this.accumTop += parent.marginTop;
            this.accumRight += parent.marginRight;
            this.accumBottom += parent.marginBottom;
         }

         int i;
         // Reordering: -1, or any index at or past the last one, moves the entry keyed by id to
         // the end. -2 moves it to index 0, and other non-negative indexes are used as given. For
         // example, with children [A, self, B, this], -3 gives [A, this, self, B].
         if(this.animIndex > -5) {
            OrderedMap c1 = parent.children;
            i = this.animIndex;
            int last = c1.values().size() - 1;
            if(i != -1 && i < last) {
               if(i == -2) {
                  i = 0;
               } else if(this.animIndex == -3) {
                  if(c1.containsValue(this.self)) {
                     i = c1.indexesOf(this.self)[0];
                  } else {
                     i = -1;
                  }
               } else if(this.animIndex == -4 && c1.containsValue(this.self)) {
                  if(c1.containsValue(this.self)) {
                     i = c1.indexesOf(this.self)[0];
                     if(i == last) {
                        i = last;
                     } else if(!c1.containsValue(this) || c1.indexesOf(this)[0] > i) {
                        ++i;
                     }
                  } else {
                     i = -1;
                  }
               }
            } else {
               i = last;
            }

            // A resolved i of -1, such as when self is absent for -3, leaves the order unchanged.
            if(i > -1) {
               if(i == last) {
                  c1.moveToEnd(this.id);
               } else {
                  c1.remove(this.id);
                  c1.putAt(this.id, this, i);
               }
            }
         } else if(this.animIndex < -5) {
            this.animIndex = -5;
         }

         // Bit 1 centres horizontally, either on anchorLeft or in the parent. For example, a
         // parent 100 wide and an element 30 wide give posX 35. Negative results clamp to 0, so an
         // element wider than its parent starts at the left edge.
         if((this.anchorFlags & 1) != 0) {
            if((this.relativeFlags & 1) != 0 && this.anchorLeft != null) {
               this.posX = this.anchorLeft.posX + this.anchorLeft.element.getWidth() / 2 - this.element.getWidth() / 2;
            } else if(this.relative) {
               this.posX = parent.getX() + parent.getWidth() / 2 - this.element.getWidth() / 2;
            } else {
               this.posX = parent.getWidth() / 2 - this.element.getWidth() / 2;
            }

            if(this.posX < 0) {
               this.posX = 0;
            }
         }

         // Bit 2 centres vertically in the same way, using anchorTop or the parent's height, and
         // is also clamped at 0.
         if((this.anchorFlags & 2) != 0) {
            if((this.relativeFlags & 2) != 0 && this.anchorTop != null) {
               this.posY = this.anchorTop.posY + this.anchorTop.element.getHeight() / 2 - this.element.getHeight() / 2;
            } else if(this.relative) {
               this.posY = parent.getY() + parent.getHeight() / 2 - this.element.getHeight() / 2;
            } else {
               this.posY = parent.getHeight() / 2 - this.element.getHeight() / 2;
            }

            if(this.posY < 0) {
               this.posY = 0;
            }
         }

         // Bit 256 places the element at a percent of the width. For example, x = 25 and a parent
         // 240 wide give posX 60; the fraction is truncated toward zero.
         if((this.anchorFlags & 256) != 0) {
            if((this.relativeFlags & 256) != 0 && this.leftRef != null) {
               this.posX = this.leftRef.posX + (int)((float)this.leftRef.element.getWidth() * this.x / 100.0);
            } else if(this.relative) {
               this.posX = parent.getX() + (int)((float)parent.getWidth() * this.x / 100.0);
            } else {
               this.posX = (int)((float)parent.getWidth() * this.x / 100.0);
            }
         }

         if((this.anchorFlags & 512) != 0) {
            if((this.relativeFlags & 512) != 0 && this.topRef != null) {
               this.posY = this.topRef.posY + (int)((float)this.topRef.element.getHeight() * this.percentY / 100.0);
            } else if(this.relative) {
               this.posY = parent.getY() + (int)((float)parent.getHeight() * this.percentY / 100.0);
            } else {
               this.posY = (int)((float)parent.getHeight() * this.percentY / 100.0);
            }
         }

         // Bit 1024 sets the width to a percent plus gap. For example, 50 percent of 240 plus a
         // gap of 4 gives 124.
         if((this.anchorFlags & 1024) != 0) {
            if((this.relativeFlags & 1024) != 0 && this.widthRef != null) {
               this.element.setWidth((int)((float)this.widthRef.element.getWidth() * this.percentWidth / 100.0) + this.gap);
            } else {
               int pw = parent.getWidth();
               if(this.relative) {
                  pw = parent.getWidth();
               }

               this.element.setWidth((int)((float)pw * this.percentWidth / 100.0) + this.gap);
            }
         }

         // Bit 4 pins the left edge. It sits accumLeft past the right edge of the left neighbour,
         // which is either set explicitly or found by search; with no neighbour it sits accumLeft
         // from the parent's left.
         if((this.anchorFlags & 4) != 0) {
            if((this.relativeFlags & 4) != 0) {
               LayoutNode leftNode;
               if(this.leftNeighbor != null) {
                  leftNode = this.leftNeighbor;
               } else {
                  leftNode = this.findLeftNeighbor();
               }

               if(leftNode != null) {
                  this.posX = leftNode.posX + leftNode.element.getWidth() + this.accumLeft;
               } else {
                  this.posX = this.accumLeft;
               }
            } else if(this.relative) {
               this.posX = parent.getX() + this.accumLeft;
            } else {
               this.posX = this.accumLeft;
            }
         }

         // Bit 16 pins the right edge. For example, a parent 240 wide, an element 40 wide and
         // accumRight 5 give posX 195. With a neighbour, the edge sits accumRight before that
         // neighbour's posX instead.
         if((this.anchorFlags & 16) != 0) {
            if((this.relativeFlags & 16) != 0) {
               LayoutNode rightNode;
               if(this.rightNeighbor != null) {
                  rightNode = this.rightNeighbor;
               } else {
                  rightNode = this.findRightNeighbor();
               }

               if(rightNode != null) {
                  this.posX = rightNode.posX - this.element.getWidth() - this.accumRight;
               } else {
                  this.posX = parent.getWidth() - this.element.getWidth() - this.accumRight;
               }
            } else if(this.relative) {
               this.posX = parent.getX() + parent.getWidth() - this.element.getWidth() - this.accumRight;
            } else {
               this.posX = parent.getWidth() - this.element.getWidth() - this.accumRight;
            }
         }

         // Bit 8 places the top edge accumTop below the upper neighbour's bottom, or accumTop from
         // the parent's top when there is no neighbour.
         if((this.anchorFlags & 8) != 0) {
            if((this.relativeFlags & 8) != 0) {
               LayoutNode topNode;
               if(this.topNeighbor != null) {
                  topNode = this.topNeighbor;
               } else {
                  topNode = this.findTopNeighbor();
               }

               if(topNode != null) {
                  this.posY = topNode.posY + topNode.element.getHeight() + this.accumTop;
               } else {
                  this.posY = this.accumTop;
               }
            } else if(this.relative) {
               this.posY = parent.getY() + this.accumTop;
            } else {
               this.posY = this.accumTop;
            }
         }

         // Bit 32 places the bottom edge accumBottom above the lower neighbour's top, or above the
         // parent's bottom when there is no neighbour.
         if((this.anchorFlags & 32) != 0) {
            if((this.relativeFlags & 32) != 0) {
               LayoutNode bottomNode;
               if(this.bottomNeighbor != null) {
                  bottomNode = this.bottomNeighbor;
               } else {
                  bottomNode = this.findBottomNeighbor();
               }

               if(bottomNode != null) {
                  this.posY = bottomNode.posY - this.element.getHeight() - this.accumBottom;
               } else {
                  this.posY = parent.getHeight() - this.element.getHeight() - this.accumBottom;
               }
            } else if(this.relative) {
               this.posY = parent.getY() + parent.getHeight() - this.element.getHeight() - this.accumBottom;
            } else {
               this.posY = parent.getHeight() - this.element.getHeight() - this.accumBottom;
            }
         }

         // Bit 64 stretches the width up to the next node on the right, less accumRight. When that
         // node is not strictly past posX plus accumRight, the width is left alone; without a next
         // node the element stretches to the parent's right edge.
         if((this.anchorFlags & 64) != 0) {
            if((this.relativeFlags & 64) != 0) {
               LayoutNode nextNode;
               if(this.nextNeighbor != null) {
                  nextNode = this.nextNeighbor;
               } else {
                  nextNode = this.findRightNeighbor();
               }

               if(nextNode != null) {
                  if(nextNode.posX - this.accumRight > this.posX) {
                     this.element.setWidth(nextNode.posX - this.posX - this.accumRight);
                  }
               } else {
                  this.element.setWidth(parent.getWidth() - this.posX - this.accumRight);
               }
            } else {
               int pw1 = parent.getWidth();
               if(this.relative) {
                  // In relative mode posX includes the parent's X, so the right limit adds it too.
                  pw1 = parent.getWidth() + parent.getX();
               }

               this.element.setWidth(pw1 - this.posX - this.accumRight);
            }
         }

         // Bits 4096 and 8192 copy the position of leftAnchor or topAnchor and add the accum
         // offset. They run after the edge pins, so they take precedence over them.
         if((this.relativeFlags & 4096) != 0) {
            if(this.leftAnchor == null) {
               if(this.relative) {
                  this.posX = parent.getX() + this.accumLeft;
               } else {
                  this.posX = this.accumLeft;
               }
            } else {
               this.posX = this.leftAnchor.posX + this.accumLeft;
            }
         }

         if((this.relativeFlags & 8192) != 0) {
            if(this.topAnchor == null) {
               if(this.relative) {
                  this.posY = parent.getY() + this.accumTop;
               } else {
                  this.posY = this.accumTop;
               }
            } else {
               this.posY = this.topAnchor.posY + this.accumTop;
            }
         }

         // Bit 16384 fills the reference width less both side offsets plus gap. For example, 240 -
         // 5 - 5 + 0 gives 230.
         if((this.relativeFlags & 16384) != 0) {
            if(this.widthAnchor == null) {
               int pw2 = parent.getWidth();
               if(this.relative) {
                  pw2 = parent.getWidth();
               }

               this.element.setWidth(pw2 - this.accumLeft - this.accumRight + this.gap);
            } else {
               this.element.setWidth(this.widthAnchor.element.getWidth() - this.accumLeft - this.accumRight + this.gap);
            }
         }

         // stretch the parent so that it ends where this node ends
         if((this.relativeFlags & 65536) != 0) {
            // The parent's lock is cleared only for this call and then restored, so its own lock
            // setting does not change.
            boolean parentLocked = parent.sizeLocked;
            parent.sizeLocked = false;
            parent.setWidth(this.posX + this.element.getWidth());
            parent.sizeLocked = parentLocked;
         }

         // fit the width to the right-most visible, non-relative child
         if(((this.relativeFlags & 262144) != 0 || (this.relativeFlags & 1048576) != 0) && !this.element.children.isEmpty()) {
            LayoutNode widest = null;
            Enumeration childNodes = this.element.children.values().elements();

            while(childNodes.hasMoreElements()) {
               LayoutNode child = (LayoutNode)childNodes.nextElement();
               if(child.element != null && child.visible && !child.relative && (widest == null || child.posX + child.element.getWidth() > widest.posX + widest.element.getWidth())) {
                  widest = child;
               }
            }

            if(widest != null) {
               int extent = widest.posX + this.gap + widest.element.getWidth();
               if((this.relativeFlags & 262144) != 0 && extent > this.element.getWidth()) {
                  boolean lockOld1 = this.element.sizeLocked;
                  this.element.sizeLocked = false;
                  this.element.setWidth(extent);
                  this.element.sizeLocked = lockOld1;
               }

               if((this.relativeFlags & 1048576) != 0) {
                  this.element.setWidth(extent);
               }
            }
         }

         // Restores the offsets saved at the start, so repeated updates do not pile up the
         // parent's margins.
         if(this.accumulate) {
            this.accumLeft = ol;
            this.accumTop = ot;
            this.accumRight = or;
            this.accumBottom = ob;
         }

      }
   }

   /**
    * Among visible siblings whose row span overlaps this one, returns the closest sibling strictly
    * to the left, meaning the largest posX below this node's own. It returns null when there is no
    * parent or no match. Spans are inclusive: posY 10 with height 20 covers rows 10 to 29, which
    * overlaps a sibling at posY 25 with height 10.
    */
   public LayoutNode findLeftNeighbor() {
      LayoutNode best = null;
      if(this.element != null && this.element.parent != null) {
         Enumeration en = this.element.parent.children.values().elements();

         while(true) {
            LayoutNode other;
            do {
               do {
                  do {
                     if(!en.hasMoreElements()) {
                        return best;
                     }

                     other = (LayoutNode)en.nextElement();
                  } while(other == null);
               } while(other == this);
            } while(!other.visible);

            if(TextUtils2.rangesOverlap(this.posY, this.posY + this.element.getHeight() - 1, other.posY, other.posY + other.element.getHeight() - 1) && other.posX < this.posX && (best == null || other.posX > best.posX)) {
               best = other;
            }
         }
      } else {
         return best;
      }
   }

   /**
    * Same search on columns: among visible siblings whose column span overlaps this one, returns
    * the nearest sibling above, meaning the largest posY below this node's own.
    */
   public LayoutNode findTopNeighbor() {
      LayoutNode best = null;
      if(this.element != null && this.element.parent != null) {
         Enumeration en = this.element.parent.children.values().elements();

         while(true) {
            LayoutNode other;
            do {
               do {
                  do {
                     if(!en.hasMoreElements()) {
                        return best;
                     }

                     other = (LayoutNode)en.nextElement();
                  } while(other == null);
               } while(other == this);
            } while(!other.visible);

            if(TextUtils2.rangesOverlap(this.posX, this.posX + this.element.getWidth() - 1, other.posX, other.posX + other.element.getWidth() - 1) && other.posY < this.posY && (best == null || other.posY > best.posY)) {
               best = other;
            }
         }
      } else {
         return best;
      }
   }

   /**
    * Returns the nearest overlapping sibling with a larger posX. This search considers every other
    * sibling, whether visible or not.
    */
   public LayoutNode findRightNeighbor() {
      LayoutNode best = null;
      if(this.element != null && this.element.parent != null) {
         Enumeration en = this.element.parent.children.values().elements();

         while(en.hasMoreElements()) {
            LayoutNode other = (LayoutNode)en.nextElement();
            if(other != null && other != this && TextUtils2.rangesOverlap(this.posY, this.posY + this.element.getHeight() - 1, other.posY, other.posY + other.element.getHeight() - 1) && other.posX > this.posX && (best == null || other.posX < best.posX)) {
               best = other;
            }
         }

         return best;
      } else {
         return best;
      }
   }

   /**
    * Returns the nearest column-overlapping sibling with a larger posY. As in the right search,
    * every other sibling counts regardless of visibility.
    */
   public LayoutNode findBottomNeighbor() {
      LayoutNode best = null;
      if(this.element != null && this.element.parent != null) {
         Enumeration en = this.element.parent.children.values().elements();

         while(en.hasMoreElements()) {
            LayoutNode other = (LayoutNode)en.nextElement();
            if(other != null && other != this && TextUtils2.rangesOverlap(this.posX, this.posX + this.element.getWidth() - 1, other.posX, other.posX + other.element.getWidth() - 1) && other.posY > this.posY && (best == null || other.posY < best.posY)) {
               best = other;
            }
         }

         return best;
      } else {
         return best;
      }
   }
}
