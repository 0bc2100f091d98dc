/*
 * Speech bubble dialog whose tail points at an anchor point. The constructor picks the screen
 * quadrant of the anchor, places the box diagonally away from it toward the screen center, and
 * clamps the box inside the screen. It then lays out the button row and centers the wrapped text
 * and the optional overlay vertically. Here the field width holds the vertical size and height the
 * horizontal one, as the checks against screenHeight and screenWidth show. onHide draws the text
 * and overlay, paintExtras draws the tail, and onPaint advances the frame that makes the tail bob.
 */
package com.jalrorel.game.montezuma2;

public class SpeechBubble extends MenuItem2 {
	private int spriteId;
	/**
	 * Anchor quadrant: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; the tail sprite
	 * frame is side + 1.
	 */
	private int side;
	private int frameWidth;
	private int frameHeight;
	private int overlayId;
	private int overlayWidth;
	private int overlayHeight;
	private int tailOffset;
	private int animFrame;
	/**
	 * The tail position is held relative to the box, so it moves opposite to any shift made while
	 * clamping.
	 */
	private int arrowX;
	private int arrowY;

	public SpeechBubble(BaseScreen screen, int anchorX, int anchorY, int boxWidth, int boxHeight, int textId, int spriteId, int overlayId, int[] itemIds, int[] itemOverlays, int flags) {
		super(screen, boxWidth, boxHeight, null, LocalizedStrings.get("T" + textId), 1, flags);

		this.spriteId = spriteId;

		int[][] hitboxes = TileMapRenderer.readHitboxes(spriteId, 0);
		this.frameWidth = hitboxes[0][2];
		this.frameHeight = hitboxes[0][3];
		this.overlayId = overlayId;

		int screenWidth = screen.getWidth();
		int screenHeight = screen.getHeight();
		if (anchorX < screenWidth / 2) {
			if (anchorY < screenHeight / 2) {
				this.side = 0;
			} else {
				this.side = 3;
			}
		} else if (anchorY < screenHeight / 2) {
			this.side = 1;
		} else {
			this.side = 2;
		}
		this.tailOffset = measureTextHeight();
		// The vertical size is at least the text height plus one and a half line gaps, then
		// snapped by TileMapRenderer.snapHeight.
		int minHeight = this.tailOffset + this.lineGap + this.lineGap / 2;

		this.width = (boxHeight <= minHeight ? minHeight : boxHeight);
		this.width = TileMapRenderer.snapHeight(this.width, screen.getHeight(),
				this.layoutMode);

		if (overlayId >= 0) {
			int[][] overlayBox = TileMapRenderer.readHitboxes(overlayId, 0);
			this.overlayWidth = overlayBox[0][2];
			this.overlayHeight = overlayBox[0][3];

			// Grows the box one line gap at a time until at least half a gap is left below the
			// text and overlay: with a size of 100, a gap of 10, text 60 and overlay 30, the space
			// is 0, so the size becomes 110 and the space becomes 10.
			for (int gapCheck = this.width - this.lineGap - (this.tailOffset + this.overlayHeight); gapCheck < this.lineGap >> 1; gapCheck = this.width - this.lineGap - (this.tailOffset + this.overlayHeight)) {
				this.width += this.lineGap;
			}
		}
		int offset = LayoutConfig.getTableValue(94) << 1;

		// The box starts one sprite frame past the anchor on the side facing the screen center;
		// the tail starts back at the anchor, inset by twice table value 94.
		if (this.side == 0) {
			this.offsetX = (this.frameWidth + anchorX);
			this.offsetY = (this.frameHeight + anchorY);
			this.arrowX = (-this.frameWidth + offset);
			this.arrowY = (offset + -this.frameHeight);
		} else if (this.side == 1) {
			this.offsetX = (anchorX - this.frameWidth - this.height);
			this.offsetY = (this.frameHeight + anchorY);
			this.arrowX = (this.height - offset);
			this.arrowY = (offset + -this.frameHeight);
		} else if (this.side == 2) {
			this.offsetX = (anchorX - this.frameWidth - this.height);
			this.offsetY = (anchorY - this.frameHeight - this.width);
			this.arrowX = (this.height - offset);
			this.arrowY = (this.width - offset);
		} else {
			this.offsetX = (this.frameWidth + anchorX);
			this.offsetY = (anchorY - this.frameHeight - this.width);
			this.arrowX = (-this.frameWidth + offset);
			this.arrowY = (this.width - offset);
		}

		// Pushing the box back on screen adds the same amount to the tail: offsetX -20 becomes 0
		// and arrowX drops by 20, so the tail still points at the anchor.
		if (this.offsetX < 0) {
			this.arrowX += this.offsetX;
			this.offsetX = 0;
		} else if (this.offsetX + this.height > screenWidth) {
			int overflow = this.offsetX + this.height - screenWidth;
			this.arrowX += overflow;
			this.offsetX -= overflow;
		}

		if (this.offsetY < 0) {
			this.arrowY += this.offsetY;
			this.offsetY = 0;
		} else if (this.offsetY + this.width > screenHeight) {
			int overflow = this.offsetY + this.width - screenHeight;
			this.arrowY += overflow;
			this.offsetY -= overflow;
		}

		int metricsHeight = getScreenMetrics()[3];
		int itemWidth = indexOfWidest(itemIds);
		int itemSpacing = LayoutConfig.getTableValue(36);
		// The button row is centered on x 0; each button gets the value from indexOfWidest as its
		// width, followed by the spacing from table value 36.
		int startX = -(totalHeight(itemIds) >> 1);

		int count = this.itemCount2 = itemIds.length;
		for (int idx = 0; idx < count; idx++) {
			int overlay = itemOverlays == null ? -1 : itemOverlays[idx];

			addTextItemStyled(startX, this.lineGap, itemWidth, metricsHeight, itemIds[idx],
					overlay, 0, 0, 33);

			startX = startX + itemWidth + itemSpacing;
		}

		int innerWidth = this.height - this.padding;
		int lines = TileMapRenderer.countWrappedLines(this.description, 4,
				this.height >> 1, anchorY, 1, innerWidth, 0)
				* GameSession.stages[4].getHeight();
		// The subtraction runs before the shift, so the whole remainder is halved: a size of 120
		// with 40 of text, no overlay and a gap of 10 gives a top of 35.
		this.contentTop = this.width - lines - this.overlayHeight - this.lineGap >> 1;
	}

	/**
	 * Shorthand with no overlay and a single button 104 with overlay 0.
	 */
	public SpeechBubble(BaseScreen screen, int anchorX, int anchorY, int boxWidth, int boxHeight, int textId, int spriteId, int flags) {
		this(screen, anchorX, anchorY, boxWidth, boxHeight, textId, spriteId, -1,
				new int[] { 104 }, new int[] { 0 }, flags);
	}

	@Override
	protected int measureTextHeight() {
		int innerWidth = this.height - this.padding;
		return TileMapRenderer.countWrappedLines(this.description, 4,
				this.height >> 1, this.offsetY, 1, innerWidth, 0)
				* GameSession.stages[4].getHeight();
	}

	@Override
	public void onHide() {
		int innerWidth = this.height - this.padding;
		TileMapRenderer.drawWrappedText(this.description, 4, this.height >> 1,
				this.contentTop, 1, innerWidth, 0);
		if (this.overlayId >= 0) {
			TileMapRenderer.animateFrame(this.overlayId, 1, this.height
					- this.overlayWidth >> 1,
					this.contentTop + this.tailOffset);
		}
	}

	@Override
	public void paintExtras() {
		// The bob offset is table value 94 times the sine entry divided by 1024; sides 0 and 2
		// move the tail diagonally along both axes with the same sign, while sides 1 and 3 invert
		// the y direction.
		int offset = LayoutConfig.getTableValue(94) * LayoutConfig.sineTable[(this.animFrame % LayoutConfig.sineTable.length)] / 1024;

		if ((this.side == 0) || (this.side == 2)) {
			TileMapRenderer.animateFrame(this.spriteId, this.side + 1, this.arrowX + offset, offset + this.arrowY);
		} else {
			TileMapRenderer.animateFrame(this.spriteId, this.side + 1, this.arrowX + offset, this.arrowY - offset);
		}
	}

	@Override
	public void onPaint() {
		this.animFrame += 1;
	}
}
