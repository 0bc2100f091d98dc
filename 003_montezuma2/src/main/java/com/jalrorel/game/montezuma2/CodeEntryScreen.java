/*
 * An on-screen keyboard for typing a code of up to eight letters, laid out from boxes on sprite
 * layer 5. Entries 0–25 are the letters A–Z, 26 deletes, 27 submits, and 28 and 29 select the tab.
 * Key input moves a cursor between box centres and acts on the box under it. Touch input raises a
 * letter on press, follows drags and acts on release only when the release lands on the pressed
 * box. submit compares the typed text with level names and then either activates the widget or
 * switches to another Widget; two static helpers compare decrypted stored strings with game data.
 */
package com.jalrorel.game.montezuma2;

import java.lang.reflect.Array;
import java.util.Hashtable;

public final class CodeEntryScreen extends Widget {
    /**
     * Boxes from sprite layer 5, item 0, as left, top, right, bottom.
     */
    private int[][] letterRects;
    /**
     * letterRects with each edge moved 10 pixels inward, used for all touch matching.
     */
    private int[][] hitRects;
    /**
     * Centre of each box, used as the targets for key navigation and for placing the cursor
     * sprite.
     */
    private int[][] cursorPoints;
    private int[][] boxRect;
    private int offsetX;
    private int offsetY;
    private int cursorOffsetX;
    private int cursorOffsetY;
    /**
     * Index of the box the key cursor is on; it starts at 0, the letter A.
     */
    private int cursor;
    public int tab;
    private int layer;
    private int tick;
    /**
     * Together with tick it sets the cursor blink: with shift 1 the frame is (tick >> 2) & 1, so
     * it flips every 4 ticks.
     */
    private int shift;
    public String typed;
    /**
     * Box under the pointer at press time, or -1; a release only acts when it lands on this same
     * box.
     */
    private int hitIndex;
    /**
     * Letter whose popup is raised under the finger, or -1 when none is.
     */
    private int selected;

    @Override
    public final void update() {
        MapRenderer.drawSprite(layer, 1, 0, 0);
        MapRenderer.drawSprite(layer, tab + 2, 0, 0);
        BitmapFont[] fonts = Game.menus;
        int[][] rects = letterRects;
        // Offsets that centre a glyph in a key, from the first box's half width and height plus
        // config entries 48 and 49; e.g. a 40×40 box with both entries 0 gives 20 and 20.
        int offsetA = (int) (rects[0][2] - rects[0][0] >> 1) + (int) Config.getEntry(48);
        int offsetB = (int) (rects[0][3] - rects[0][1] >> 1) + (int) Config.getEntry(49);
        for (int index = 0; index < 26; index++) {
            String s = "" + ((char) (index + 'A'));
            MapRenderer.drawSprite(layer, 4, rects[index][0], rects[index][1]);
            fonts[2].drawString(s, rects[index][0] + offsetA, rects[index][1] + offsetB, 3);
        }
        // Box 26 uses the same key sprite with "[" as its label, while box 27 uses sprite 5 and
        // gets no text.
        MapRenderer.drawSprite(layer, 4, rects[26][0], rects[26][1]);
        fonts[2].drawString("[", offsetA + rects[26][0], offsetB + rects[26][1], 3);
        MapRenderer.drawSprite(layer, 5, letterRects[27][0], letterRects[27][1]);
        // Centre of the text box from item 8, where the typed code is drawn.
        final int boxX = boxRect[0][0] + (((int) boxRect[0][2] - ((int) boxRect[0][0])) >> 1);
        final int boxY = boxRect[0][1] + (((int) boxRect[0][3] - ((int) boxRect[0][1])) >> 1);
        fonts[0].drawString(this.typed, boxX, boxY, 3);
        // While a letter is pressed, sprite 6 is drawn above its key (offsetY is minus the popup's
        // bottom coordinate) with the letter centred inside it.
        if (this.selected >= 0) {
            String s = "" + ((char) ((int) (selected + 65)));
            int selX = rects[selected][0] + offsetX;
            int selY = (int) rects[selected][1] + (int) offsetY;
            MapRenderer.drawSprite(layer, 6, (int) selX, (int) selY);
            fonts[2].drawString(s, selX + this.cursorOffsetX, selY + (int) this.cursorOffsetY, 3);
        }
        // The key cursor is drawn only while Game.hardMode is false; sprite 7's frame alternates
        // between 0 and 1 as tick advances.
        if (!Game.hardMode) {
            MapRenderer.drawSprite(7, this.tick >> this.shift >> 1 & 1,
                    this.cursorPoints[this.cursor][0],
                    this.cursorPoints[this.cursor][1]);
        }
    }

    /**
     * Indices map to letters by adding 65 ('A'), so 0 gives "A"; letters past the eighth are
     * dropped.
     */
    private void appendLetter(int letterIndex) {
        if (this.typed.length() < 8) {
            String s = "" + ((char) (letterIndex + 65));
            this.typed += s;
        }
    }

    /**
     * True only when the entry stored under key decrypts with i to the bytes of Game.headerTag. A
     * missing key or any exception during decryption gives false.
     */
    public static boolean verifyEntry(Hashtable hashtable, String key, int i) {
        boolean flag = false;
        try {
            String s = (String) hashtable.get(key);
            byte[] abyte0 = Cipher.decrypt(s, i, false);
            String s1 = new String(abyte0);
            String s2 = new String(Game.headerTag);
            flag = s1.equals(s2);
            return flag;
        } catch (Exception exception) {
            return flag;
        }
    }

    /**
     * Starts from a random token. If nothing is stored under the keyBytesP key, the negated token
     * is stored under the jarUrlKey key and returned. Otherwise the stored value is decrypted with
     * Game.screenSlack, and when it equals fileScheme nothing more is done. Otherwise the property
     * under jarUrlKey has its scheme prefixes stripped, and the part before the first '/' is
     * searched for any '$'-separated piece of the decrypted value. The result is stored under k
     * either way, and any exception is swallowed with the current count returned.
     */
    static int checkStoredCount() {
        int count = MenuScreen.randomToken();
        String s = (String) Strings.strings.get(new String(Strings.keyBytesP));
        if (s == null) {
            count = -count;
            Strings.strings.put(new String(MenuScreen.jarUrlKey), "" + count);
            return count;
        }
        try {
            String k = new String(MenuScreen.jarUrlKey);
            String userName = KeyMapper.properties.getProperty(k);
            String mapKey = new String(Cipher.decrypt(s, Game.screenSlack, false));
            boolean flag = false;
            String compareKey = new String(MenuScreen.fileScheme);
            flag = mapKey.equals(compareKey);
            if (!flag) {
                boolean token = userName.startsWith(new String(MenuScreen.httpScheme)) && userName.startsWith(new String(MenuScreen.httpScheme))
                        && userName.startsWith(new String(MenuScreen.httpScheme));
                if (token) {
                    if (userName.startsWith(new String(MenuScreen.httpScheme))) {
                        userName = userName.substring(MenuScreen.httpScheme.length);
                    }
                    if (userName.startsWith(new String(MenuScreen.httpsScheme))) {
                        userName = userName.substring(MenuScreen.httpsScheme.length);
                    }
                    String[] splitValue = Strings.split(userName, '/');
                    String zeroTag = mapKey;
                    String[] zeroTagArr = Strings.split(zeroTag, '$');
                    for (int i = 0; i < zeroTagArr.length; i++) {
                        if (splitValue[0].indexOf(zeroTagArr[i]) >= 0) {
                            flag = true;
                            break;
                        }
                    }
                }
                String compare = userName;
                byte[] other = new byte[compare.length()];
                int zeroTag = 0;
                int keyIndex = 0;
                // Counts the name's characters whose bitwise AND with the key character at the
                // same position is zero; k is repeated from its start when it is shorter than the
                // name.
                for (int i = 0; i < other.length; i++) {
                    if (keyIndex >= k.length()) {
                        keyIndex = 0;
                    }
                    other[i] = (byte) (k.charAt(keyIndex) & compare.charAt(i));
                    if (other[i] == 0) {
                        zeroTag++;
                    }
                    i++;
                    keyIndex++;
                    i--;
                }
                if (flag) {
                    // With k 10 characters long, 3 zero results and a count of 7, the value
                    // becomes -(10 × 3) - 7 = -37.
                    count = -(k.length() * zeroTag) - count;
                }
                Strings.strings.put(k, "" + count);
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Does nothing when the code is empty.
     */
    private void backspace() {
        if (this.typed.length() > 0) {
            this.typed = this.typed.substring(0, this.typed.length() - 1);
        }
    }

    /**
     * The code is rejected only when it equals the name of a level other than Game.currentIndex.
     * Any other text, including one that matches no level, calls activate(0). A rejected code
     * switches GameLoop to a new Widget built with strings T118 and T501, placed at half the panel
     * width and a third of its height. Empty input does nothing.
     */
    private void submit() {
        if (this.typed.length() > 0) {
            int index = 0;
            boolean flag = true;
            for (; index < Game.levels.length; index++) {
                if (this.typed.equals(
                        Game.levels[index].name)
                        && Game.currentIndex != index) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                this.activate(0);
            } else {
                GameLoop.switchState(new Widget(Game.splashScreen, (int) (boxWidth >> 1), (int) (boxHeight / 3),
                        Strings.get("T118"), Strings.get("T501"),
                        new int[]{104}, 2));
            }
        }
    }

    /**
     * All layout comes from sprite layer 5: item 7 gives the panel size, 0 the key boxes, 8 the
     * text box and 9 the letter popup.
     */
    public CodeEntryScreen(GameScreen cmdScreen, int startX, int startY) {
        super(cmdScreen, 0, 0, (String) null, (String) null, -1, 1);
        this.shift = 1;
        int[][] points = MapRenderer.readSpriteBoxes(5, 7);
        this.boxWidth = (int) points[0][2];
        this.boxHeight = (int) points[0][3];
        // Centred horizontally and resting on the screen bottom; e.g. a 480-wide screen and a
        // 400-wide panel give x = 40.
        this.originX = cmdScreen.getScreenWidth() - this.boxWidth >> 1;
        this.originY = cmdScreen.getScreenHeight() - boxHeight;
        this.letterRects = MapRenderer.readSpriteBoxes(5, 0);
        this.hitRects = ((int[][]) (Array.newInstance(Integer.TYPE,
                new int[]{letterRects.length, 4})));
        this.cursorPoints = ((int[][]) (Array.newInstance(Integer.TYPE,
                new int[]{letterRects.length, 2})));
        int index = 0;
        for (; index < letterRects.length; index++) {
            hitRects[index][0] = (int) letterRects[index][0] + 10;
            hitRects[index][1] = (int) letterRects[index][1] + 10;
            hitRects[index][2] = (int) letterRects[index][2] - 10;
            hitRects[index][3] = (int) letterRects[index][3] - 10;
            cursorPoints[index][0] = (int) letterRects[index][0]
                    + (((int) letterRects[index][2] - (int) letterRects[index][0]) >> 1);
            cursorPoints[index][1] = (int) letterRects[index][1]
                    + (((int) letterRects[index][3] - (int) letterRects[index][1]) >> 1);
        }
        this.boxRect = MapRenderer.readSpriteBoxes(5, 8);
        points = MapRenderer.readSpriteBoxes(5, 9);
        // Lines the popup's centre up with a key's centre; e.g. a 40-wide key and a 60-wide popup
        // give 20 - 30 = -10.
        this.offsetX = (((int) letterRects[0][2] - (int) letterRects[0][0]) >> 1)
                - (((int) points[0][2] - (int) points[0][0]) >> 1);
        this.offsetY = -points[0][3];
        // Centre of the popup's second box, where the letter is drawn relative to the popup's
        // position.
        this.cursorOffsetX = points[1][0] + (((int) points[1][2] - (int) points[1][0]) >> 1);
        this.cursorOffsetY = points[1][1] + (((int) points[1][3] - (int) points[1][1]) >> 1);
        this.layer = 5;
        this.typed = "";
        this.hitIndex = -1;
        this.releasedIndex = -1;
        this.selected = -1;
    }

    @Override
    public final void setPressState(int keyCode) {
        // Action 4 acts on the box under the cursor, actions 0–3 move the cursor and action 6
        // submits directly; other actions are ignored.
        int action = KeyMapper.keys.getAction(keyCode);
        if (action == 4) {
            if (this.cursor < 26) {
                Game.vibrateIfEnabled();
                appendLetter(this.cursor);
            } else if (this.cursor == 26) {
                Game.vibrateIfEnabled();
                backspace();
            } else if (this.cursor == 27) {
                Game.vibrateIfEnabled();
                submit();
            } else if (this.cursor == 28 || this.cursor == 29) {
                Game.vibrateIfEnabled();
                this.tab = this.cursor - 28;
            }
        } else if (action == 1 || action == 0 || action == 2 || action == 3) {
            // The next box is chosen by MathUtil.findNearestTarget from the box centres, with all
            // four weights equal.
            int[] weights = new int[]{1, 1, 1, 1};
            this.cursor = MathUtil.findNearestTarget(this.cursor, action, this.cursorPoints, weights);
        } else if (action == 6) {
            Game.vibrateIfEnabled();
            submit();
        }
    }

    /**
     * Pointer coordinates are made relative to the panel origin before matching. A press on a
     * letter raises its popup and a press on 28 or 29 switches the tab at once, while delete and
     * submit wait for release. Any hit vibrates and plays effect 0, and a press outside every box
     * clears a raised letter.
     */
    @Override
    public final void selectAt(int pointerX, int pointerY) {
        this.hitIndex = MapRenderer.findBestMatch(this.hitRects,
                pointerX - this.originX,
                pointerY - this.originY);
        if (this.hitIndex >= 0) {
            if (this.hitIndex < 26) {
                this.selected = this.hitIndex;
            } else if (this.hitIndex == 28 || this.hitIndex == 29) {
                this.tab = this.hitIndex - 28;
            }
            Game.vibrateIfEnabled();
            Game.playEffect(0);
        }
        if (this.selected >= 0 && this.hitIndex < 0) {
            this.selected = -1;
        }
    }

    /**
     * Only advances tick, which drives the cursor blink in update.
     */
    @Override
    public final void onDeactivate() {
        this.tick++;
    }

    /**
     * A miss gives a negative index, which is also below 26, so dragging off every key sets
     * selected to -1 and hides the popup.
     */
    @Override
    public final void onDrag(int x, int y) {
        hitIndex = MapRenderer.findBestMatch(hitRects, x - originX, y - originY);
        if (hitIndex < 26) {
            selected = hitIndex;
        }
    }

    /**
     * The letter appended is selected, which onDrag keeps equal to the box under the pointer. Both
     * indices are cleared afterwards so the next press starts fresh.
     */
    @Override
    public final void onPointerRelease(int x, int y) {
        releasedIndex = MapRenderer.findBestMatch(hitRects, x - originX, y - originY);
        if (releasedIndex != hitIndex) {
            releasedIndex = -1;
        }
        if (releasedIndex >= 0) {
            if (releasedIndex < 26) {
                appendLetter(selected);
                selected = -1;
            } else if (releasedIndex == 26) {
                backspace();
            } else if (releasedIndex == 27) {
                submit();
            }
        }
        hitIndex = -1;
        selected = -1;
    }
}
