/*
 * Builds and draws the upgrade panel for one item of an UpgradeMenu. The constructor picks the
 * title, cost and hint texts for either the current level (mode 0) or the next level, and sizes
 * every button to the widest label. It then computes the panel height and lays the buttons out in
 * one row when config entry 44 is 0, or in a vertical stack when it is 1. update draws the
 * description, the item icon, the title and cost, and the hint. measureTextHeight must follow
 * update's vertical steps, because the constructor uses it to size the panel.
 */
package com.jalrorel.game.montezuma2;

public final class LevelItem extends Widget {

    private int stars;
    private int infoWidth;
    private String title;
    private int textKeyBase;
    private int horizontalIconMax;
    private String hint;
    private String subtitle;
    private int infoHeight;

    public LevelItem(UpgradeMenu menu, int mode, int posX, int posY, int level, int mat, int align) {
        super(menu, posX, posY, null, null, 1, align);

        // Item index. textKeyBase reserves five string keys per item starting at T20: item 2 gives
        // T30 as its description and T30+stars as its hint.
        horizontalIconMax = level;
        textKeyBase = (horizontalIconMax * 5) + 20;
        
        int[] itemSize = menu.getItemSize(horizontalIconMax);
        infoWidth = itemSize[0];
        infoHeight = itemSize[1];
        stars = ((UpgradeMenu) screen).getLevel(horizontalIconMax);
        // Mode 0 shows the current level and getCost(item, stars-1). The other modes show the next
        // level and getCost(item, stars). With stars 2, mode 0 shows level 2 at cost index 1, and
        // any other mode shows level 3 at cost index 2.
        if (mode == 0) {
            title = Strings.get("T100") + " " + Integer.toString(stars);
            subtitle = Strings.get("T101") + " " + Integer.toString(UpgradeMenu.getCost(horizontalIconMax, stars - 1));
            hint = Strings.get("T" + (textKeyBase + stars));
        } else {
            title = Strings.get("T100") + " " + Integer.toString(stars + 1);
            subtitle = Strings.get("T101") + " " + Integer.toString(UpgradeMenu.getCost(horizontalIconMax, stars));
            hint = Strings.get("T" + (textKeyBase + stars + 1));
        }

        int txtH = measureTextHeight();

        int numZ = Config.getEntry(44);
        int[] buttonRect = getButtonRect();
        // Every button shares one width: the widest of the T19 and T18 labels and, when VIP is on,
        // of T529 (padded with three spaces, used when billing exists) or T286.
        int minWidth = MapRenderer.getLabelPosition(Game.menus[5], Strings.get("T19"));

        int widthC;
        if ((widthC = MapRenderer.getLabelPosition(Game.menus[5], Strings.get("T18"))) > minWidth) {
            minWidth = widthC;
        }
        if (Game.vipEnabled) {
            widthC = (Game.billing != null) ? MapRenderer.getLabelPosition(Game.menus[5], "   " + Strings.get("T529")) : MapRenderer.getLabelPosition(Game.menus[5], Strings.get("T286"));
            if (minWidth < widthC) {
                minWidth = widthC;
            }
        }

        // In the stacked layout, buttons are widened to at least two thirds of the panel width,
        // snapped by alignToCell.
        if (numZ == 1 && minWidth < ((width << 1) / 3)) {
            minWidth = MapRenderer.alignToCell((width << 1) / 3, width);
        }

        int yPoss = buttonRect[3];

        int dstX = Config.getEntry(36);

        int halfWidth = minWidth >> 1;
        // shrink the button gap so three buttons fit side by side
        if (numZ == 0 && mode != 0 && Game.vipEnabled && minWidth * 3 + (dstX << 2) > posX) {
            // Example: posX 300, minWidth 80, gap 20 gives 240+80 = 320 > 300, so the gap becomes
            // (300-240)/4 = 15. If three buttons alone exceed posX, the gap is clamped to 0.
            dstX = (posX - minWidth * 3) / 4;
            if (dstX < 0) {
                dstX = 0;
            }
        }

        int targetHeight = posY;
        // currX collects the height the panel needs: the margin, the measured text, and one more
        // line of font 4.
        int currX = marginY + txtH;

        currX += Game.menus[4].getHeight();

        int ofsX = 0;
        // textPart is the number of stacked buttons, matching the branches below: in mode 0, 2
        // when stars < 4 and VIP is on, otherwise 1; in other modes, 3 with VIP, otherwise 2. With
        // button height 40, gap 10 and three buttons, ofsX is 140 and the panel grows by 100.
        if (numZ == 1) {
            int textPart;

            if (mode == 0) {
                textPart = (stars < 4 && Game.vipEnabled) ? 2 : 1;
            } else {
                textPart = Game.vipEnabled ? 3 : 2;
            }
            ofsX = (yPoss * textPart) + ((textPart - 1) * dstX);
            currX = (currX + ofsX) - yPoss;
        }
        // posY acts as a minimum panel height.
        if (targetHeight > currX) {
            currX = targetHeight;
        }

        // originY centres the snapped panel vertically in the menu; updateOffsets runs only after
        // height and originY are final.
        height = MapRenderer.snapY(currX, menu.getHeight(), 1);
        originY = (menu.getHeight() - height) >> 1;
        updateOffsets();

        if (numZ == 0) {
            int rightPart = marginY;

            // Row layout: the text block is centred in the height left above the bottom margin.
            contentY = ((height - txtH) - marginY) >> 1;

            if (mode == 0) {
                if (stars >= 4 || !Game.vipEnabled) {
                    // The label numbers 19, 18, 529 and 286 are the same string keys measured for
                    // minWidth above.
                    addButtonStyled(0, rightPart, minWidth, yPoss, 19, 0, halfWidth, 0, 1 | 32);
                } else {
                    // Two buttons sit side by side, one shifted left by the gap and one shifted
                    // right by it.
                    addButtonStyled(-dstX, rightPart, minWidth, yPoss, 19, 0, minWidth, 0, 1 | 32);

                    if (Game.billing != null) {
                        addButtonFull(dstX, rightPart, minWidth, yPoss, 529, 2, 1, 0, 0, 1 | 32);
                    } else {
                        addButtonFull(dstX, rightPart, minWidth, yPoss, 286, 2, 1, 0, 0, 1 | 32);
                    }
                    state = 2;
                }
            } else {
                // The seventh argument of the cost button is 2 in mode 2 and 0 otherwise.
                int costBtnText = 0;
                switch (mode) {
                    case 1:
                        costBtnText = 0;
                        break;
                    case 2:
                        costBtnText = 2;
                }
                if (!Game.vipEnabled) {
                    addButtonStyled(-dstX, rightPart, minWidth, yPoss, 19, 0, minWidth, 0, 1 | 32);

                    addButtonFull(dstX, rightPart, minWidth, yPoss, 18, 1, costBtnText, 0, 0, 1 | 32);

                    state = 2;
                } else {
                    addButtonStyled(0, rightPart, minWidth, yPoss, 19, 0, halfWidth, 0, 1 | 32);
                    // Three buttons in a row: the T19 button is centred, and the other two are
                    // shifted left and right by half a button plus the gap.
                    addButtonFull(-((minWidth >> 1) + dstX), rightPart, minWidth, yPoss, 18, 1, costBtnText, minWidth, 0, 1 | 32);
                    if (Game.billing != null) {
                        addButtonFull((minWidth >> 1) + dstX, rightPart, minWidth, yPoss, 529, 2, 1, 0, 0, 1 | 32);
                    } else {
                        addButtonFull((minWidth >> 1) + dstX, rightPart, minWidth, yPoss, 286, 2, 1, 0, 0, 1 | 32);
                    }
                }
            }
        } else {
            // Each stacked button sits yPoss+dstX below the previous one, and syTmp is chosen so
            // the last button's y comes out at height - marginY, whatever the button count.
            int syTmp = ((height - marginY) + yPoss) - ofsX;
            contentY = (syTmp - txtH) >> 1;

            int costBtnStyle = 0;
            switch (mode) {
                case 1:
                    costBtnStyle = 0;
                    break;
                case 2:
                    costBtnStyle = 2;
            }
            if (mode == 0) {
                if (stars < 4 && Game.vipEnabled) {
                    addButtonFull(0, syTmp, minWidth, yPoss, 286, 2, 1, halfWidth, 0, 1);
                    addButtonStyled(0, syTmp + yPoss + dstX, minWidth, yPoss, 19, 0, halfWidth, 0, 1);
                } else {
                    addButtonStyled(0, syTmp, minWidth, yPoss, 19, 0, halfWidth, 0, 1);
                }
            } else if (!Game.vipEnabled) {
                addButtonFull(0, syTmp, minWidth, yPoss, 18, 1, costBtnStyle, halfWidth, 0, 1);
                addButtonStyled(0, syTmp + yPoss + dstX, minWidth, yPoss, 19, 0, halfWidth, 0, 1);
            } else {
                addButtonFull(0, syTmp, minWidth, yPoss, 18, 1, costBtnStyle, halfWidth, 0, 1);
                addButtonFull(0, syTmp + yPoss + dstX, minWidth, yPoss, 286, 2, 1, halfWidth, 0, 1);
                addButtonStyled(0, syTmp + (yPoss << 1) + (dstX << 1), minWidth, yPoss, 19, 0, halfWidth, 0, 1);
            }
        }

        // Config entry 45 adds a fixed downward offset to the text block in both layouts.
        contentY += Config.getEntry(45);
    }

    @Override
    public final void update() {
        // Draws top to bottom from contentY: the wrapped description, then the icon with the title
        // beside it, then the hint.
        int currY = contentY;
        int spaceWidth = Game.menus[4].getStringWidth(" ");
        int txtId = Config.getEntry(66);
        int textWidth = width - marginX;
        int descHeight = MapRenderer.countWrappedLines(Strings.get("T" + textKeyBase), txtId, textWidth) * Game.menus[txtId].getHeight();
        MapRenderer.drawWrappedText(Strings.get("T" + textKeyBase), txtId, width >> 1, currY, 1, textWidth, 0);

        currY += (Game.menus[4].getHeight() >> 1) + descHeight;

        // Centres the group made of the icon, two spaces and the title horizontally.
        int animFrameOffset = (width - (infoWidth + (spaceWidth << 1) + Game.menus[4].getStringWidth(title))) >> 1;
        int levelPictOffsetWidth;
        int levelPictOffsetHeight;

        // Layout mode 0 draws frames from sprite set 3. Other modes draw a base frame from set 29
        // and the item from its own set. In both cases items fall into three groups: below 7, 7 to
        // 12, and 13 and up.
        if (((UpgradeMenu) screen).layoutMode == 0) {
            if (horizontalIconMax < 7) {
                MapRenderer.drawSprite(3, 1, animFrameOffset, currY);
                MapRenderer.drawSprite(3, 7 + (horizontalIconMax << 1) + 1, animFrameOffset, currY);
            } else if (horizontalIconMax < 13) {
                levelPictOffsetWidth = horizontalIconMax - 7;
                MapRenderer.drawSprite(3, 3, animFrameOffset, currY);
                if (levelPictOffsetWidth == 3) {
                    MapRenderer.drawSprite(3, 3, animFrameOffset, currY);
                    // For group offset 3, the frame is chosen from the menu's maxLevelsB entry
                    // instead of being derived from the index.
                    MapRenderer.drawSprite(3, 38 + ((UpgradeMenu) screen).maxLevelsB[levelPictOffsetWidth], animFrameOffset, currY);
                } else {
                    MapRenderer.drawSprite(3, 21 + (levelPictOffsetWidth << 1) + 1, animFrameOffset, currY);
                }
                if (levelPictOffsetWidth == 1) {
                    MapRenderer.drawSprite(3, ((UpgradeMenu) screen).maxLevelsB[levelPictOffsetWidth] - 1 + 43, animFrameOffset, currY);
                }
            } else {
                MapRenderer.drawSprite(3, 5, animFrameOffset, currY);
                MapRenderer.drawSprite(3, ((horizontalIconMax - 13) << 1) + 33 + 1, animFrameOffset, currY);
            }
        } else if (horizontalIconMax < 7) {
            MapRenderer.drawSprite(29, 0, animFrameOffset, currY);
            MapRenderer.drawSprite(4 + horizontalIconMax, 1, animFrameOffset, currY);
        } else if (horizontalIconMax < 13) {
            levelPictOffsetWidth = horizontalIconMax - 7;
            MapRenderer.drawSprite(29, 2, animFrameOffset, currY);
            MapRenderer.drawSprite(11 + levelPictOffsetWidth, ((UpgradeMenu) screen).maxLevelsB[levelPictOffsetWidth], animFrameOffset, currY);
        } else {
            MapRenderer.drawSprite(29, 4, animFrameOffset, currY);
            MapRenderer.drawSprite(17 + (horizontalIconMax - 13), 1, animFrameOffset, currY);
        }

        levelPictOffsetWidth = animFrameOffset + (spaceWidth << 1) + infoWidth;

        // Below 4 stars, the title and subtitle form two lines starting one line above the icon's
        // midline. At 4 or more, only the title is shown, centred on the midline, and the cost
        // line is hidden.
        if (stars < 4) {
            levelPictOffsetHeight = (currY + ((infoHeight >> 1) - (Game.menus[4].getHeight() << 0)));
        } else {
            levelPictOffsetHeight = (currY + ((infoHeight >> 1) - (Game.menus[4].getHeight() >> 1)));
        }
        Game.menus[4].drawString(title, levelPictOffsetWidth, levelPictOffsetHeight, 0);
        if (stars < 4) {
            levelPictOffsetHeight += Game.menus[4].getHeight();
        } else {
            levelPictOffsetHeight += (Game.menus[4].getHeight() >> 1);
        }
        if (stars < 4) {
            Game.menus[4].drawString(subtitle, levelPictOffsetWidth, levelPictOffsetHeight, 0);
        }
        // Leaves two line heights of font 4 before the hint.
        levelPictOffsetHeight += Game.menus[4].getHeight() + (Game.menus[4].getHeight() >> 1) + (Game.menus[4].getHeight() >> 1);
        MapRenderer.drawWrappedText(hint, 4, (width >> 1), levelPictOffsetHeight, 1, width - marginX, 0);
    }

    @Override
    protected final int measureTextHeight() {
        int txtId;
        // Adds up the same steps update takes: description lines plus half a line, then half the
        // icon height, then two lines, then the hint lines. Both star branches in update land the
        // hint at the same offset, so a single sum covers them.
        int h = (MapRenderer.countWrappedLines(Strings.get("T" + textKeyBase), txtId = Config.getEntry(66), width - marginX) * Game.menus[txtId].getHeight()) + 0 + (Game.menus[4].getHeight() >> 1);
        h += (infoHeight >> 1) - Game.menus[4].getHeight() + Game.menus[4].getHeight();
        h += Game.menus[4].getHeight();
        h += (Game.menus[4].getHeight() >> 1);
        h += (Game.menus[4].getHeight() >> 1);
        h += MapRenderer.countWrappedLines(hint, 4, width - marginX) * Game.menus[4].getHeight();

        return h;
    }
}
