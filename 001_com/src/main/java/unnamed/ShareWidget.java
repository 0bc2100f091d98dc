/*
 * Shows a row or column of social-share icons over the current canvas, slides it in and out, and
 * turns a chosen icon into a share URL opened through platformRequest or into an SMS dialog. All
 * state is static. configure, setLabels and shareTo (or loadIcons) prepare the ids, images and
 * item arrays, and show measures the canvas and lays the items out. The game then forwards input
 * to handleKey and handlePointer, calls update once per frame and paint from its own paint.
 * updatePointer turns the pointer state machine into a gesture mode that update combines with key
 * flags.
 */
package unnamed;

import java.util.Vector;

/**
 * Share menu, works for painted menu or painted dialog
 */

public class ShareWidget {

    // canvas parameters used for positioning
    private static javax.microedition.midlet.MIDlet midlet;
    /**
     * Captured from the current Canvas in show; screenWidth also sets the slide speed in
     * startScroll.
     */
    private static javax.microedition.lcdui.Canvas canvas;
    /**
     * scrollStep is the number of pixels added to each item's y per update: negative while sliding
     * in, positive while sliding out.
     */
    private static int scrollType, scrollStep, screenWidth, screenHeight;
    private static boolean scrollForward;
    /**
     * pointerX/Y hold the last accepted pointer event; updatePointer copies them to
     * prevPointerX/Y, which update hit-tests, and lastGesture keeps the gesture mode of the
     * previous frame.
     */
    private static int pointerX, pointerY, prevPointerX, prevPointerY, lastGesture;

    // user interaction params
    private static int keyCode, lastKeyCode;
    /**
     * Set by handleKey on press and release and cleared by clearKeys at each update, so each key
     * event is seen by at most one update.
     */
    private static boolean upPressed, downPressed, leftPressed, rightPressed, firePressed;

    // link to the shared page
    public static String shareLink;
    // menu config params
    public static String language;
    /**
     * Two entries per id: normal icons in the first half and highlighted "_h" icons in the second,
     * at index ids.length + i.
     */
    public static javax.microedition.lcdui.Image[] images;
    /**
     * Service ids in menu order: 0 is SMS, 1 to 5 are the sites handled by getShareUrl, and 0xff
     * is the extra entry that loadIcons appends.
     */
    public static int[] ids;
    /**
     * One int[7] per id, in the same order as ids: center x, top y, id, width, height, target x,
     * target y.
     */
    public static int[][] items;

    /**
     * Widest icon, found by layoutItems and added to the span in getContentWidth.
     */
    private static int maxItemWidth = 0;
    /**
     * Set by setOffset and added to item coordinates only in hitTest, so painting ignores it.
     */
    private static int originX = 0, originY = 0;

    private static final String emptyText = null;

    // urls to share page
    private static final String shareUrls[] = {
        "",
        "http://vkontakte.ru/share.php?url=",
        "http://m.facebook.com/sharer.php?u=",
        "https://mobile.twitter.com/home?status=",
        "http://connect.mail.ru/share?url=",
        "http://www.google.com/buzz/post?url=",};

    // share query parameters
    private static final String shareTitleParams[] = {
        "", "&title=", "&t=", "&text=", "&title=", "&message=",};
    private static final String shareImageParams[] = {
        "", "&image=", "", "", "&imageurl=", "&imageurl=",};
    private static final String shareDescParams[] = {
        "", "&description=", "", "", "&description=", "",};
    private static final String shareExtraParams[] = {
        "", "&image=http%3A%2F%2Fwap.studio.example%2Fres%2Fach%2F", "", "", "", "",};
    // share page params
    public static String pageUrl = null;
    public static String pageTitle = null;
    // data params
    public static String encodedText = null;
    public static String shareText = null;
    public static String shareSubject = null;
    public static String shareDescription = null;
    // sms params
    public static boolean busy = false;
    /**
     * When this is non-empty, shareTo appends the SMS id 0; it is also passed to
     * SMSHandler.sendSms.
     */
    public static String smsNumber = null;
    public static String errorMessage = null;
    public static String successMessage = null;
    public static String sendLabel = null;
    public static String phonePrompt = null;
    public static String okLabel = null;
    public static String cancelLabel = null;

    // private params
    private static boolean enabled = false;
    /**
     * True from a successful show until hide.
     */
    private static boolean active = false;
    /**
     * Set by loadIcons when every normal icon loads and cleared by setLabels; hide keeps the
     * arrays only while it is set.
     */
    private static boolean ready = false;
    /**
     * selectedIndex is the highlighted item; focusedIndex is the item armed by a press or the fire
     * key, which activateSelected acts on; -1 means none.
     */
    private static int selectedIndex = -1,  focusedIndex = -1;
    /**
     * When true, show and setOffset preselect the first item.
     */
    public static boolean highlightEnabled = false;
    /**
     * 1 while a slide started by startScroll runs, 0 when idle; update reads input only at 0.
     */
    private static int animState = 0;
    /**
     * scrollIndex bounds which items move each update, and scrollDir picks the loop: 1 walks
     * 0..scrollIndex, -1 walks from the last item down to scrollIndex.
     */
    private static int scrollIndex = -1,  scrollDir = 0;


    /**
     * When true, activateSelected hides the menu instead of sharing; show and hide reset it.
     */
    private static boolean closing = false;

    // menu position of each of the first three services, -1 if not shown
    public static int[] slots = {
        -1, -1, -1
    };

    // size of the first item on menu
    public static int[] firstItemSize = {
        0, 0
    };

    /**
     * Reads str as a mask over ids 1 to 5, where character i being '1' adds id i + 1, then appends
     * SMS id 0 when an SMS number is set and loads icons for the result. For example, "10100" with
     * an SMS number gives ids {1, 3, 0}. str may have at most five characters, and at least three
     * for the slot mask.
     */
    public static final void shareTo(String str, String img, boolean iab) {
        // get all supported ids and make the array
        // 0 - SMS, 1 - vkontakte, 2 - Facebook, 3 - Twitter, 4 - mail.ru, 5 - google buzz
        if (ShareWidget.isEnabled()) {
            int[] allIds = {
                1, 2, 3, 4, 5
            };
            int len = str.length();
            Vector v = new Vector();
            for (int i = 0; i < len; i++) {
                if (str.charAt(i) == '1') {
                    v.addElement(new Integer(allIds[i]));
                }
            }
            if (!ShareWidget.smsNumber.equals("")) {
                // append SMS id
                v.addElement(new Integer(0));
            }
            // rebuild the menu
            int[] ids = new int[v.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((Integer) v.elementAt(i)).intValue();
            }
            ShareWidget.loadIcons(ids, img, iab);
            // The slot mask is applied only when loading produced a first item.
            if (ShareWidget.items[0] != null) {
                ShareWidget.applySlotMask(str);
            }
        }
    }

    /**
     * Gives each of the first three mask characters that isn't '0' the next menu position, so
     * "101" gives slots {0, -1, 1}; also copies the first item's width and height. Requires
     * items[0] and at least three characters.
     */
    public static final void applySlotMask(String ids) {
        int j = 0;
        for (int i = 0; i < 3; i++) {
            if (ids.charAt(i) != '0') {
                slots[i] = j;
                j++;
            } else {
                slots[i] = -1;
            }
        }
        firstItemSize[0] = items[0][3];
        firstItemSize[1] = items[0][4];
    }

    /**
     * Sets ready first and clears it again if a normal icon fails, which also disables the widget
     * and stops loading, leaving later items null. Icons are read from img + "/sn_" + id as PNG or
     * JPEG; highlightEnabled becomes true only when inAppBilling is set and the last normal icon,
     * the 0xff entry, loaded.
     */
    public static final void loadIcons(int[] ids, String img, boolean inAppBilling) {
        ready = true;
        // object is ready to be showed
        if (ids != null) {
            if (inAppBilling) {
                // add IAB, append new id at the end
                ShareWidget.ids = new int[ ids.length + 1];
                System.arraycopy(ids, 0, ShareWidget.ids, 0, ids.length);
                ShareWidget.ids[ShareWidget.ids.length - 1] = 0xff;
            } else {
                ShareWidget.ids = ids;
            }

            // Twice the id count: 4 ids give 8 slots, and when ids[1] is 3 its highlighted icon
            // img/sn_3_h lands in images[5].
            images = new javax.microedition.lcdui.Image[ShareWidget.ids.length << 1];
            items = new int[ShareWidget.ids.length][];
            for (int i = 0; i < ShareWidget.ids.length; i++) {
                images[i] = ShareWidget.loadImage(img + "/sn_" + ShareWidget.ids[i]);
                images[ShareWidget.ids.length + i] = ShareWidget.loadImage(img + "/sn_" + ShareWidget.ids[i] + "_h");
                if (images[i] == null) {
                    ShareWidget.enabled = false;
                    ready = false;
                    break;
                } else {
                    items[i] = ShareWidget.createItem(ShareWidget.ids[i]);
                }
            }
            // enable highlight if the last item is the In App Billing (which stores along with standard items)
            highlightEnabled = inAppBilling && (images[ShareWidget.ids.length - 1] != null);
        }
    }

    /**
     * Clears ready, so show does nothing until loadIcons runs again; call it before shareTo, which
     * reads smsNumber. The labels go to SmsDialog, which substitutes defaults for nulls.
     */
    public static final void setLabels(String lang, String sms, String send, String friend, String ok, String cancel, String error, String success) {
        language = lang;
        ready = false;
        smsNumber = sms;
        errorMessage = error;
        successMessage = success;
        sendLabel = send;
        phonePrompt = friend;
        okLabel = ok;
        cancelLabel = cancel;
    }

    /**
     * Requires ready and loaded arrays, otherwise returns without activating. The midlet's current
     * displayable must be a Canvas, since its size drives both layout and slide speed.
     */
    public static final void show(javax.microedition.midlet.MIDlet m) {
        if (!ready ||
            ShareWidget.images == null ||
            ShareWidget.items == null ||
            ShareWidget.ids == null) {
            return;
        }
        closing = false;
        ShareWidget.midlet = m;
        if (midlet != null) {
            canvas = (javax.microedition.lcdui.Canvas) javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
            screenWidth = canvas.getWidth();
            screenHeight = canvas.getHeight();
            // organize items
            layoutItems();
            // start scrolling menu items
startScrollNow( 0, true );
            // Preselects item 0 when highlightEnabled, else nothing; no item is armed yet.
            selectedIndex = (highlightEnabled ? 0 : -1);
            focusedIndex = -1;
            active = true;
        }
    }

    public static final void showWithText(javax.microedition.midlet.MIDlet m, String subject) {
        ShareWidget.setShareText(subject);
        ShareWidget.show(m);
    }

    /**
     * Drops ids, images and items when forced or when loading had not completed, so hide(false)
     * after a successful load keeps the menu ready for another show. From here on, update returns
     * 2 and paint draws nothing.
     */
    public static final void hide(boolean force) {
        // cleanup
        if (!ready || force) {
            ids = null;
            images = null;
            items = null;
        }
        midlet = null;
        canvas = null;
        System.gc();
        try {
            Thread.sleep(5);
        } catch (Exception e) {
        }
        active = false;
        closing = false;
    }

    /**
     * Keeps the raw text, which buildTwitterUrl uses, along with a URL-encoded copy.
     */
    public static final void setShareText(String text) {
        ShareWidget.encodedText = ShareWidget.urlEncode(text);
        ShareWidget.shareText = text;
    }

    /**
     * enabled gates shareTo and isActive; pageUrl is the prefix that buildLink uses.
     */
    public static final void configure(boolean enable, String pageUrl, String subject) {
        ShareWidget.enabled = enable;
        ShareWidget.pageUrl = pageUrl;
        ShareWidget.pageTitle = subject;
    }

    /**
     * Appends n and the language parameter to pageUrl: with language "en" and n 5 the link is
     * pageUrl + "5&lang=en". Must run before a site item is activated, because the site builders
     * encode shareLink.
     */
    public static final void buildLink(int n) {
        ShareWidget.shareLink = ShareWidget.pageUrl + n + ShareWidget.langParam();
    }

    /**
     * Runs one frame. Returns 2 when inactive, activateSelected's value when an item fires, and -1
     * otherwise. Pointer state is read first, key and gesture input are handled only while no
     * slide runs, and then the slide advances.
     */
    public static final int update() {


        if (!isActive()) {
            return 2;
        }

        updatePointer();

        ShareWidget.idle();

        if (animState == 0) {
            // idle state
            if (gestureMode == 1) {
                // Gesture mode 1 arms the item under the pointer; a later mode 0 over the same
                // item fires it.
                selectedIndex = findItemAt(prevPointerX, prevPointerY);
                focusedIndex = selectedIndex;
            } else if (gestureMode == 2) {
                // pointer drag, may be selected
                selectedIndex = findItemAt(prevPointerX, prevPointerY);
                // Dragging off the armed item disarms it, while the highlight follows the pointer.
                if (selectedIndex != focusedIndex) {
                    // "cancel" selection
                    focusedIndex = -1;
                }
            } else if (gestureMode == 0 && lastGesture != 0) {
                // Entering mode 0 from another mode completes a tap, which fires only if the
                // pointer is still over the armed item.
                if (focusedIndex != -1 && findItemAt(prevPointerX, prevPointerY) == focusedIndex) {
                    // focused event
                    selectedIndex = -1;
                    if (items[focusedIndex][2] != 0xff) {
                        // focus event, start menu
                        return activateSelected();
                    } else {
                        // The 0xff item doesn't fire at once: the menu slides out, and the end of
                        // the slide calls activateSelected, which hides the menu because
                        // focusedIndex still points at that item.
                        startScrollNow(scrollType, false);
                    }
                } else {
                    // "cancel" focus
                    selectedIndex = -1;
                    focusedIndex = -1;
                }
            } else if (firePressed && selectedIndex != -1) {
                // fire down
                focusedIndex = selectedIndex;
            } else if (!firePressed && selectedIndex == focusedIndex && selectedIndex != -1) {
                // fire up
                if (items[focusedIndex][2] != 0xff) {
                    // focus event, start menu
                    return activateSelected();
                } else {
                    // start sliding out
                    startScrollNow(scrollType, false);
                }
            } else if (upPressed) {
                // With 4 items, up from 0 wraps to 3 and down from 3 wraps to 0.
                selectedIndex--;
                if (selectedIndex < 0) {
                    // cycling ;-)
                    selectedIndex = items.length - 1;
                }
            } else if (downPressed) {
                selectedIndex++;
                if (selectedIndex > (items.length - 1)) {
                    // cycling ;-)
                    selectedIndex = 0;
                }
            }
        }
        // Flags are cleared every frame, so after a fire press arms an item, the next frame sees
        // fire released and fires it.
        clearKeys();

        // process scrolling of the menu
        if (animState == 1) {
            switch (scrollType) {
                case 0:
                    if (scrollDir > 0) {
                        // sliding down
                        for (int i = 0; i < scrollIndex + 1; i++) {
                            // slide in/out
                            int[] item = items[i];
                            // On slide-in the step is negative, so items rise from below the
                            // screen until they pass their target, then snap to it.
                            item[1] += scrollStep;
                            if (scrollForward &&
                                    ((scrollStep > 0 && item[1] > item[6]) || (scrollStep < 0 && item[1] < item[6]))) {
                                // set constant
                                item[1] = item[6];
                                // The slide-in ends only at the last item, and only once every
                                // item sits on its target.
                                if (i == (items.length - 1) && allSettled()) {
                                    // finished
                                    animState = 0;
                                }
                            } else if (!scrollForward &&
                                    ((scrollStep < 0 && item[1] < item[6]) || (scrollStep > 0 && item[1] > item[6]))) {
                                // release menu and trigger selected item
                                if (i == scrollIndex) {
                                    // finished
                                    animState = 0;
                                    canvas.g();
                                    // probably process a menu item
                                    return activateSelected();
                                }
                            }
                        }
                    } else {
                        // sliding up
                        for (int i = items.length - 1; i >= scrollIndex; i--) {
                            // slide in/out
                            int[] item = items[i];
                            item[1] += scrollStep;
                            if (scrollForward &&
                                    ((scrollStep > 0 && item[1] > item[6]) || (scrollStep < 0 && item[1] < item[6]))) {
                                item[1] = item[6];
                                if (i == 0) {
                                    // finished
                                    animState = 0;
                                }
                            } else if (!scrollForward &&
                                    ((scrollStep < 0 && item[1] < item[6]) || (scrollStep > 0 && item[1] > item[6]))) {
                                // On slide-out each item snaps to its off-screen target once past
                                // it; when item 0 passes, the animation ends and the armed item is
                                // activated.
                                item[1] = item[6];
                                if (i == 0) {
                                    // finished
                                    animState = 0;
                                    canvas.g();
                                    // probably process a menu item
                                    return activateSelected();
                                }
                            }
                        }
                    }
                    // With the start values from startScroll, scrollIndex is already at its bound
                    // and stays clamped there, so every item moves on each frame.
                    scrollIndex += scrollDir;
                    if (scrollIndex >= items.length) {
                        scrollIndex = items.length - 1;
                    } else if (scrollIndex < 0) {
                        scrollIndex = 0;
                    }
                    break;
            }
        }

        return -1;
    }

    private static void idle() {
    }

    /**
     * True when every item's y equals its target y.
     */
    private static boolean allSettled() {
        for (int k = 0; k < items.length; k++) {
            if (items[k][1] != items[k][6]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the menu and returns 1 when closing or when the armed item is the 0xff entry.
     * Otherwise a site id opens its share URL and SMS id 0 runs SmsDialog; both of these paths
     * return -1. notifyDestroyed is called only when platformRequest reports that the MIDlet must
     * exit.
     */
    private static final int activateSelected() {
        // trigger selected item
        int ret = 7;
        if (closing || (focusedIndex != -1 && items[focusedIndex][2] == 0xff)) {
            hide(false);
            ret = 1;
            // check the selected id
        } else {
            // Items are built in ids order, so indexOf(0, ids) is also the SMS entry's index in
            // items.
            if (ShareWidget.indexOf(0, ids) != focusedIndex) {
                GameStats.increment(items[focusedIndex][2]);
                String url = getShareUrl(items[focusedIndex][2]);
                // clear focus after processing the selected event
                focusedIndex = -1;
                if (url == null) {
                    if (indexOf(7, ids) != focusedIndex) {
                        ret = -1;
                    }
                    return ret;
                }
                // social site
                if (!openUrl(url)) {
                    return -1;
                }
                // platformRequest returns true when the MIDlet has to exit before the request can
                // be served. midlet.notifyDestroyed() is reached only in that case.
                midlet.notifyDestroyed();
            } else if (ShareWidget.indexOf(0, ids) == focusedIndex) {
                GameStats.increment(0);
                // clear focus after processing the selected event
                focusedIndex = -1;
                // SMS
                SmsDialog sms = new SmsDialog();
                // Blocks until the user confirms a number or cancels; null means cancel.
                String number = sms.prompt(midlet, new String[]{
                            sendLabel,
                            okLabel,
                            cancelLabel,
                            phonePrompt,
                            successMessage,
                            errorMessage
                        });
                if (number != null) {
                    // showResult's form closes on OK only when the number field is non-empty, and
                    // the field still holds the confirmed number here.
                    sms.showResult(SMSHandler.sendSms(number, ShareWidget.smsNumber));
                }
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * Draws every item at its current coordinates, so slide offsets show directly; exceptions
     * while drawing are swallowed.
     */
    public static final void paint(javax.microedition.lcdui.Graphics g) {
        if (!isActive()) {
            return;
        }
        try {
            // paint menu items
            for (int i = 0; i < items.length; i++) {
                ShareWidget.paintItem(g, items[i], i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only type 0 is handled: all items move vertically together. The step is screenWidth / 20
     * pixels, e.g. 12 on a 240-px-wide screen, negative to slide in and positive to slide out.
     */
    public static final void startScroll(int type, boolean in) {
        scrollType = type;
        scrollForward = in;
        // variable step depending on the screen width
        scrollStep = -screenWidth / 20;
        if (!scrollForward) {
            // inverse if sliding out
            scrollStep = -scrollStep;
        }
        switch (type) {
            case 0:
                // in/out from top or bottom, all at once
                for (int i = 0; i < items.length; i++) {
                    int[] item = items[i];
                    // save target coords
                    if (scrollForward) {
                        // slide in
                        item[5] = item[0];
                        item[6] = item[1];
                    } else {
                        // slide out
                        item[5] = item[0];
                        // Slide-out targets that same below-screen position.
                        item[6] = screenHeight + item[4];
                    }
                    // start below the screen
                    if (scrollForward) {
                        // slide in
                        item[1] = screenHeight + item[4];
                    }
                    if (scrollForward) {
                        // slide down constant
                        scrollIndex = items.length - 1;
                    } else {
                        // slide up constant
                        scrollIndex = 0;
                    }
                    // Slide-in gets scrollIndex len-1 with direction 1 and slide-out gets 0 with
                    // direction -1, which selects update's forward or backward loop.
                    scrollDir = ((scrollIndex == 0) ? -1 : 1);
                }
                break;
        }
        // While animState is 1, update ignores input and moves items instead.
        animState = 1;
    }

    /**
     * Shifts every item left by xo, puts all items at y = yo and makes that the slide-in target,
     * records (x, y) as the hit-test origin, then restarts the slide-in and resets the selection
     * as show does.
     */
    public static final void setOffset(int x, int y, int xo, int yo) {
        int i = 0;
        originX = x;
        originY = y;

        for (i = 0; i < items.length; i++) {
            items[i][0] -= xo;
            items[i][1] = yo;
            items[i][5] = items[i][0];
            items[i][6] = items[i][1];
        }
        startScrollNow(0, true);
        selectedIndex = !highlightEnabled ? -1 : 0;
        focusedIndex = -1;
    }

    /**
     * Fills id, width and height from the id's normal icon, which must already be loaded;
     * layoutItems fills the coordinates later.
     */
    private static final int[] createItem(int id) {
        int[] item = new int[7];

        int index = ShareWidget.indexOf(id, ids);
        item[2] = id;
        item[3] = images[index].getWidth();
        item[4] = images[index].getHeight();

        return item;
    }

    /**
     * Places items in a centered row when the screen is at least as wide as it is tall, else in a
     * centered column, spaced by a quarter of the largest icon width or height.
     */
    private static final void layoutItems() {
        int i;
        maxItemWidth = 0;
        int maxHeight = 0;
        int itemsHeight = 0;
        int itemsWidth = 0;
        // sum items dimensions and try to detect the maximum of them
        for (i = 0; i < ShareWidget.items.length; i++) {
            itemsWidth += ShareWidget.items[i][3];
            itemsHeight += ShareWidget.items[i][4];
            if (ShareWidget.items[i][3] > maxItemWidth) {
                maxItemWidth = ShareWidget.items[i][3];
            }
            if (ShareWidget.items[i][4] > maxHeight) {
                maxHeight = ShareWidget.items[i][4];
            }
        }
        int margin;
        // process the layout depending on the screen's orientation
        if (ShareWidget.screenWidth >= ShareWidget.screenHeight) {
            // landscaped layout
            margin = maxItemWidth >> 2;
// For platform value 0xA the landscape margin is halved, e.g. 48-px icons give 6 instead of 12.
if( DeviceConfig.platform == 0xA ) {
    margin >>= 1;
}
            // shrink the margin if the items don't fit
            if (((ShareWidget.screenWidth - (itemsWidth + (margin * ((ShareWidget.ids.length) - 1)))) >> 1) < 0) {
                // Without room, the margin becomes the leftover width split over the gaps: 5 icons
                // of 60 px on a 320-px screen give (320 - 300) / 4 = 5.
                margin = (ShareWidget.screenWidth - itemsWidth) / (ShareWidget.ids.length - 1);
            }
            // organize the layout, variable
            int y = ShareWidget.screenHeight >> 1;
            // Three 40-px icons on a 320x240 screen with margin 10 span 140 px, so x starts at 90
            // and the centers fall at 110, 160 and 210, all at y 120.
            int x = (ShareWidget.screenWidth - (itemsWidth + ((ShareWidget.ids.length - 1) * margin))) >> 1;
            for (i = 0; i < ShareWidget.items.length; i++) {
                // center the item's
                ShareWidget.items[i][0] = x + (ShareWidget.items[i][3] >> 1);
                ShareWidget.items[i][1] = y;
                x += ShareWidget.items[i][3] + margin;
            }
        } else {
            // portrait layout
            margin = maxHeight >> 2;
            // shrink the margin if the items don't fit
            if (((ShareWidget.screenHeight - (itemsHeight + (margin * ((ShareWidget.ids.length) - 1)))) >> 1) < 0) {
                margin = (ShareWidget.screenHeight - itemsHeight) / (ShareWidget.ids.length - 1);
            }
            // organize the layout, variable
            int y = (ShareWidget.screenHeight - (itemsHeight + (margin * ((ShareWidget.ids.length) - 1)))) >> 1;
            int x = ShareWidget.screenWidth >> 1;
            for (i = 0; i < ShareWidget.items.length; i++) {
                ShareWidget.items[i][0] = x;
                // In the column, y advances by each height plus the margin, and the stored y is
                // offset by half the item's height.
                ShareWidget.items[i][1] = y + (ShareWidget.items[i][4] >> 1);
                y += ShareWidget.items[i][4] + margin;
            }
        }
    }

    /**
     * Anchor 17 is Graphics.TOP | HCENTER, so item[0] is the horizontal center and item[1] the top
     * edge. The selected item uses its "_h" icon when one loaded.
     */
    private static final void paintItem(javax.microedition.lcdui.Graphics g, int[] item, int i) {
        int index = ShareWidget.indexOf(item[2], ShareWidget.ids);
        if (index != -1) {
            // draw image, anchored top / horizontal center (17)
            // highlight on touch
            if (ShareWidget.selectedIndex == i && images[ids.length + index] != null) {
                g.drawImage(ShareWidget.images[index + ids.length], item[0], item[1], 17);
            } else {
                g.drawImage(ShareWidget.images[index], item[0], item[1], 17);
            }
        }
    }

    /**
     * Strict bounds around the item shifted by the origin: x must be within half the width of the
     * center and y between the top and top + height, so a point on an edge misses.
     */
    private static final boolean hitTest(int[] item, int x, int y) {
        // actual item width and height
        int w = item[3];
        int h = item[4];
        return (x < (originX + item[0] + (w >> 1))) && ((originX + item[0] - (w >> 1)) < x) && (y < (originY + item[1] + h)) && ((originY + item[1]) < y);
    }

    /**
     * Returns the first item hit, or -1.
     */
    private static final int findItemAt(int x, int y) {
        for (int i = 0; i < items.length; i++) {
            if (hitTest(items[i], x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when items aren't loaded, the index is at or past the end, or that item was never
     * built.
     */
    public static final int getItemHeight(int index) {
        return (items != null && index < items.length && items[index] != null) ? (items[index][4]) :

                0;
    }

    private static final String buildVkUrl() {
        return shareUrls[1] + ShareWidget.urlEncode(ShareWidget.shareLink);
    }

    private static final String buildFacebookUrl() {
        return shareUrls[2] + ShareWidget.urlEncode(ShareWidget.shareLink);
    }

    /**
     * Builds a status from shareText, a space and shareLink without its query, then adds hash tags
     * in order while the text stays at most 136 characters, stopping at the first that doesn't
     * fit. A 120-char base takes " #gamestudio" (132) but not " #gaming" (140).
     */
    private static final String buildTwitterUrl() {
        String hashTag[] = {
            " #gamestudio", " #gaming", " #android",};
        // strip all parameters after question mark (?)
        int index = ShareWidget.shareLink.indexOf("?");
        String twitUrl = ((index == -1) ? ShareWidget.shareLink : ShareWidget.shareLink.substring(0, index));
        int limit = 140;
        // build a link to twit with a text, url and hash tags inside
        String twit = ShareWidget.shareText + " " + twitUrl;
        for (int i = 0; i < hashTag.length; i++) {
            if ((twit + hashTag[i]).length() <= (limit - 4)) {
                twit += hashTag[i];
            } else {
                break;
            }
        }
        return shareUrls[3] + ShareWidget.urlEncode(twit);
    }

    private static final String buildMailRuUrl() {
        return shareUrls[4] + ShareWidget.urlEncode(ShareWidget.shareLink);
    }

    /**
     * Spans from the leftmost item's left edge to the rightmost item's right edge, then adds
     * maxItemWidth: centers 110 and 210 with 40-px icons give 140 + 40 = 180. Returns 0 when
     * inactive or when no item's id is in ids.
     */
    public static final int getContentWidth() {
        if (!isActive()) {
            return 0;
        }
        int left = -1, right = -1;
        for (int i = 0; i < items.length; i++) {
            if (ShareWidget.indexOf(items[i][2], ids) != -1) {
                if ((left < 0) || (left > (items[i][0] - (items[i][3] >> 1)))) {
                    left = items[i][0] - (items[i][3] >> 1);
                }
                if ((right < 0) || (right < (items[i][0] + (items[i][3] >> 1)))) {
                    right = items[i][0] + (items[i][3] >> 1);
                }
            }
        }
        if (left == -1 || right == -1) {
            return 0;
        }
        return maxItemWidth + (right - left);
    }

    private static final String buildGoogleUrl() {
        return shareUrls[5] + ShareWidget.urlEncode(ShareWidget.shareLink);
    }

    /**
     * Empty when no language is set.
     */
    private static final String langParam() {
        return (ShareWidget.language == null) ? "" : ("&lang=" + ShareWidget.language);
    }

    /**
     * Requires both enabled and shown.
     */
    public static final boolean isActive() {
        return ShareWidget.enabled ? ShareWidget.active : false;
    }

    public static final boolean isEnabled() {
        return ShareWidget.enabled;
    }

    private static final void startScrollNow(int type, boolean l) {
        startScroll(type, l);
    }

    /**
     * Ids 1 to 5 map to the site builders; SMS (0), 0xff and any other id give null.
     */
    private static final String getShareUrl(int id) {
        String url = null;
        switch (id) {
            case 1:
                url = buildVkUrl();
                break;
            case 2:
                url = buildFacebookUrl();
                break;
            case 3:
                url = buildTwitterUrl();
                break;
            case 4:
                url = buildMailRuUrl();
                break;
            case 5:
                url = buildGoogleUrl();
                break;
        }
        return url;
    }

    /**
     * Linear search, returning -1 when absent.
     */
    private static final int indexOf(int value, int[] array) {
        for (int i = 0; i < array.length; i++) {
            if (value == array[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tries the PNG, then the JPEG; null when both fail, which loadIcons treats as a missing icon.
     */
    private static javax.microedition.lcdui.Image loadImage(String name) {
        javax.microedition.lcdui.Image ret = null;
        try {
            ret = javax.microedition.lcdui.Image.createImage(name + ".png");
        } catch (Exception e) {
            try {
                ret = javax.microedition.lcdui.Image.createImage(name + ".jpg");
            } catch (Exception ex) {
            }
        }
        return ret;
    }

    /**
     * Returns platformRequest's result, or false when it throws.
     */
    private static boolean openUrl(String url) {
        try {
            return midlet.platformRequest(url);
        } catch (Exception e) {
            // return false in case of any problems
        }
        return false;
    }
    //--------------------------------------------------------------------
    // URL = percent-encode(UTF-8 bytes(STRING))
    //--------------------------------------------------------------------

    private static String urlEncode(String s) {
        // Encodes the UTF-8 bytes of s: letters, digits and . - * _ ! pass through, a space
        // becomes '+', and other bytes become %XX.
        StringBuffer sb = new StringBuffer();
        byte b[] = toUtf8(s);
        for (int i = 0; i < b.length;) {
            byte c = b[i++];
            if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '.') || (c == '-') || (c == '*') || (c == '_') || (c == '!')) {
                sb.append((char) c);
            } else if (c == ' ') {
                sb.append('+');
            } else if (c < 0x80) {
                // Uppercase hex, e.g. '/' (0x2F) becomes %2F.
                appendHexByte(c, sb);
            } else if (c < 0xE0) {
                appendHexByte(c, sb);
                appendHexByte(b[i++], sb);
            } else if (c < 0xF0) {
                appendHexByte(c, sb);
                appendHexByte(b[i++], sb);
                appendHexByte(b[i++], sb);
            }
        }
        return sb.toString();
    }
    private static char[] hexDigits = {
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'A', 'B',
        'C', 'D', 'E', 'F'};

    /**
     * Uses only the low eight bits of v, so a negative byte such as 0xC3 (-61) still gives %C3.
     */
    private static void appendHexByte(int v, StringBuffer sb) {
        sb.append('%');
        sb.append(hexDigits[(v & 0xF0) >> 4]);
        sb.append(hexDigits[v & 0x0F]);
    }

    /**
     * Encodes each char on its own: 0x0001 to 0x007F as one byte, 0 and 0x0080 to 0x07FF as two,
     * everything else as three, so 'é' (0xE9) becomes C3 A9. The buffer is sized by utf8Length.
     */
    private static byte[] toUtf8(String s) {
        int n = s.length();
        byte[] b = new byte[utf8Length(s, 0, n)];
        int i1 = 0;
        for (int i2 = 0; i2 < n; i2++) {
            char c = s.charAt(i2);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                b[i1++] = (byte) c;
            } else if ((c == 0x0000) || ((c >= 0x0080) && (c <= 0x07FF))) {
                b[i1++] = (byte) (0xC0 | (0x1F & (c >> 6)));
                b[i1++] = (byte) (0x80 | (0x3F & c));
            } else {
                b[i1++] = (byte) (0xE0 | (0x0F & (c >> 12)));
                b[i1++] = (byte) (0x80 | (0x3F & (c >> 6)));
                b[i1++] = (byte) (0x80 | (0x3F & c));
            }
        }
        return b;
    }

    /**
     * Must classify each char exactly as toUtf8 does, since toUtf8 fills a buffer of exactly this
     * length.
     */
    private static int utf8Length(String s, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                n++;
            } else if (c > 0x07FF) {
                n += 3;
            } else {
                n += 2;
            }
        }
        return n;
    }

    //-------------------- gestures -----------------------------

    private static int gestureState = -1, gestureMode = -1;
    /**
     * Records a press that arrived while a release was pending, so updatePointer can replay it as
     * a press next frame.
     */
    private static boolean pendingPress;
    /**
     * Values stored in gestureState; the state argument of handlePointer uses only the first
     * three.
     */
    private static final int
            MOVE_STATE = 2,
            RELEASE_STATE = 1,
            PRESS_STATE = 0,
            NO_EVENT = -1,
            IGNORE_STATE = -2;

    /**
     * Merges raw pointer events into gestureState until updatePointer consumes it once per frame.
     * After a release, or while ignoring, moves under 10 px on both axes are dropped: from
     * (100,100), (105,108) is ignored but (112,100) is kept.
     */
    public static final void handlePointer(int x, int y, int state) {
        switch (gestureState) {
            case IGNORE_STATE: {
                if (state == MOVE_STATE) {
                    int dX = x - ShareWidget.pointerX;
                    int dY = y - ShareWidget.pointerY;
                    if (Math.abs(dX) < 10 && Math.abs(dY) < 10) {
                        // ignore small moves in this state
                        return;
                    }
                }
                ShareWidget.pointerX = x;
                ShareWidget.pointerY = y;
                gestureState = state;
                break;
            }

            case NO_EVENT: {
                ShareWidget.pointerX = x;
                ShareWidget.pointerY = y;
                gestureState = state;
                break;
            }

            case RELEASE_STATE: {
                // A press right after a release is only noted; the release stays for this frame.
                if (state == PRESS_STATE) {
                    pendingPress = true;
                    break;
                }
                pendingPress = false;
                if (state == MOVE_STATE) {
                    int dX = x - ShareWidget.pointerX;
                    int dY = y - ShareWidget.pointerY;
                    if (Math.abs(dX) < 10 && Math.abs(dY) < 10) {
                        // ignore small moves in this state
                        return;
                    }
                }
                // falls through
            }
            case PRESS_STATE: {
                ShareWidget.pointerX = x;
                ShareWidget.pointerY = y;
                if (state != MOVE_STATE) {
                    gestureState = state;
                } else {
                    // A move after a press, or a large move after a release, is stored as
                    // RELEASE_STATE.
                    gestureState = RELEASE_STATE;
                }
                break;
            }

            case MOVE_STATE: {
                ShareWidget.pointerX = x;
                ShareWidget.pointerY = y;
                if (state != RELEASE_STATE) {
                    gestureState = state;
                } else {
                    // a release while moving keeps the move state
                    gestureState = MOVE_STATE;
                }
                break;
            }
        }
    }

    /**
     * Ignores keys while the menu is inactive; otherwise records the key and returns true only for
     * the five handled keys.
     */
    public static final boolean handleKey(int keyCode, boolean pressed, javax.microedition.lcdui.Canvas canvas) {
        if (!isActive()) {
            return false;
        }
        ShareWidget.lastKeyCode = ShareWidget.keyCode;
        ShareWidget.keyCode = keyCode;
        // Left and right step the selection through upPressed and downPressed.
        int gameKey = canvas.getGameAction(keyCode);
        // game action or numeric key code
        if (gameKey == 2 || ShareWidget.keyCode == 52) {
            // left or key 4: previous item
            upPressed = pressed;
            return true;
        } else if (gameKey == 5 || ShareWidget.keyCode == 54) {
            // right or key 6: next item
            downPressed = pressed;
            return true;
        } else if (gameKey == 1 || ShareWidget.keyCode == 50) {
            // up or key 2
            leftPressed = pressed;
            return true;
        } else if (gameKey == 6 || ShareWidget.keyCode == 56) {
            // down or key 8
            rightPressed = pressed;
            return true;
        } else if (gameKey == 8 || ShareWidget.keyCode == 53) {
            // fire or key 5
            firePressed = pressed;
            return true;
        }
        return false;
    }

    /**
     * Turns the pending gestureState into gestureMode (press 0, release 1, move 2) and keeps the
     * previous mode in lastGesture. It then consumes the state: a press becomes no event, and a
     * release becomes a press if pendingPress is set, otherwise the ignore state. While no event
     * arrives, mode 0 sticks and lastGesture catches up to 0, so a tap completes only once.
     */
    private static final void updatePointer() {
        if (gestureMode != 0) {
            prevPointerX = pointerX;
            prevPointerY = pointerY;
        } else {
            prevPointerX = pointerX;
            prevPointerY = pointerY;
        }

        if (gestureState != NO_EVENT &&
                gestureState != IGNORE_STATE) {
            lastGesture = gestureMode;
            switch (gestureState) {
                case PRESS_STATE: {
                    gestureMode = 0;
                    break;
                }

                case RELEASE_STATE: {
                    gestureMode = 1;

                    break;
                }

                case MOVE_STATE: {
                    gestureMode = 2;
                }
            }
        } else if (gestureMode == 0) {
            lastGesture = gestureMode;
        }

        if (gestureState == 0) {
            gestureState = -1;
        }
        if (gestureState == 1) {
            gestureState = pendingPress ? 0 : -2;
        }
        pendingPress = false;
    }

    private static final void clearKeys() {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
    }
}
