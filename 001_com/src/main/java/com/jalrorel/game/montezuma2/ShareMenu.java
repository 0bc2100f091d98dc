/*
 * Shows share buttons over the current game screen, one per social network plus optional SMS and
 * closing items, slides them in and out, and turns a tap or key press into a share action. All
 * state is static, so only one menu exists at a time. Callers configure it with setShareParams,
 * setAvailable, setPageIndex and setTitle, load it with shareSelected or loadItems, then call
 * start. After that the host passes events to onPointer and onKey, and calls update and paint each
 * frame. A network item opens a share link built around the URL-encoded pageUrl, the SMS item
 * opens a blocking SmsDialog, and the closing item slides the buttons away and unloads them.
 */
package com.jalrorel.game.montezuma2;

import java.util.Vector;

public class ShareMenu {

    /**
     * pageUrl is built by setPageIndex, and each link builder URL-encodes it into its network's
     * share link.
     */
    public static String pageUrl, language;
    /**
     * For n items this holds 2n images: index i is item i's normal image and index n + i is its
     * highlighted image, which may be null.
     */
    public static GameImage2 images[];
    /**
     * Ids 1 to 5 pick a network link builder, 0 is the SMS item and 255 is the closing item that
     * loadItems can append.
     */
    public static int[] itemIds; // list of social networks
    /**
     * Each entry is an int[7] indexed by the ITEM_* and SLIDE_* constants, in the same order as
     * itemIds.
     */
    public static int[][] itemRects; // item layout and slide state

    /**
     * These are added to item coordinates only during hit testing; layout sets them so that
     * pointer positions match where the host draws the menu.
     */
    private static int offsetX = 0, offsetY = 0;

    /**
     * These per-network URL pieces are indexed by item id, and slot 0 (SMS) is empty; each link
     * builder below uses shareUrlPrefixes at its own id.
     */
    private static final String[]

            shareUrlPrefixes = {
            "",
            "http://vkontakte.ru/share.php?url=",
            "http://m.facebook.com/sharer.php?u=",
            "https://mobile.twitter.com/home?status=",
            "http://connect.mail.ru/share?url=",
            "http://www.google.com/buzz/post?url=",
            },
            shareTitleParams = {
                    "",
                    "&title=",
                    "&t=",
                    "&text=",
                    "&title=",
                    "&message=", // google
            },
            shareImageParams = {
                    "",
                    "&image=",
                    "",
                    "",
                    "&imageurl=",
                    "&imageurl=", // google
            },
            shareDescParams = {
                    "", "&description=", "", "", "&description=", "",// google
            },
            shareImageDefaults = {
                    "",
                    "&image=http%3A%2F%2Fwap.gamestudio.example%2Fres%2Fach%2F", // default image
                    "", "", "", "",// google
            };

    /**
     * setTitle fills title and encodedTitle; twitterUrl puts title at the start of the tweet.
     */
    public static String imagePathPrefix = null, imagePathSuffix = null,
            encodedTitle = null, title = null,
            shareText = null, shareSubject = null;

    public static boolean enabled = false;
    /**
     * A non-empty smsTarget adds the SMS item in shareSelected, so it must not be null by then;
     * the label strings go to SmsDialog in the order that it expects.
     */
    public static String smsTarget = null, errorMessage = null, successMessage = null, sendLabel = null,
            numberPrompt = null, okLabel = null, cancelLabel = null;
    private static GameBase gameScreen;
    private static GameScreen gameWorld;
    private static int viewWidth, viewHeight;
    /**
     * When loadCancelled is set, finishShare unloads the menu. pendingRelease records a release
     * that arrived before update had consumed its press.
     */
    private static boolean loadCancelled, pendingRelease;

    /**
     * available gates every public entry point; start sets active and unload clears it; loaded
     * means that images and itemRects were built without a missing image.
     */
    private static boolean available = false, active = false, loaded = false;

    private static int maxItemWidth = 0;
    private static final String placeholder = null;

    /**
     * Both values index itemRects, and -1 means none. pressedIndex is the item pressed but not yet
     * activated.
     */
    private static int focusIndex = -1, pressedIndex = -1;

    // pointer modes: 0 - released, 1 - pressed, 2 - dragged
    private static int
    pointerMode = -1, pointerEvent = -1, prevPointerMode,
            pointerX, pointerY, lastPointerX, lastPointerY,
            keyCode, prevKeyCode;

    /**
     * onKey sets these flags and each update clears them, so each key event acts for only one
     * frame.
     */
    private static boolean leftPressed, rightPressed, firePressed, downPressed, upPressed;
    public static boolean startFocused = false;

    // 0 - static, 1 - slide
    private static int animState = 0;

    /**
     * These fields describe the running slide: the pixels moved per frame, whether the index grows
     * or shrinks, and which item the slide last reached.
     */
    private static int slideMode, slideStep, slideDirection = 0, slideIndex = -1;
    private static boolean slideReverse;

    /**
     * setSelection fills both arrays: slot numbers for the first three buttons, and the first
     * item's width and height.
     */
    public static int selectionSlots[] = { -1, -1, -1 }, anchorOffsets[] = { 0, 0 };

    /**
     * Turns a string of '0'/'1' flags into item ids. The character at position i selects network
     * id i + 1, and id 0 (SMS) is added last when smsTarget is non-empty. For example, "10100"
     * with an SMS target gives ids {1, 3, 0}. Nothing happens unless setAvailable enabled the
     * menu.
     */
    public static final void shareSelected(String selectedButtons, String imageUrlPath, boolean smsEnabled) {
        if (!isAvailable())
            return;

        int buttonIds[] = { 1, 2, 3, 4, 5 };
        int imagesLen = selectedButtons.length();
        Vector vec = new Vector();
        for (int i = 0; i < imagesLen; ++i) {
            if (selectedButtons.charAt(i) == '1')
                vec.addElement(new Integer(buttonIds[i]));
        }
        if (!ShareMenu.smsTarget.equals(""))
            vec.addElement(new Integer(0));
        imagesLen = vec.size();
        int buttonsLen[] = new int[imagesLen];
        for (int i = 0; i < imagesLen; ++i) {
            buttonsLen[i] = ((Integer) vec.elementAt(i)).intValue();
        }
        loadItems(buttonsLen, imageUrlPath, smsEnabled);
        // setSelection runs only when every normal image loaded, because it reads itemRects[0].
        if (loaded)
            setSelection(selectedButtons);
    }

    /**
     * Gives each of the first three flags that is not '0' the next free slot number, and -1
     * otherwise; for example, "101" gives {0, -1, 1}. The string needs at least three characters,
     * and itemRects[0] must exist.
     */
    public static final void setSelection(String selectedButtons) {
        int slots = 3;
        int offs = 0;
        for (int i = 0; i < slots; ++i) {
            if (selectedButtons.charAt(i) != '0') {
                selectionSlots[i] = offs;
                offs++;
            } else {
                selectionSlots[i] = -1;
            }
        }
        anchorOffsets[0] = itemRects[0][ITEM_W];
        anchorOffsets[1] = itemRects[0][ITEM_H];
    }

    /**
     * Builds itemIds, loads both images of each item, and creates its rectangle. When
     * readyMadeOutgr is true, the closing item 255 goes at the end. Images are looked up as
     * imagePath/sn_<id> with an optional _h suffix for the highlighted image.
     */
    public static final void loadItems(int[] buttonIds, String imagePath, boolean readyMadeOutgr) {
        loaded = true;
        if (buttonIds != null) {
            if (readyMadeOutgr) {
                itemIds = new int[buttonIds.length + 1];
                System.arraycopy(buttonIds, 0, itemIds, 0, buttonIds.length);
                itemIds[itemIds.length - 1] = 255;
            } else {
                itemIds = buttonIds;
            }
            // load images
            images = new GameImage2[itemIds.length << 1];
            itemRects = new int[itemIds.length][];

            for (int i = 0; i < itemIds.length; ++i) {
                images[i] = loadImage(imagePath + "/" + "sn_" + itemIds[i]);
                images[itemIds.length + i] = loadImage(imagePath + "/" + "sn_" + itemIds[i] + "_h");
                // Only a missing normal image aborts: the menu becomes unavailable and unloaded,
                // and later itemRects entries stay null. A missing highlighted image is allowed,
                // because drawItem falls back to the normal one.
                if (images[i] == null) {
                    available = false;
                    loaded = false;
                    break;
                }
                // init structures
                itemRects[i] = createItem(itemIds[i]);
            }

            // Start focused only when the closing item was appended and its normal image loaded;
            // after an aborted loop that slot is still null.
            startFocused = readyMadeOutgr && images[itemIds.length - 1] != null;
        }
    }

    /**
     * Stores the labels for SmsDialog and clears loaded, so the items must be loaded again before
     * start does anything.
     */
    public static final void setShareParams(String lang, String smsTarget,
            String sendLabel, String numberPrompt, String okLabel, String cancelLabel,
            String errorMessage, String successMessage) {
        ShareMenu.language = lang;
        ShareMenu.loaded = false;
        ShareMenu.smsTarget = smsTarget;
        ShareMenu.errorMessage = errorMessage;
        ShareMenu.successMessage = successMessage;
        ShareMenu.sendLabel = sendLabel;
        ShareMenu.numberPrompt = numberPrompt;
        ShareMenu.okLabel = okLabel;
        ShareMenu.cancelLabel = cancelLabel;
    }

    /**
     * Does nothing until loadItems has succeeded. It sizes the layout from the current screen,
     * places the items, then starts the reverse slide that brings them up from below the screen to
     * their resting places.
     */
    public static final void start(GameBase gameScreen) {
        if (!loaded || images == null || itemRects == null || itemIds == null)
            return;

        loadCancelled = false;

        ShareMenu.gameScreen = gameScreen;
        if (ShareMenu.gameScreen == null)
            return;
        gameWorld = (GameScreen) PlatformServices.getInstance(ShareMenu.gameScreen).getCurrentScreen();
        viewWidth = gameWorld.getWidth();
        viewHeight = gameWorld.getHeight();

        layoutItems();
        slideTo(0, true);

        focusIndex = startFocused ? 0 : -1;
        pressedIndex = -1;

        active = true;
    }

    public static final void startWithTitle(GameBase gameScreen, String title) {
        setTitle(title);
        start(gameScreen);
    }

    /**
     * Without forceUnload, a successfully loaded item set is kept, so a later start can show it
     * again without reloading images.
     */
    public static final void unload(boolean forceUnload) {
        if (!loaded || forceUnload) {
            itemIds = null;
            images = null;
            itemRects = null;
        }
        gameScreen = null;
        gameWorld = null;

        // The short sleep after the garbage collection request gives the collector a moment before
        // the caller goes on.
        System.gc();
        try {
            Thread.sleep(5);
        } catch (Exception e) {
        }
        active = false;
        loadCancelled = false;
    }

    public static final void setTitle(String titleString) {
        encodedTitle = urlEncode(titleString);
        title = titleString;
    }

    public static final void setAvailable(boolean available, String prefix, String suffix) {
        ShareMenu.available = available;
        imagePathPrefix = prefix;
        imagePathSuffix = suffix;
    }

    /**
     * Joins the prefix from setAvailable, the page number and the language parameter; for example,
     * prefix P, index 3 and language "en" give P3&lang=en.
     */
    public static final void setPageIndex(int pageIdx) {
        pageUrl = imagePathPrefix + pageIdx + ShareMenu
                .languageParam();
    }

    /**
     * Runs one frame. It returns 2 when the menu is inactive, 1 when a finished share or the
     * closing item unloaded it, and the result of finishShare for other activations. Otherwise it
     * returns -1, meaning the menu stays on screen. Input is handled only while no slide is
     * running.
     */
    public static final int update() {
        if (!isActive())
            return 2;

        updatePointer();
        onReset();

        if (animState == 0) {
            if (pointerMode == 1) { // pressed
                pressedIndex = findItemAt(lastPointerX, lastPointerY);
                // Focus follows the pressed item, so it shows highlighted while the pointer is
                // held on it.
                focusIndex = pressedIndex;
            } else if (pointerMode == 2) { // dragged
                focusIndex = findItemAt(lastPointerX, lastPointerY);
                // Dragging off the pressed item cancels the press, so releasing elsewhere does not
                // activate anything.
                if (focusIndex != pressedIndex) {
                    pressedIndex = -1;
                }
            } else if (pointerMode == 0 && prevPointerMode != 0) { // released
                int releaseIdx = findItemAt(lastPointerX, lastPointerY);
                if (pressedIndex != -1 && releaseIdx == pressedIndex) {
                    focusIndex = -1;
                    // The closing item does not share: it starts a slide that moves the items off
                    // screen, and that slide's end calls finishShare with pressedIndex still set,
                    // which unloads the menu.
                    if (itemRects[pressedIndex][ITEM_ID] != 0xff) {
                        return finishShare();
                    }

                    slideTo(slideMode, false);
                } else {
                    focusIndex = -1;
                    pressedIndex = -1;
                }
            } else if (firePressed && focusIndex != -1) {
                pressedIndex = focusIndex;
            } else if (!firePressed && focusIndex == pressedIndex && focusIndex != -1) {
                if (itemRects[pressedIndex][ITEM_ID] != 0xff) {
                    return finishShare();
                }

                slideTo(slideMode, false);
            } else if (upPressed) {
                --focusIndex;
                if (focusIndex < 0)
                    focusIndex = itemRects.length - 1;
            } else if (downPressed) {
                ++focusIndex;
                if (focusIndex > itemRects.length - 1)
                    focusIndex = 0;
            }
        }

        clearKeys();

        if (animState == 1) {
            switch (slideMode) {
                case 0: {
                    // The reverse slide started by start or layout moves every item slideStep
                    // pixels per frame, upward from below the screen. Each item snaps to its
                    // resting y once it passes it.
                    if (slideDirection > 0) { // slide in

                        for (int i = 0; i < slideIndex + 1; ++i) {

                            int rect[] = itemRects[i];
                            rect[ITEM_Y] += slideStep;
                            if (slideReverse && (
                                    (slideStep > 0 && rect[ITEM_Y] > rect[SLIDE_FINISH_Y]) ||
                                            (slideStep < 0 && rect[ITEM_Y] < rect[SLIDE_FINISH_Y])
                            )) { // finish, don't stop
                                // The item snaps to its saved resting y. The menu goes idle once
                                // every item has arrived.
                                rect[ITEM_Y] = rect[SLIDE_FINISH_Y];
                                if (i == itemRects.length - 1 && allSettled())
                                    animState = 0;
                            } else if (!slideReverse && (
                                    (slideStep < 0 && rect[ITEM_Y] < rect[SLIDE_FINISH_Y]) ||
                                            (slideStep > 0 && rect[ITEM_Y] > rect[SLIDE_FINISH_Y])
                            )) { // finish, stop
                                if (i == slideIndex) {
                                    animState = 0;
                                    gameWorld.show();
                                    return finishShare();
                                }
                            }
                        }

                    } else { // slide out

                        // The forward slide moves every item downward. Once item 0 passes its
                        // off-screen target, it ends the slide and activates the pressed item. For
                        // example, with a 240-pixel-wide view, items move 12 pixels per frame.
                        for (int i = itemRects.length - 1; i >= slideIndex; --i) {

                            int rect[] = itemRects[i];
                            rect[ITEM_Y] += slideStep;
                            if (slideReverse && (
                                    (slideStep > 0 && rect[ITEM_Y] > rect[SLIDE_FINISH_Y]) ||
                                            (slideStep < 0 && rect[ITEM_Y] < rect[SLIDE_FINISH_Y])
                            )) { // finish, don't stop
                                rect[ITEM_Y] = rect[SLIDE_FINISH_Y];
                                if (i == 0)
                                    animState = 0;
                            } else if (!slideReverse && (
                                    (slideStep < 0 && rect[ITEM_Y] < rect[SLIDE_FINISH_Y]) ||
                                            (slideStep > 0 && rect[ITEM_Y] > rect[SLIDE_FINISH_Y])
                            )) { // finish, stop
                                rect[ITEM_Y] = rect[SLIDE_FINISH_Y];
                                if (i == 0) {
                                    animState = 0;
                                    gameWorld.show();
                                    return finishShare();
                                }
                            }
                        }
                    }

                    // slideIndex moves one step in slideDirection and is clamped to the valid item
                    // range.
                    slideIndex += slideDirection;
                    if (slideIndex >= itemRects.length)
                        slideIndex = itemRects.length - 1;
                    else if (slideIndex < 0)
                        slideIndex = 0;
                }
                break;
            }
        }

        return -1;
    }

    private static void onReset() {
    }

    /**
     * Reports whether every item has reached the target y stored in its slide slot.
     */
    private static boolean allSettled() {
        for (int i = 0; i < itemRects.length; ++i) {
            if (itemRects[i][ITEM_Y] != itemRects[i][SLIDE_FINISH_Y])
                return false;
        }
        return true;
    }

    /**
     * Acts on pressedIndex. A cancelled load or the closing item unloads the menu and returns 1.
     * The SMS item counts a statistic and runs the blocking SmsDialog. A network item counts its
     * id, builds its link and opens it. The SMS and network paths return -1 and leave the menu
     * active.
     */
    private static final int finishShare() {
        if (loadCancelled || (pressedIndex != -1 && itemRects[pressedIndex][ITEM_ID] == 0xff)) {
            unload(false);
            return 1;
        }

        if (indexOf(0, itemIds) == pressedIndex) { // share by sms
            Statistics.increment(0);

            pressedIndex = -1;
            SmsDialog dialog = new SmsDialog();
            // show blocks until the user confirms or cancels, and returns null on cancel; the
            // array order must match the label order in SmsDialog.
            String number = dialog.show(gameScreen,
                    new String[] { sendLabel, okLabel, cancelLabel, numberPrompt,
                            successMessage, errorMessage });
            if (number != null) {
                boolean sent = SMSHandler.sendSms(number, smsTarget);
                dialog.showResult(sent);
            }
            return -1;
        }

        Statistics.increment(itemRects[pressedIndex][ITEM_ID]);

        String url = buildShareUrl(itemRects[pressedIndex][ITEM_ID]);
        // pressedIndex is cleared before the link is opened, so a later frame cannot activate the
        // item again.
        pressedIndex = -1;

        if (url == null) {
            return (indexOf(7, itemIds) == pressedIndex) ?
            7 : -1;
        }

        // When the link cannot be opened, the game audio keeps playing.
        if (!dispatch(url))
            return -1;

        gameScreen.pauseAudio();

        return -1;
    }

    public static final void paint(AbstractGraphics g) {
        if (!isActive())
            return;

        // Any exception while drawing stops the rest of this frame's drawing without being
        // reported.
        try {
            for (int i = 0; i < itemRects.length; ++i) {
                drawItem(g, itemRects[i], i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves each item's slide start and sets the per-frame step to one twentieth of the view
     * width. The step is negative (upward) for a reverse slide and positive (downward) otherwise.
     * For a reverse slide, each resting y goes into the shared slot and the item is moved to
     * viewHeight + its height, just below the screen. For a forward slide, that off-screen y
     * becomes the target.
     */
    public static final void startSlide(int mode, boolean reverse) {
        slideMode = mode;
        slideReverse = reverse;
        slideStep = -viewWidth / 20;
        if (!slideReverse)
            slideStep = -slideStep;
        switch (slideMode) {
            case 0: {

                for (int i = 0; i < itemRects.length; ++i) {
                    int rect[] = itemRects[i];
                    if (slideReverse) {
                        rect[SLIDE_START_X] = rect[ITEM_X];
                        rect[SLIDE_START_Y] = rect[ITEM_Y];
                    } else {
                        rect[SLIDE_START_X] = rect[ITEM_X];
                        rect[SLIDE_START_Y] = viewHeight + rect[ITEM_H];
                    }

                    if (slideReverse) {
                        rect[ITEM_Y] = viewHeight + rect[ITEM_H];
                    }

                    if (slideReverse) {
                        slideIndex = itemRects.length - 1;
                    } else {
                        slideIndex = 0;
                    }

                    // slideIndex is either the last item or item 0, so the direction is 1 for a
                    // reverse slide with several items and -1 otherwise. A single item always uses
                    // the slide-out loop.
                    slideDirection = (slideIndex == 0) ? -1 : 1;
                }

            }
            break;
        }

        animState = 1;
    }

    /**
     * Shifts every item left by offsetX, puts all items at y = shareFinishY, and records the
     * pointer offset for hit testing. The reverse slide then copies shareFinishY into the target
     * slot, so the items rise from below the screen to that height.
     */
    public static final void layout(int shareX, int shareY, int offsetX, int shareFinishY) {
        // pointer offset of the menu
        ShareMenu.offsetX = shareX;
        ShareMenu.offsetY = shareY;

        for (int i = 0; i < itemRects.length; ++i) {
            itemRects[i][ITEM_X] -= offsetX;
            itemRects[i][ITEM_Y] = shareFinishY;
            itemRects[i][SLIDE_START_X] = itemRects[i][ITEM_X];
            itemRects[i][SLIDE_START_Y] = itemRects[i][ITEM_Y];
        }

        slideTo(0, true);

        focusIndex = startFocused ? -1 : -1;
        focusIndex = startFocused ? 0 : -1;
        pressedIndex = -1;

    }

    /**
     * Builds a rectangle holding the id and the size of the item's normal image; the position is
     * set later by layoutItems or layout.
     */
    private static final int[] createItem(int type) {
        int idx = indexOf(type, itemIds);
        int item[] = new int[7];
        item[ITEM_ID] = type;
        item[ITEM_W] = images[idx].getWidth();
        item[ITEM_H] = images[idx].getHeight();
        return item;
    }

    /**
     * In landscape (width at least height), the items form a row whose tops are at half the view
     * height. The gap is a quarter of the widest item, halved when the margin setting is 10. For
     * example, width 320 with three 48-pixel items gives a gap of 12, a row width of 168, a left
     * edge of 76 and x centers of 100, 160 and 220.
     */
    private static final void layoutItems() {
        maxItemWidth = 0;
        int maxItemHegiht = 0;
        int totalWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < itemRects.length; ++i) {
            totalWidth += itemRects[i][ITEM_W];
            totalHeight += itemRects[i][ITEM_H];
            if (itemRects[i][ITEM_W] > maxItemWidth)
                maxItemWidth = itemRects[i][ITEM_W];
            if (itemRects[i][ITEM_H] > maxItemHegiht)
                maxItemHegiht = itemRects[i][ITEM_H];
        }

        if (viewWidth >= viewHeight) {
            int pad = maxItemWidth >> 2;
            if (LayoutConfig.margin == 10)
                pad = pad >> 1;
            // When the row is wider than the view, the gap is recomputed from the leftover space;
            // it can be negative, which makes the items overlap.
            if ((viewWidth - (totalWidth + (itemIds.length - 1) * pad)) >> 1 < 0) // doesn't fit
                pad = (viewWidth - totalWidth) / (itemIds.length - 1);

            int y = viewHeight >> 1;
            int x = (viewWidth - (totalWidth + (itemIds.length - 1) * pad)) >> 1;
            for (int i = 0; i < itemRects.length; ++i) {

                itemRects[i][ITEM_X] = x + (itemRects[i][ITEM_W] >> 1);
                itemRects[i][ITEM_Y] = y;

                x += itemRects[i][ITEM_W] + pad;
            }
        } else { // portrait - vertical

            // In portrait, the items form a centered column with gaps of a quarter of the tallest
            // item. Each ITEM_Y is the running top plus half the item's height.
            int pad = maxItemHegiht >> 2;
            if ((viewHeight - (totalHeight + (itemIds.length - 1) * pad)) >> 1 < 0) // doesn't fit
                pad = (viewHeight - totalHeight) / (itemIds.length - 1);

            int y = (viewHeight - (totalHeight + (itemIds.length - 1) * pad)) >> 1;
            int x = viewWidth >> 1;
            for (int i = 0; i < itemRects.length; ++i) {

                itemRects[i][ITEM_X] = x;
                itemRects[i][ITEM_Y] = y + (itemRects[i][ITEM_H] >> 1);

                y += itemRects[i][ITEM_H] + pad;
            }

        }
    }

    /**
     * Anchor 17 is the same top and horizontal-center anchor that the hit test assumes. The
     * focused item uses its highlighted image when there is one.
     */
    private static final void drawItem(AbstractGraphics g, int[] rect, int i) {
        int idx = indexOf(rect[ITEM_ID], itemIds);
        if (idx == -1)
            return;

        if (focusIndex == i && images[itemIds.length + idx] != null) {
            g.drawImage(images[idx + itemIds.length], (rect[ITEM_X]), (rect[ITEM_Y]), 17);
        } else {
            g.drawImage(images[idx], (rect[ITEM_X]), (rect[ITEM_Y]), 17);
        }
    }

    /**
     * The bounds are exclusive, so edge pixels miss: an item centered at x 100 with width 40 and
     * no offset accepts x from 81 to 119.
     */
    private static final boolean isPointInItem(int rect[], int x, int y) {
        // anchor - top edge, horizontal center

        return x < offsetX + rect[ITEM_X] + (rect[ITEM_W] >> 1)
                && offsetX + rect[ITEM_X] - (rect[ITEM_W] >> 1) < x
                && y < offsetY + rect[ITEM_Y] + rect[ITEM_H] && offsetY + rect[ITEM_Y] < y;
    }

    /**
     * Returns the first item under the point, so the earlier item wins where items overlap; -1
     * means none.
     */
    private static final int findItemAt(int x, int y) {
        for (int i = 0; i < itemRects.length; ++i) {
            if (isPointInItem(itemRects[i], x, y))
                return i;
        }
        return -1;
    }

    public static final int getItemHeight(int i) {
        if (itemRects == null || i >= itemRects.length || itemRects[i] == null)
            return 0;

        return itemRects[i][ITEM_H];
    }

    private static final String vkontakteUrl() {
        return shareUrlPrefixes[1] + urlEncode(pageUrl);
    }

    private static final String facebookUrl() {
        return shareUrlPrefixes[2] + urlEncode(pageUrl);
    }

    /**
     * For example, a 100-character title plus a space and a 30-character link is 131 characters.
     * The first hashtag would bring it to 143, so no hashtags are added. The loop stops at the
     * first hashtag that does not fit, so later hashtags are never tried.
     */
    private static final String twitterUrl() {
        // tweet is the title and the page url without its query, plus as many hashtags as fit
        String ht[] = { " #gamestudio", " #gaming", " #android", };
        int queryStart = pageUrl.indexOf("?");
        String link = queryStart == -1 ? pageUrl : pageUrl.substring(0, queryStart);
        String str = title + " " + link;
        for (int i = 0; i < ht.length; ++i)
            if ((str + ht[i]).length() > 136)
                break;
            else
                str += ht[i];
        return shareUrlPrefixes[3] + urlEncode(str);
    }

    private static final String mailUrl() {
        return shareUrlPrefixes[4] + urlEncode(pageUrl);
    }

    /**
     * Measures from the leftmost item's left edge to the rightmost item's right edge and adds the
     * widest item's width. For example, a row from 76 to 244 with 48-pixel items gives 216. The
     * result is 0 when the menu is inactive or no item matches an id.
     */
    public static final int getContentWidth() {
        if (!isActive())
            return 0;

        int startX = -1, endX = -1;
        for (int i = 0; i < itemRects.length; ++i) {
            if (indexOf(itemRects[i][ITEM_ID], itemIds) == -1)
                continue;
            if (startX < 0 || startX > itemRects[i][ITEM_X] - (itemRects[i][ITEM_W] >> 1))
                startX = itemRects[i][ITEM_X] - (itemRects[i][ITEM_W] >> 1);
            if (endX < 0 || endX < itemRects[i][ITEM_X] + (itemRects[i][ITEM_W] >> 1))
                endX = itemRects[i][ITEM_X] + (itemRects[i][ITEM_W] >> 1);
        }

        if (startX == -1 || endX == -1)
            return 0;

        int itemWidth = maxItemWidth;
        return itemWidth + (endX - startX);
    }

    private static final String googleUrl() {
        return shareUrlPrefixes[5] + urlEncode(pageUrl);
    }

    private static final String languageParam() {
        if (language == null)
            return "";
        else
            return "&lang=" + language;
    }

    /**
     * The menu counts as active only while it is both available and started.
     */
    public static final boolean isActive() {
        return available ? active : false;
    }

    public static final boolean isAvailable() {
        return available;
    }

    private static final void slideTo(int slideMode, boolean reverse) {
        startSlide(slideMode, reverse);
    }

    /**
     * Unknown ids, and id 0, give null; finishShare handles SMS before it gets here.
     */
    private static final String buildShareUrl(int activated) {

        switch (activated) {
            case 0:
                return null;
            case 1:
                return vkontakteUrl();
            case 2:
                return facebookUrl();
            case 3:
                return twitterUrl();
            case 4:
                return mailUrl();
            case 5:
                return googleUrl();
        }

        return null;
    }

    /**
     * Returns the first index that holds buttonId, or -1.
     */
    private static final int indexOf(int buttonId, int[] itemIds) {
        for (int i = 0; i < itemIds.length; ++i) {
            if (buttonId == itemIds[i])
                return i;
        }
        return -1;
    }

    /**
     * Tries PNG first and then JPEG, and returns null when both fail.
     */
    private static GameImage2 loadImage(String path) {
        GameImage2 img = null;
        try {
            img = GameImage2.createImage(path + ".png");
        } catch (Exception e2) {
            try {
                img = GameImage2.createImage(path + ".jpg");
            } catch (Exception e3) {
            }
        }
        return img;
    }

    /**
     * Reports false when openUrl returns false or throws.
     */
    private static boolean dispatch(String url) {
        boolean opened = false;
        try {
            opened = gameScreen.openUrl(url);
        } catch (Exception e) {
        }
        return opened;
    }

    /**
     * Percent-encodes the UTF-8 bytes of str. Letters, digits and . - * _ ! are kept, a space
     * becomes '+', and every other byte becomes %XX.
     */
    private static String urlEncode(String str) {
        StringBuffer strBuf = new StringBuffer();
        byte[] bytes = toUtf8(str);
        int c;
        int i = 0;
        while (i < bytes.length) {
            // Java bytes are signed, so each byte of a multi-byte character is negative and takes
            // the c < 0x80 branch on its own. appendHex masks the value, so 'é' (bytes C3 A9)
            // becomes %C3%A9.
            c = bytes[i++];
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '-'
                    || c == '*' || c == '_' || c == '!') {
                strBuf.append((char) c);
            } else if (c == ' ') {
                strBuf.append('+');
            } else if (c < 0x80) {
                appendHex(c, strBuf);
            } else if (c < 0xe0) {
                appendHex(c, strBuf);
                c = bytes[i++];
                appendHex(c, strBuf);
            } else if (c < 0xf0) {
                appendHex(c, strBuf);
                c = bytes[i++];
                appendHex(c, strBuf);
                c = bytes[i++];
                appendHex(c, strBuf);
            }
        }
        return strBuf.toString();
    }

    /**
     * Masking with 0xf0 and 0x0f keeps only the low byte, so a sign-extended negative byte still
     * gives two hex digits.
     */
    private static void appendHex(int c, StringBuffer strBuf) {
        strBuf.append('%');
        strBuf.append(hexDigits[(c & 0xf0) >> 4]);
        strBuf.append(hexDigits[c & 0x0f]);
    }

    private static char[] hexDigits =
            {
                    '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
            };

    /**
     * Encodes NUL as two bytes, characters up to 0x7FF as two bytes, and everything above as three
     * bytes, including each half of a surrogate pair. The array is sized by utf8Length, whose
     * branches must match these. For example, "Aé€" takes 1 + 2 + 3 = 6 bytes.
     */
    private static byte[] toUtf8(String str) {
        byte[] bytes = new byte[utf8Length(str, 0, str.length())];
        int utfPos = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= 0x01 && c <= 0x7F) {
                bytes[utfPos++] = (byte) c;
            } else if (c == 0x00 || (c >= 0x80 && c <= 0x7FF)) {
                bytes[utfPos++] = (byte) (0xC0 | (0x1F & (c >> 6)));
                bytes[utfPos++] = (byte) (0x80 | (0x3F & c));
            } else {
                bytes[utfPos++] = (byte) (0xE0 | (0x0F & (c >> 12)));
                bytes[utfPos++] = (byte) (0x80 | (0x3F & (c >> 6)));
                bytes[utfPos++] = (byte) (0x80 | (0x3F & c));
            }
        }
        return bytes;
    }

    /**
     * Counts bytes with the same rules as toUtf8, so the buffer is exactly full.
     */
    private static int utf8Length(String str, int start, int end) {
        int utfCount = 0;
        for (int i = start; i < end; i++) {
            char c = str.charAt(i);
            if (c >= 0x01 && c <= 0x7F) {
                utfCount += 1;
            } else if (c == 0x00 || (c >= 0x80 && c <= 0x7FF)) {
                utfCount += 2;
            } else {
                utfCount += 3;
            }
        }
        return utfCount;
    }

    /**
     * Buffers at most one pointer event until updatePointer reads it, and merges events that
     * arrive in between. Types are 0 release, 1 press and 2 drag. Drags within 10 pixels on both
     * axes of the last recorded point are ignored.
     */
    public static final void onPointer(int x, int y, int type) {
        switch (pointerEvent) {
            case -1:
                pointerX = x;
                pointerY = y;
                pointerEvent = type;
                break;
            case -2:
                if (type == 2) {
                    int dx = x - pointerX, dy = y - pointerY;
                    if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                        return;
                    }
                }
                pointerX = x;
                pointerY = y;
                pointerEvent = type;
                break;
            // A release that arrives before its press is consumed is only flagged, so update still
            // sees the press first and gets the release on the next frame.
            case 1: // pressed
                if (type == 0) {
                    pendingRelease = true;
                    break;
                }
                pendingRelease = false;
                // A larger drag before the press is consumed moves the point but stays a press,
                // because the fall-through code turns type 2 into 1.
                if (type == 2) {
                    int dx = x - pointerX, dy = y - pointerY;
                    if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                        return;
                    }
                }
                // falls through
            case 0: // released
                pointerX = x;
                pointerY = y;
                if (type != 2)
                    pointerEvent = type;
                else
                    pointerEvent = 1;
                break;
            // A press that follows an unread drag is kept as a drag.
            case 2: // dragged
                pointerX = x;
                pointerY = y;
                if (type != 1)
                    pointerEvent = type;
                else
                    pointerEvent = 2;
                break;
        }
    }

    /**
     * Takes the game's mapped action or one of the raw codes 50, 52, 53, 54 or 56, and sets the
     * matching flag to the pressed state. Returns true when the key was used, and false when the
     * menu is inactive or the key does not match.
     */
    public static final boolean onKey(int keyChar, boolean pressed, GameScreen gameScreen) {
        if (!isActive())
            return false;

        prevKeyCode = keyCode;
        keyCode = keyChar;
        int smae = gameScreen.mapKey(keyChar);
        if (smae == 2 || keyCode == 52) {
            upPressed = pressed;
            return true;
        } else if (smae == 5 || keyCode == 54) {
            downPressed = pressed;
            return true;
        } else if (smae == 1 || keyCode == 50) {
            leftPressed = pressed;
            return true;
        } else if (smae == 6 || keyCode == 56) {
            rightPressed = pressed;
            return true;
        } else if (smae == 8 || keyCode == 53) {
            firePressed = pressed;
            return true;
        }

        return false;
    }

    /**
     * Copies the buffered position for hit tests, then consumes the pending event into
     * pointerMode. While no event is pending, pointerMode keeps its last value.
     */
    private static final void updatePointer() {

        if (pointerMode != 0) {
            lastPointerX = pointerX;
            lastPointerY = pointerY;
        } else {
            lastPointerX = pointerX;
            lastPointerY = pointerY;
        }

        if (pointerEvent == -1 || pointerEvent == -2) {
            // With no new event after a release, prevPointerMode catches up to 0, so the release
            // branch in update runs only once.
            if (pointerMode == 0) {
                prevPointerMode = pointerMode;
            }
            return;
        }

        prevPointerMode = pointerMode;
        switch (pointerEvent) {
            case 0: // released
                pointerMode = 0;
                break;
            case 1: // pressed
                pointerMode = 1;
                break;
            case 2: // dragged
                pointerMode = 2;
                break;
        }

        // A consumed release leaves nothing pending. A consumed press becomes -2 (held), or
        // becomes a pending release when one arrived early. A drag stays pending and repeats each
        // frame until the next event.
        if (pointerEvent == 0)
            pointerEvent = -1;
        if (pointerEvent == 1)
            pointerEvent = pendingRelease ? 0 : -2;
        pendingRelease = false;
    }

    private static final void clearKeys() {
        leftPressed = rightPressed = downPressed =
                upPressed = firePressed = false;
    }

    // indices into an item's int[7]: the start and finish y of a slide share one slot
    private static final int ITEM_ID = 2, ITEM_W = 3, ITEM_H = 4, ITEM_X = 0, ITEM_Y = 1,
            SLIDE_START_X = 5, SLIDE_START_Y = 6, SLIDE_FINISH_Y = 6;

}
