/*
 * Builds and draws one upgrade entry on an UpgradeScreen: a description, a badge with a level
 * title and a cost, a footer text, and two or three buttons. The constructor picks texts for the
 * current level (itemType 0) or for the next one, measures the text block with measureTextHeight,
 * sizes the buttons to the widest label, and then places the buttons side by side or stacked below
 * the text, depending on layout table entry 44. onHide draws the text and the badge from
 * contentTop, which the constructor computes; measureTextHeight mirrors onHide's vertical steps so
 * the reserved height fits.
 */
package com.jalrorel.game.montezuma2;

public class LevelScoreItem extends MenuItem2 {
    private int levelIndex;
    private int textBase;
    private int itemWidth;
    private int itemHeight;
    private int starCount;
    private String titleText;
    private String detailText;
    private String footerText;

    public LevelScoreItem(UpgradeScreen screen, int itemType, int l, int t, int itemId, int r, int b) {
        super(screen, l, t, null, null, r, b);
        levelIndex = itemId;
        // Each item owns a block of text keys: T plus textBase is its description, and T plus
        // textBase plus a level is its footer. For example, itemId 2 gives textBase 30, so level 1
        // uses T31.
        textBase = itemId * 5 + 20;
        int[] itemSize = screen.getItemSize(itemId);
        itemWidth = itemSize[0];
        itemHeight = itemSize[1];
        starCount = ((UpgradeScreen) this.screen).getLevel(itemId);
        // With starCount 2, the current form shows level 2 and getCost(itemId, 1), while the next
        // form shows level 3 and getCost(itemId, 2).
        if (itemType == 0) { // current level
            titleText = LocalizedStrings.get("T100") + " " + Integer.toString(starCount);
            detailText = LocalizedStrings.get("T101") + " " + Integer.toString(UpgradeScreen.getCost(itemId, starCount - 1));
            footerText = LocalizedStrings.get("T" + (textBase + starCount));
        } else { // next level
            titleText = LocalizedStrings.get("T100") + " " + Integer.toString(starCount + 1);
            detailText = LocalizedStrings.get("T101") + " " + Integer.toString(UpgradeScreen.getCost(itemId, starCount));
            footerText = LocalizedStrings.get("T" + (textBase + starCount + 1));
        }
        int textHeight = measureTextHeight();
        int buttonIndex = LayoutConfig.getTableValue(44);//IS_BUTTONS_BELOW_TEXT

        int[] pair = getScreenMetrics();
        int itemMinHeight = pair[3];
        int smsButtonWidth = TileMapRenderer.measureTextWidth(GameSession.stages[5], LocalizedStrings.get("T19"));
        int itemTotalWidth = TileMapRenderer.measureTextWidth(GameSession.stages[5], LocalizedStrings.get("T18"));
        // The button width is the widest of the button labels measured here. The VIP branch also
        // measures the buy label, with three leading spaces when market billing exists.
        int itemTotalWidth2 = smsButtonWidth >= itemTotalWidth ? smsButtonWidth : itemTotalWidth;
        if (GameSession.vipSmsAvailable) {
            if (GameSession.marketBilling != null) {
                itemTotalWidth = TileMapRenderer.measureTextWidth(GameSession.stages[5], "   " + LocalizedStrings.get("T529"));
            } else {
                itemTotalWidth = TileMapRenderer.measureTextWidth(GameSession.stages[5], LocalizedStrings.get("T286"));
            }
            itemTotalWidth2 = itemTotalWidth2 >= itemTotalWidth ? itemTotalWidth2 : itemTotalWidth;
        }
        int buttonWidth = itemTotalWidth2;
        // Stacked buttons are made at least two-thirds of height wide, after snapping; for
        // example, a height of 300 gives a target of 200.
        if (buttonIndex == 1 && buttonWidth < height * 2 / 3) {
            buttonWidth = TileMapRenderer.snapToGrid(height * 2 / 3, height);
        }
        int buttonHeight = itemMinHeight;
        int buttonGap = LayoutConfig.getTableValue(36);
        // Only side-by-side next-level items with VIP put three buttons in a row. If three buttons
        // and four gaps exceed l, the gap shrinks: with l 300, width 90 and gap 20, 350 exceeds
        // 300, so the gap becomes (300-270)/4 = 7, and it is floored at 0.
        if (buttonIndex == 0 && itemType != 0 && GameSession.vipSmsAvailable && (buttonWidth * 3 + buttonGap * 4 > l)) {
            buttonGap = (l - buttonWidth * 3) / 4;
            if (buttonGap < 0) {
                buttonGap = 0;
            }
        }
        int contentHeight = GameSession.stages[4].getHeight() + lineGap + textHeight;
        //get total height
        int buttonsTotalHeight;
        int buttonsHeight = 0;
        if (buttonIndex == 1) {
            int buttonsTotal;
            if (itemType == 0) {
                // The current-level item gets a buy button only below 4 stars and with VIP, so it
                // has 2 buttons there and 1 otherwise.
                buttonsTotal = starCount < 4 && GameSession.vipSmsAvailable ? 2 : 1;
            } else {
                buttonsTotal = GameSession.vipSmsAvailable ? 3 : 2;
            }
            // For example, 3 buttons of height 40 with a gap of 10 give 140, so buttonsTotalHeight
            // becomes 140 - 40 + contentHeight.
            buttonsHeight = buttonsTotal * buttonHeight + buttonGap * (buttonsTotal - 1);
            buttonsTotalHeight = buttonsHeight - buttonHeight + contentHeight;
        } else {
            buttonsTotalHeight = contentHeight;
        }
        // The item's vertical size, stored in width, is the larger of t and the needed height,
        // passed through snapHeight. offsetY then centres it on the screen, and updateCenterOffset
        // is called after offsetY has been set.
        width = TileMapRenderer.snapHeight(t <= buttonsTotalHeight ? buttonsTotalHeight : t, screen.getHeight(), r);
        offsetY = (screen.getHeight() - width) >> 1;
        updateCenterOffset();
        //
        int buttonHeight2 = buttonHeight;
        int labelTop2;
        int halfWidth;
        if (buttonIndex == 0) {  //buttons at the same level
            labelTop2 = lineGap;
            halfWidth = buttonWidth >> 1;
            // Centres the text block within width less lineGap.
            contentTop = (width - textHeight - lineGap) >> 1;
            if (itemType == 0) {
                // Button ids 19, 18, 286 and 529 are the same label keys measured for buttonWidth.
                // The current item gets the buy button only below 4 stars with VIP, and side by
                // side it uses 529 when market billing exists and 286 otherwise.
                if (starCount < 4 && GameSession.vipSmsAvailable) {
                    //left button
                    addTextItemStyled(-buttonGap, labelTop2, buttonWidth, buttonHeight, 19, 0, buttonWidth, 0, 33);
                    //buy button
                    if (GameSession.marketBilling != null) {
                        addTextItemFull(buttonGap, labelTop2, buttonWidth, buttonHeight, 529, 2, 1, 0, 0, 33);
                    } else {
                        addTextItemFull(buttonGap, labelTop2, buttonWidth, buttonHeight, 286, 2, 1, 0, 0, 33);
                    }
                    itemCount2 = 2;
                } else {
                    //center single button
                    addTextItemStyled(0, labelTop2, buttonWidth, buttonHeight, 19, 0, halfWidth, 0, 33);
                }
            } else {
                int buttonsMode = 0;
                if (itemType == 2) {
                    buttonsMode = 2;
                }
                if (!GameSession.vipSmsAvailable) {
                    addTextItemStyled(-buttonGap, labelTop2, buttonWidth, buttonHeight, 19, 0, buttonWidth, 0, 33);
                    addTextItemFull(buttonGap, labelTop2, buttonWidth, buttonHeight2, 18, 1, buttonsMode, 0, 0, 33);
                    itemCount2 = 2;
                } else {
                    //center button
                    addTextItemStyled(0, labelTop2, buttonWidth, buttonHeight, 19, 0, halfWidth, 0, 33);
                    //left button
                    addTextItemFull(-((buttonWidth >> 1) + buttonGap), labelTop2, buttonWidth, buttonHeight2, 18, 1, buttonsMode, buttonWidth, 0, 33);
                    //buy button
                    if (GameSession.marketBilling != null) {
                        addTextItemFull(((buttonWidth >> 1) + buttonGap), labelTop2, buttonWidth, buttonHeight, 529, 2, 1, 0, 0, 33);
                    } else {
                        addTextItemFull((buttonWidth >> 1) + buttonGap, labelTop2, buttonWidth, buttonHeight, 286, 2, 1, 0, 0, 33);
                    }
                }
            }
        } else {
            //buttons stacked below the text
            labelTop2 = width - lineGap + buttonHeight - buttonsHeight;
            // Centres the text in the space above the first button.
            contentTop = (labelTop2 - textHeight) >> 1;
            halfWidth = buttonWidth >> 1;
            // Each following button moves down by one button height plus the gap.
            int offCY = buttonHeight + buttonGap;
            if (itemType == 0) {
                if (starCount < 4 && GameSession.vipSmsAvailable) {
                    //buy button
                    addTextItemFull(0, labelTop2, buttonWidth, buttonHeight, 286, 2, 1, halfWidth, 0, 1);
                    addTextItemStyled(0, labelTop2 + offCY, buttonWidth, buttonHeight, 19, 0, halfWidth, 0, 1);
                } else {
                    //center single button
                    addTextItemStyled(0, labelTop2, buttonWidth, buttonHeight, 19, 0, halfWidth, 0, 1);
                }
            } else {
                int buttonsMode = 0;
                if (itemType == 2) {
                    buttonsMode = 2;
                }
                if (!GameSession.vipSmsAvailable) {
                    addTextItemFull(0, labelTop2, buttonWidth, buttonHeight, 18, 1, buttonsMode, halfWidth, 0, 1);
                    addTextItemStyled(0, labelTop2 + offCY, buttonWidth, buttonHeight, 19, 0, halfWidth, 0, 1);
                } else {
                    addTextItemFull(0, labelTop2, buttonWidth, buttonHeight, 18, 1, buttonsMode, halfWidth, 0, 1);
                    //buy button
                    labelTop2 += offCY;
                    addTextItemFull(0, labelTop2, buttonWidth, buttonHeight, 286, 2, 1, halfWidth, 0, 1);

                    labelTop2 += offCY;
                    addTextItemStyled(0, labelTop2, buttonWidth, buttonHeight, 19, 0, halfWidth, 0, 1);
                }
            }
        }
        //add safety margin
        contentTop += LayoutConfig.getTableValue(45);
    }

    /**
     * Sums the same vertical advances that onHide makes: the description lines, half a font-4
     * line, half the badge, two font-4 lines, and then the footer lines.
     */
    @Override
    protected int measureTextHeight() {
        BitmapFont[] fonts = GameSession.stages;
        int style = LayoutConfig.getTableValue(66);
        int maxWidth = height - padding;
        int offY = 0;

        int lineCount = TileMapRenderer.countWrappedLines(LocalizedStrings.get("T" + (textBase)), style, padding2, 0, 0, maxWidth, 0);
        offY += lineCount * fonts[style].getHeight();
        offY += GameSession.stages[4].getHeight() >> 1;
        offY += itemHeight >> 1;
        offY += fonts[4].getHeight();
        offY += fonts[4].getHeight() >> 1;
        offY += fonts[4].getHeight() >> 1;

        lineCount = TileMapRenderer.countWrappedLines(footerText, 4, height >> 1, offY, 1, maxWidth, 0);
        offY += lineCount * GameSession.stages[4].getHeight();

        return offY;
    }

    //draw title, item and texts
    @Override
    public void onHide() {
        int offY = contentTop;
        int offX;
        BitmapFont[] fonts = GameSession.stages;
        // The width of one font-4 space separates the badge and the title, on each side.
        int smallGap = fonts[4].getTextWidth(" ");
        int style = LayoutConfig.getTableValue(66);
        int maxWidth = height - padding;
        int lineCount = TileMapRenderer.countWrappedLines(LocalizedStrings.get("T" + (textBase)), style, padding2, 0, 0, maxWidth, 0);
        offX = lineCount * fonts[style].getHeight();
        TileMapRenderer.drawWrappedText(LocalizedStrings.get("T" + (textBase)), style, height >> 1, offY, 1, maxWidth, 0);
        offY += offX;
        offY += fonts[4].getHeight() >> 1;
        offX = itemWidth + (smallGap << 1) + fonts[4].getTextWidth(titleText);
        // Centres the badge plus the title across height. For example, with height 400, badge 60,
        // space 5 and title 100, the total is 170, so the badge starts at x 115 and the title at
        // 185.
        offX = (height - offX) >> 1;
        //draw item image
        drawBadge(offX, offY);
        offX += itemWidth + (smallGap << 1);
        // Below 4 stars the title sits one line above the middle of the badge, leaving room for
        // the cost line; at 4 or more stars only the title is shown, centred on the badge's
        // middle.
        if (starCount < 4) {
            offY += (itemHeight >> 1) - fonts[4].getHeight();
        } else {
            offY += (itemHeight >> 1) - (fonts[4].getHeight() >> 1);
        }
        fonts[4].drawText(titleText, offX, offY, 0);
        if (starCount < 4) {
            offY += fonts[4].getHeight();
        } else {
            offY += fonts[4].getHeight() >> 1;
        }
        if (starCount < 4) {
            fonts[4].drawText(detailText, offX, offY, 0);
        }
        // In both branches offY is now half the badge height below the badge top; adding two
        // font-4 lines matches the spacing that measureTextHeight reserved before the footer.
        offY += fonts[4].getHeight();
        offY += fonts[4].getHeight() >> 1;
        offY += fonts[4].getHeight() >> 1;
        TileMapRenderer.drawWrappedText(footerText, 4, height >> 1, offY, 1, maxWidth, 0);
    }

    /**
     * Items 0 to 6, 7 to 12 and 13 upward form three groups, each with its own background frame.
     * In mode 0, itemId 2 draws frame 12 over background 1, and itemId 14 draws frame 36 over
     * background 5.
     */
    private void drawBadge(int parX, int parY) {
        int itemId = levelIndex;
        if (((UpgradeScreen) screen).mode == 0) {
            if (itemId < 7) {
                //draw background
                TileMapRenderer.animateFrame(3, 1, parX, parY);
                TileMapRenderer.animateFrame(3, itemId * 2 + 7 + 1, parX, parY);
            } else if (itemId < 13) {
                itemId -= 7;
                //draw background
                TileMapRenderer.animateFrame(3, 3, parX, parY);
                // In the middle group, entry 3 (itemId 10) draws its background twice and takes
                // its frame from maxLevelsB, and entry 1 (itemId 8) adds a second frame from
                // maxLevelsB.
                if (itemId == 3) {
                    TileMapRenderer.animateFrame(3, 3, parX, parY);
                    TileMapRenderer.animateFrame(3, ((UpgradeScreen) screen).maxLevelsB[itemId] - 1 + 39, parX, parY);
                } else {
                    TileMapRenderer.animateFrame(3, itemId * 2 + 21 + 1, parX, parY);
                }
                if (itemId == 1) {
                    TileMapRenderer.animateFrame(3, ((UpgradeScreen) screen).maxLevelsB[itemId] - 1 + 43, parX, parY);
                }
            } else {
                //draw background
                TileMapRenderer.animateFrame(3, 5, parX, parY);
                TileMapRenderer.animateFrame(3, (itemId - 13) * 2 + 33 + 1, parX, parY);
            }
        } else if (itemId < 7) {
            //draw background
            TileMapRenderer.animateFrame(29, 0, parX, parY);
            TileMapRenderer.animateFrame(itemId + 4, 1, parX, parY);
        } else if (itemId < 13) {
            itemId -= 7;
            //draw background
            TileMapRenderer.animateFrame(29, 2, parX, parY);
            TileMapRenderer.animateFrame(itemId + 11, ((UpgradeScreen) screen).maxLevelsB[itemId], parX, parY);
        } else {
            //draw background
            TileMapRenderer.animateFrame(29, 4, parX, parY);
            TileMapRenderer.animateFrame(itemId - 13 + 17, 1, parX, parY);
        }
    }

}
