/*
 * Builds a text box with an arrow sprite pointing at a screen point (x, y). The constructor picks
 * the screen quarter holding the point, sizes the box to its wrapped description plus an optional
 * extra sprite, places the box beside the point, keeps it on screen and adds a row of buttons.
 * update draws the text and extra sprite. paintExtras draws the arrow bobbing along a sine table,
 * whose phase moves on once per onDeactivate call.
 */
package com.jalrorel.game.montezuma2;

public final class LabelSprite
extends Widget {
    /**
     * Phase index into LayoutConfig.sineTable for the arrow's bobbing, taken modulo the table
     * length when painting.
     */
    private int frame;
    private int spriteId;
    private int iconWidth;
    private int iconHeight;
    private int extraId;
    /**
     * Quarter holding the target point: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left;
     * the arrow sprite frame is corner + 1.
     */
    private int corner;
    private int textHeight;
    private int extraWidth;
    private int extraHeight;
    /**
     * Arrow sprite position relative to the box origin, shifted along with the box so the arrow
     * keeps pointing at the same screen spot.
     */
    private int offsetX;
    private int offsetY;

    public LabelSprite(GameScreen state, int x, int y, int minW, int minH, int psKey, int spriteId, int textKey) {
        // Shorthand with no extra sprite (-1) and a single button entry 104 with icon 0.
        this(state, x, y, minW, minH, psKey, spriteId, -1, new int[]{104}, new int[]{0}, textKey);
    }

    public LabelSprite(GameScreen state, int x, int y, int minW, int minH, int psKey, int spriteId, int psKey2, int[] buttonLabels, int[] buttonIcons, int textKey) {
        super(state, minW, minH, null, Strings.get("T" + psKey), 1, textKey);
        this.spriteId = spriteId;
        int[][] boxes = MapRenderer.readSpriteBoxes(spriteId, 0);
        this.iconWidth = boxes[0][2];
        this.iconHeight = boxes[0][3];
        this.extraId = psKey2;
        int sw = state.getWidth();
        int sh = state.getHeight();
        // the arrow points to the screen quarter that contains (x, y)
        if (x < sw / 2) {
            if (y < sh / 2) {
                this.corner = 0;
            } else {
                this.corner = 3;
            }
        } else if (y < sh / 2) {
            this.corner = 1;
        } else {
            this.corner = 2;
        }
        this.textHeight = this.measureTextHeight();
        // The box must hold the text plus one and a half vertical margins; the larger of that and
        // minH is then snapped by MapRenderer.snapY.
        int textOnlyHeight = this.textHeight + this.marginY + this.marginY / 2;
        this.height = MapRenderer.snapY(minH > textOnlyHeight ? minH : textOnlyHeight, state.getHeight(), this.style);
        if (psKey2 >= 0) {
            int[][] b2 = MapRenderer.readSpriteBoxes(psKey2, 0);
            this.extraWidth = b2[0][2];
            this.extraHeight = b2[0][3];
            int gap = this.height - this.marginY - (this.textHeight + this.extraHeight);
            // Grows the box one marginY at a time until at least half a margin is free under the
            // text and extra sprite; e.g. height 100, marginY 10, text 60 and extra 35 give gap
            // -5, so height becomes 110 with gap 5.
            while (gap < this.marginY >> 1) {
                this.height += this.marginY;
                gap = this.height - this.marginY - (this.textHeight + this.extraHeight);
            }
        }
        int pad = LayoutConfig.getEntry(94) << 1;
        // The box goes on the side of the point toward the screen center, offset by the icon size:
        // left-half points put it to the right, upper-half points put it below.
        if (this.corner == 0) {
            this.originX = x + this.iconWidth;
            this.originY = y + this.iconHeight;
            this.offsetX = pad + -this.iconWidth;
            this.offsetY = pad + -this.iconHeight;
        } else if (this.corner == 1) {
            this.originX = x - this.iconWidth - this.width;
            this.originY = y + this.iconHeight;
            this.offsetX = this.width - pad;
            this.offsetY = pad + -this.iconHeight;
        } else if (this.corner == 2) {
            this.originX = x - this.iconWidth - this.width;
            this.originY = y - this.iconHeight - this.height;
            this.offsetX = this.width - pad;
            this.offsetY = this.height - pad;
        } else {
            this.originX = x + this.iconWidth;
            this.originY = y - this.iconHeight - this.height;
            this.offsetX = pad + -this.iconWidth;
            this.offsetY = this.height - pad;
        }
        // Clamping moves the box and adds the same shift to the arrow offset, so the arrow stays
        // on the point; e.g. originX -20 becomes 0 and offsetX drops by 20.
        if (this.originX < 0) {
            this.offsetX += this.originX;
            this.originX = 0;
        } else if (this.originX + this.width > sw) {
            int overflow = this.originX + this.width - sw;
            this.offsetX += overflow;
            this.originX -= overflow;
        }
        if (this.originY < 0) {
            this.offsetY += this.originY;
            this.originY = 0;
        } else if (this.originY + this.height > sh) {
            int overflow = this.originY + this.height - sh;
            this.offsetY += overflow;
            this.originY -= overflow;
        }
        int[] m = this.getDefaultMetrics();
        int btnH = m[3];
        int btnW = this.widestLabelWidth(buttonLabels);
        int gap = LayoutConfig.getEntry(36);
        // Buttons start half the total label width left of x = 0 and sit at y marginY. Each is as
        // wide as the widest label, with LayoutConfig entry 36 as the gap.
        int startX = -(this.totalLabelWidth(buttonLabels) >> 1);
        int i = 0;
        int count = this.state = buttonLabels.length;
        while (i < count) {
            int iconId;
            if (buttonIcons == null) {
                iconId = -1;
            } else {
                iconId = buttonIcons[i];
            }
            this.addButtonStyled(startX, this.marginY, btnW, btnH, buttonLabels[i], iconId, 0, 0, 33);
            startX += btnW + gap;
            ++i;
        }
        int lastY = MapRenderer.snapX(this.description, 4, this.width - this.marginX) * Game.menus[4].getLineHeight();
        // The shift applies to the whole difference, so contentY is half the height left after
        // text, extra sprite and one margin.
        this.contentY = this.height - lastY - this.extraHeight - this.marginY >> 1;
    }

    /**
     * Draws the wrapped description centered on width/2 from contentY, and any extra sprite
     * centered directly below the text.
     */
    @Override
    public final void update() {
        MapRenderer.drawFrame(this.description, 4, this.width >> 1, this.contentY, 1, this.width - this.marginX, 0);
        if (this.extraId >= 0) {
            MapRenderer.drawSprite(this.extraId, 1, this.width - this.extraWidth >> 1, this.contentY + this.textHeight);
        }
    }

    /**
     * Each call moves the arrow animation one step through the sine table.
     */
    @Override
    public final void onDeactivate() {
        ++this.frame;
    }

    @Override
    protected final int measureTextHeight() {
        return MapRenderer.snapX(this.description, 4, this.width - this.marginX) * Game.menus[4].getLineHeight();
    }

    @Override
    public final void paintExtras() {
        // Bob distance is LayoutConfig entry 94 times the sine value divided by 1024, so a table
        // value of 512 moves the arrow by half that entry.
        int dOffset = LayoutConfig.getEntry(94) * LayoutConfig.sineTable[this.frame % LayoutConfig.sineTable.length] / 1024;
        // Corners 0 and 2 shift X and Y the same way; corners 1 and 3 shift Y the opposite way to
        // X.
        if (this.corner == 0 || this.corner == 2) {
            MapRenderer.drawSprite(this.spriteId, this.corner + 1, this.offsetX + dOffset, this.offsetY + dOffset);
        } else {
            MapRenderer.drawSprite(this.spriteId, this.corner + 1, this.offsetX + dOffset, this.offsetY - dOffset);
        }
    }
}
