/*
 * Places and sizes one child widget inside its host widget (content.parent), driven by two bit
 * sets. alignFlags choose a placement: centring, percentage positions and widths, or sitting
 * against an edge or next to a sibling. Matching anchorFlags bits switch the reference from the
 * host to a linked node or to a neighbour found geometrically among the host's children. Further
 * anchor bits pin origins, match widths and resize the host or the content to fit. The node can
 * also move itself within the host's ordered child map. parentRelative offsets host-based
 * positions by the host's scroll amount.
 */
package com.jalrorel.game.montezuma2;

import java.util.Enumeration;

public class LayoutNode {

	public LayoutNode topNeighbor = null;
	public LayoutNode leftNeighbor = null;

	public LayoutNode leftAnchor = null;
	public LayoutNode topAnchor = null;
	public LayoutNode rightAnchor = null;
	public LayoutNode bottomAnchor = null;
	public LayoutNode rightBound = null;

	public LayoutNode alignNode = null;
	public LayoutNode xPercentNode = null;
	public LayoutNode yPercentNode = null;
	public LayoutNode widthNode = null;
	public LayoutNode anchorNode = null;

	public LayoutNode leftOrigin = null;
	public LayoutNode topOrigin = null;
	public LayoutNode widthMatchNode = null;
	public LayoutNode overlapNode = null;
	public LayoutNode bindNode = null;

	public Widget content;
	public int marginLeft = 0;
	public int marginRight = 0;
	public int marginTop = 0;
	public int marginBottom = 0;
	public int posX;
	public int posY;
	public double x;
	public double y;
	public double z;
	public int offset = 0;
	public int padding = 0;
	public boolean visible = true;
	public String lookupName = "";

	public int alignFlags = 0;
	public int anchorFlags = 0;

	public boolean parentRelative = false;
	public int siblingIndex = -5;
	public boolean preserveOffsets = true;


	public LayoutNode (Widget node, int x, int y) {
		content = node;
		posX = x;
		posY = y;
	}

	public LayoutNode (Widget node, int x, int y, String name) {
		content = node;
		lookupName = name;
		posX = x;
		posY = y;
	}

	/**
	 * Does nothing without content or a host. Steps run in a fixed order and later ones overwrite
	 * earlier results: reordering, centring and percentages, edge placement, width stretching,
	 * then origin and width anchors, then host and content resizing. So with both 0x4 and 0x10
	 * set, 0x10 decides posX, and 0x1000 overrides any horizontal alignment.
	 */
	public void applyLayout () {
		if (content == null || content.parent == null) return;

		Widget host = content.parent;
		int mgL = marginLeft;
		int mgR = marginRight;
		int mgT = marginTop;
		int mgB = marginBottom;

		// Host margins are added only for the duration of this call and the saved values are put
		// back at the end, so the stored margins stay this node's own.
		if (preserveOffsets) {
			marginLeft += host.marginLeft;
			marginRight += host.marginRight;
			marginTop += host.marginTop;
			marginBottom += host.marginBottom;
		}
		// fix index
		if (siblingIndex > -5) {
			// siblingIndex codes: -5 leaves the order alone; -1, or any index at or past the last
			// position, moves to the end; -2 moves to the front; -3 moves to bindNode's current
			// index; -4 moves just after bindNode; 0 up to last-1 moves to that index. Values
			// below -5 are reset to -5.
			OrderedMap hostChildren = host.children;
			int tgtIndex = siblingIndex;
			int maxIndex = hostChildren.values().size() - 1;

			if (tgtIndex != -1 && tgtIndex < maxIndex) {
				if (tgtIndex == -2) tgtIndex = 0;
				else if (siblingIndex ==-3) {
					if (hostChildren.containsValue(bindNode)) {
						tgtIndex = hostChildren.indicesOf(bindNode)[0];
					}
					else {
						// Without bindNode among the children the target becomes -1 and no move is
						// made.
						tgtIndex = -1;
					}
				}
				else if (siblingIndex == -4) {
					if (hostChildren.containsValue(bindNode)) {
						if (hostChildren.containsValue(bindNode)) {
							tgtIndex = hostChildren.indicesOf(bindNode)[0];
							// If this node sits before bindNode, removing it shifts bindNode down
							// by one, so the old index already lands after it. Example: [a, this,
							// b, bind]: remove gives bind at 2, and inserting at 3 puts this after
							// bind. Only otherwise is 1 added.
							if (tgtIndex != maxIndex && (!hostChildren.containsValue(this) || hostChildren.indicesOf(this)[0] > tgtIndex))
								tgtIndex++;
						}
						else {
							tgtIndex = -1;
						}
					}
				}
			}
			else {
				tgtIndex = maxIndex;
			}
			
			// The node is removed and reinserted under lookupName, so lookupName must be the key
			// it is stored under in the host's map.
			if (tgtIndex > -1) {
				if (tgtIndex == maxIndex) {
					hostChildren.moveToEnd(lookupName);
				}
				else {
					hostChildren.remove(lookupName);
					hostChildren.insert(lookupName, this, tgtIndex);
				}
			}
		}
		else if (siblingIndex < -5) {
			siblingIndex = -5;
		}

		// process according to alignment
		if ((alignFlags & 0x1) != 0) { // center horizontally
			// Anchor bit 0x1 centres on leftNeighbor instead of the host. Example: host width 200,
			// content 50 gives 100 - 25 = 75. A wider content of 300 gives -50, which is clamped
			// to 0.
			if ((anchorFlags & 0x1) != 0 && leftNeighbor != null) {
				posX = leftNeighbor.posX + (leftNeighbor.content.getWidth() /2) - (content.getWidth() / 2);
			}
			else if (parentRelative) {
				posX = host.getScrollX() + (host.getWidth() /2) - (content.getWidth() / 2);
			}
			else {
				posX = (host.getWidth() /2) - (content.getWidth() / 2);
			}

			if (posX < 0) posX = 0;
		}
		if ((alignFlags & 0x2) != 0) { // center vertically
			// Vertical counterpart of the centring above, using heights, topNeighbor and scrollY.
			if ((anchorFlags & 0x2) != 0 && topNeighbor != null) {
				posY = topNeighbor.posY + (topNeighbor.content.getHeight() /2) - (content.getHeight() / 2);
			}
			else if (parentRelative) {
				posY = host.getScrollY() + (host.getHeight() /2) - (content.getHeight() / 2);
			}
			else {
				posY = (host.getHeight() /2) - (content.getHeight() / 2);
			}

			if (posY < 0) posY = 0;
		}
		if ((alignFlags & 0x100) != 0) { // horizontal % of host width
			// x is a percentage. Host width 320 and x 25 give posX 80. With anchor 0x100 the
			// percentage is taken of xPercentNode's width and added to its posX.
			if ((anchorFlags & 0x100) != 0 && xPercentNode != null) {
				posX = xPercentNode.posX + (int)((float)xPercentNode.content.getWidth() * x / 100f);
			}
			else if (parentRelative) {
				posX = host.getScrollX() + (int)((float)host.getWidth() * x /100f);
			}
			else {
				posX = (int)((float)host.getWidth() * x /100f);
			}
		}
		if ((alignFlags & 0x200) != 0) { // vertical % of host height
			if ((anchorFlags & 0x200) != 0 && yPercentNode != null) {
				posY = yPercentNode.posY + (int)((float)yPercentNode.content.getHeight() * y / 100f);
			}
			else if (parentRelative) {
				posY = host.getScrollY() + (int)((float)host.getHeight() * y /100f);
			}
			else {
				posY = (int)((float)host.getHeight() * y /100f);
			}
		}
		if ((alignFlags & 0x400) != 0) { // width as % of host width
			if ((anchorFlags & 0x400) != 0 && widthNode != null) {
				// z is a percentage of width plus offset. Host width 320, z 50 and offset 10 give
				// 170. With anchor 0x400 widthNode's width is used instead.
				content.setWidth((int)((float)widthNode.content.getWidth() * z / 100f) + offset);
			}
			else {
				int swidth = host.getWidth(), w;
				w = (parentRelative) ? host.getWidth() : swidth;
				content.setWidth(offset + (int)((float)w * z /100f));
			}
		}

		if ((alignFlags & 0x4) != 0) { // to the right of
			// Sits marginLeft to the right of leftAnchor, or else of the nearest visible sibling
			// on the left. Example: a neighbour at 40 with width 60 and marginLeft 5 give 105.
			// With no neighbour it sits at marginLeft.
			if ((anchorFlags & 0x4) != 0) {
				LayoutNode tmp = (leftAnchor != null) ? leftAnchor : findLeftNeighbor();
				if (tmp != null) {
					posX = tmp.posX + tmp.content.getWidth() + marginLeft;
				}
				else {
					posX = marginLeft;
				}
			}
			else if (parentRelative) {
				posX = host.getScrollX() + marginLeft;
			}
			else {
				posX = marginLeft;
			}
		}
		if ((alignFlags & 0x10) != 0) { // to the left of
			if ((anchorFlags & 0x10) != 0) {
				// Right-aligns. Host width 320, content 50 and marginRight 5 give 265. With the
				// anchor bit it ends marginRight left of rightAnchor or the right neighbour.
				LayoutNode tmp = (rightAnchor != null) ? rightAnchor : findRightNeighbor();
				if (tmp != null) {
					posX = tmp.posX - content.getWidth() - marginRight;
				}
				else {
					posX = host.getWidth() - content.getWidth() - marginRight;
				}
			}
			else if (parentRelative) {
				posX = host.getScrollX() + host.getWidth() - content.getWidth() - marginRight;
			}
			else {
				posX = host.getWidth() - content.getWidth() - marginRight;
			}
		}

		if ((alignFlags & 0x8) != 0) { // below
			if ((anchorFlags & 0x8) != 0) {
				// Vertical counterparts of 0x4 and 0x10: 0x8 uses topAnchor or the top neighbour
				// and marginTop, 0x20 uses bottomAnchor or the bottom neighbour and marginBottom.
				LayoutNode tmp = (topAnchor != null) ? topAnchor : findTopNeighbor();
				if (tmp != null) {
					posY = tmp.posY + tmp.content.getHeight() + marginTop;
				}
				else {
					posY = marginTop;
				}
			}
			else if (parentRelative) {
				posY = host.getScrollY() + marginTop;
			}
			else {
				posY = marginTop;
			}
		}
		if ((alignFlags & 0x20) != 0) { // above
			if ((anchorFlags & 0x20) != 0) {
				LayoutNode tmp = (bottomAnchor != null) ? bottomAnchor : findBottomNeighbor();
				if (tmp != null) {
					posY = tmp.posY - content.getHeight() - marginBottom;
				}
				else {
					posY = host.getHeight() - content.getHeight() - marginBottom;
				}
			}
			else if (parentRelative) {
				posY = host.getScrollY() + host.getHeight() - content.getHeight() - marginBottom;
			}
			else {
				posY = host.getHeight() - content.getHeight() - marginBottom;
			}
		}
		if ((alignFlags & 0x40) != 0) { // width, to the right edge
			if ((anchorFlags & 0x40) != 0) {
				// Stretches the width from the posX computed above to a right edge minus
				// marginRight. With a neighbour it applies only if there is room. Example:
				// neighbour at 200, posX 40 and marginRight 10 give width 150; a neighbour at 45
				// leaves the width unchanged.
				LayoutNode tmp = (rightBound != null) ? rightBound : findRightNeighbor();
				if (tmp != null) {
					if (tmp.posX - marginRight > posX) {
						content.setWidth(tmp.posX - posX - marginRight);
					}
				}
				else {
					content.setWidth(host.getWidth() - posX - marginRight);
				}
			}
			else {
				int tmp1 = host.getWidth();
				tmp1 = (parentRelative) ? host.getWidth() + host.getScrollX() : tmp1;
				content.setWidth(tmp1 - posX - marginRight);
			}
		}

		// process according to anchor (note that align + anchor flags are allowed)
		if ((anchorFlags & 0x1000) != 0) {
			// Origin anchors 0x1000 and 0x2000 pin posX or posY to the origin node's position plus
			// margin, or to the host's margin when no origin is set.
			if (leftOrigin == null) {
				posX = (parentRelative) ? host.getScrollX() + marginLeft : marginLeft;
			}
			else {
				posX = leftOrigin.posX + marginLeft;
			}
		}
		if ((anchorFlags & 0x2000) != 0) {
			if (topOrigin == null) {
				posY = (parentRelative) ? host.getScrollY() + marginTop : marginTop;
			}
			else {
				posY = topOrigin.posY + marginTop;
			}
		}
		if ((anchorFlags & 0x4000) != 0) {
			// 0x4000 sets width to the reference width minus both margins plus offset. Host 320,
			// margins 10 and 10, offset 0 give 300.
			if (widthMatchNode == null) {
				int wd = host.getWidth();
				int w = (parentRelative) ? host.getWidth() : wd;
				content.setWidth(w - marginLeft - marginRight + offset);
			}
			else {
				content.setWidth(widthMatchNode.content.getWidth() - marginLeft - marginRight + offset);
			}
		}
		if ((anchorFlags & 0x10000) != 0) {
			// Sets the host width to this content's right edge, for example posX 30 and width 100
			// give 130. The host is marked invisible around the call, then its previous visibility
			// is restored.
			boolean isVis = host.visible;
			host.visible = false;
			host.setWidth(posX + content.getWidth());
			host.visible = isVis;
		}
		if (((anchorFlags & 0x40000) != 0) ||
				((anchorFlags & 0x100000) != 0)) {
			// Finds the visible, non-parentRelative child of content with the rightmost edge.
			// 0x40000 only grows content to that edge plus offset; 0x100000 sets it exactly.
			// Example: a child at 20 with width 80 and offset 4 give 104.
			if (!content.children.isEmpty()) {
				LayoutNode tmp1 = null;
				Enumeration enUm = content.children.values().elements();
				while (enUm.hasMoreElements()) {
					LayoutNode tmp2 = (LayoutNode)enUm.nextElement();
					if (tmp2.content == null || !tmp2.visible) continue;

					if (tmp2.parentRelative) continue;

					if (tmp1 == null || 
							(tmp2.posX + tmp2.content.getWidth()) >
							(tmp1.posX + tmp1.content.getWidth())) {
						tmp1 = tmp2;
					}
				}

				if (tmp1 != null) {
					int tmp2 = tmp1.posX + offset + tmp1.content.getWidth();
					if ((anchorFlags & 0x40000) != 0 && tmp2 > content.getWidth()) {
						boolean isVis = content.visible;
						content.visible = false;
						content.setWidth(tmp2);
						content.visible = isVis;
					}

					if ((anchorFlags & 0x100000) != 0) content.setWidth(tmp2);
				}
			}
		}

		if (preserveOffsets)
		{
			marginLeft = mgL;
			marginRight = mgR;
			marginTop = mgT;
			marginBottom = mgB;
		}
	}

	/**
	 * Among visible siblings whose vertical span (posY to posY+height-1, inclusive) overlaps this
	 * one and that lie left of it, returns the one with the largest posX. Returns null without a
	 * host or a match.
	 */
	public LayoutNode findLeftNeighbor () {
		LayoutNode retval = null;
		if (content == null || content.parent == null) return retval;
		Enumeration enUm = content.parent.children.values().elements();
		while (enUm.hasMoreElements()) {
			LayoutNode tmp = (LayoutNode)enUm.nextElement();
			if (tmp == null || tmp == this) continue;

			if (!tmp.visible) continue;

			if (TextUtils2.rangesOverlap(posY, posY + content.getHeight() - 1, tmp.posY, tmp.posY + tmp.content.getHeight() - 1) &&
					tmp.posX < posX) {
				if (retval == null || tmp.posX > retval.posX) {
					retval = tmp;
				}
			}
		}
		return retval;
	}

	/**
	 * Same search as the left neighbour with horizontal spans, returning the visible sibling above
	 * with the largest posY.
	 */
	public LayoutNode findTopNeighbor () {
		LayoutNode retval = null;
		if (content == null || content.parent == null) return retval;
		Enumeration enUm = content.parent.children.values().elements();
		while (enUm.hasMoreElements()) {
			LayoutNode tmp = (LayoutNode)enUm.nextElement();
			if (tmp == null || tmp == this) continue;

			if (!tmp.visible) continue;

			if (TextUtils2.rangesOverlap(posX, posX + content.getWidth() - 1, tmp.posX, tmp.posX + tmp.content.getWidth() - 1) &&
					tmp.posY < posY) {
				if (retval == null || tmp.posY > retval.posY) {
					retval = tmp;
				}
			}
		}
		return retval;
	}

	/**
	 * Picks the overlapping sibling with the smallest posX greater than this one's; invisible
	 * siblings are not skipped here.
	 */
	public LayoutNode findRightNeighbor () {
		LayoutNode retval = null;
		if (content == null || content.parent == null) return retval;
		Enumeration enUm = content.parent.children.values().elements();
		while (enUm.hasMoreElements()) {
			LayoutNode tmp = (LayoutNode)enUm.nextElement();
			if (tmp == null || tmp == this) continue;

			if (TextUtils2.rangesOverlap(posY, posY + content.getHeight() - 1, tmp.posY, tmp.posY + tmp.content.getHeight() - 1) &&
					tmp.posX > posX) {
				if (retval == null || tmp.posX < retval.posX) {
					retval = tmp;
				}
			}
		}
		return retval;
	}

	/**
	 * Picks the sibling whose horizontal span overlaps and whose posY is the smallest one greater
	 * than this node's; invisible siblings are not skipped.
	 */
	public LayoutNode findBottomNeighbor () {
		LayoutNode retval = null;
		if (content == null || content.parent == null) return retval;
		Enumeration enUm = content.parent.children.values().elements();
		while (enUm.hasMoreElements()) {
			LayoutNode tmp = (LayoutNode)enUm.nextElement();
			if (tmp == null || tmp == this) continue;

			if (TextUtils2.rangesOverlap(posX, posX + content.getWidth() - 1, tmp.posX, tmp.posX + tmp.content.getWidth() - 1) &&
					tmp.posY > posY) {
				if (retval == null || tmp.posY < retval.posY) {
					retval = tmp;
				}
			}
		}
		return retval;
	}
}
