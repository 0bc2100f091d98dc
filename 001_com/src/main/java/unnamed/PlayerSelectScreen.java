/*
 * Runs the player-profile screen: it draws a tiled background, add, rename and remove buttons, an
 * options button when langIndex is above zero, and one icon per save slot, then turns key and
 * pointer input into those actions. Each action opens a modal widget through showDialog, and the
 * widget's result comes back through onChildEvent, which pops it and then acts, opens a follow-up
 * dialog or sets a flag. Deferred work (deleting a slot, polling Scoring) runs in later onReset
 * calls, driven by reloadPending and the pendingState counter. optionCenters lists the buttons
 * first and the slots after them, and selectedIndex indexes into it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;
import javax.microedition.midlet.MIDlet;

public class PlayerSelectScreen extends BaseScreen
{
    /**
     * One box per save-slot position, read as x1, y1, x2, y2 (centres are x1 plus half of x2 minus
     * x1); its row count caps how many slots addPlayer will create.
     */
    private int[][] slotBounds;
    /**
     * Centre point of each focusable entry: the menuCount buttons first, then one per save slot,
     * so it must be rebuilt whenever the slot count changes.
     */
    private int[][] optionCenters;
    /**
     * Keyboard focus into optionCenters; values from menuCount upward stand for save slot
     * selectedIndex minus menuCount.
     */
    private int selectedIndex;
    private int tick;
    private int cellWidth;
    private int cellHeight;
    private int labelWidth;
    /**
     * Set when the remove dialog is confirmed; the next onReset deletes the current slot and
     * clears it.
     */
    private boolean reloadPending;
    /**
     * Hides the blinking focus cursor while a dialog from showDialog is up; onChildEvent clears
     * it.
     */
    private boolean dialogOpen;
    /**
     * String ids for the options list; the last entry is treated as the close choice in
     * onChildEvent.
     */
    private static int[] menuIds;
    /**
     * -1 when idle; 0 opens the wait dialog, and each onReset counts it up until 2, when
     * pendingAction runs.
     */
    private int pendingState;
    /**
     * 1 runs the Scoring poll that can lead to dialog 7; 2 runs the poll that always ends in the
     * error dialog.
     */
    private int pendingAction;
    /**
     * Extra right shift on tick for the cursor blink; larger values slow it.
     */
    private int shift;
    /**
     * Menu mode to go back to on exit; -1 means unset and is filled in by onLoad.
     */
    private int returnScreen;
    /**
     * Code shown by dialog 5, which looks up the string "er" plus this number.
     */
    private static int errorCode;
    /**
     * Raw byte arrays turned into Strings with new String(...) where used; verifyVendor reads B,
     * D, G and J.
     */
    static byte[] encodedKeyA;
    static byte[] encodedKeyB;
    static byte[] encodedKeyC;
    static byte[] encodedKeyD;
    static byte[] encodedKeyE;
    static byte[] encodedKeyF;
    static byte[] encodedKeyG;
    static byte[] encodedKeyH;
    static byte[] encodedKeyI;
    static byte[] encodedKeyJ;
    static final byte[] scrambledKey;
    static byte[] encodedPathL;
    static byte[] encodedPrefixFile;
    static byte[] encodedPrefixHttp;
    static byte[] encodedPrefixHttps;
    static byte[] encodedCodeQ;
    /**
     * Seeded from the clock in the static block, so randomOffset differs between runs.
     */
    public static final Random random;
    
    /**
     * menuIds is built only when langIndex is above zero: two entries [503, 3] for langIndex 1 and
     * three [503, 505, 3] for langIndex 2; with langIndex 0 the static is left as it was.
     */
    public PlayerSelectScreen() {
        super();
        this.pendingState = -1;
        this.pendingAction = 0;
        this.shift = 1;
        this.returnScreen = -1;
        if (Localization.langIndex > 0) {
            PlayerSelectScreen.menuIds = new int[(Localization.langIndex == 1) ? 2 : 3];
            PlayerSelectScreen.menuIds[0] = 503;
            if (Localization.langIndex == 2) {
                PlayerSelectScreen.menuIds[1] = 505;
                PlayerSelectScreen.menuIds[2] = 3;
            }
            else {
                PlayerSelectScreen.menuIds[1] = 3;
            }
        }
    }
    
    @Override
    public void onInit() {
        this.enable();
    }
    
    /**
     * Entry i below 3 uses boxes[i + 1] because box 0 is the back button, and entry 3 uses
     * boxes[5] because box 4 is the text area. For a box [10, 20, 50, 40] the centre is (10 + 20,
     * 20 + 10) = (30, 30). Needs slotBounds loaded first.
     */
    private void layoutOptions() {
        final int menuCount = (Localization.langIndex == 0) ? 3 : 4;
        this.optionCenters = new int[menuCount + GameMain.saveSlots.length][2];
        int i = 0;
        int row = 0;
        while (i < menuCount) {
            if (i == 3) {
                this.optionCenters[row][0] = BaseScreen.boxes[5][0] + (BaseScreen.boxes[5][2] - BaseScreen.boxes[5][0] >> 1);
                this.optionCenters[row][1] = BaseScreen.boxes[5][1] + (BaseScreen.boxes[5][3] - BaseScreen.boxes[5][1] >> 1);
            }
            else {
                this.optionCenters[row][0] = BaseScreen.boxes[i + 1][0] + (BaseScreen.boxes[i + 1][2] - BaseScreen.boxes[i + 1][0] >> 1);
                this.optionCenters[row][1] = BaseScreen.boxes[i + 1][1] + (BaseScreen.boxes[i + 1][3] - BaseScreen.boxes[i + 1][1] >> 1);
            }
            ++i;
            ++row;
        }
        // Slot centres follow the menu entries, so slot j sits at row menuCount + j.
        for (int j = 0; j < GameMain.saveSlots.length; ++j) {
            this.optionCenters[row][0] = this.slotBounds[j][0] + (this.slotBounds[j][2] - this.slotBounds[j][0] >> 1);
            this.optionCenters[row][1] = this.slotBounds[j][1] + (this.slotBounds[j][3] - this.slotBounds[j][1] >> 1);
            ++row;
        }
    }
    
    @Override
    public void onLoad() {
        // The static boxes and the instance fields below are filled only while boxes is still
        // null.
        SpriteRenderer.loadSection("/f.l", 5);
        if (BaseScreen.boxes == null) {
            BaseScreen.boxes = SpriteRenderer.getBoxes(0, GameMain.smallLayout);
            // Moves box 0 into the bottom-right corner and keeps its size: with width 240, height
            // 320 and a box [0, 0, 40, 30] it becomes [200, 290, 240, 320].
            BaseScreen.boxes[0][0] = BaseScreen.width - (BaseScreen.boxes[0][2] - BaseScreen.boxes[0][0]);
            BaseScreen.boxes[0][2] = BaseScreen.width;
            BaseScreen.boxes[0][1] = BaseScreen.height - (BaseScreen.boxes[0][3] - BaseScreen.boxes[0][1]);
            BaseScreen.boxes[0][3] = BaseScreen.height;
            // Keeps box 4 the same distance from the bottom as in the native-height layout.
            BaseScreen.boxes[4][1] = BaseScreen.height - (MainCanvas.nativeHeight - BaseScreen.boxes[4][1]);
            final int[][] boxes = SpriteRenderer.getBoxes(1, 17);
            this.cellWidth = boxes[0][2];
            this.cellHeight = boxes[0][3];
            this.slotBounds = SpriteRenderer.getBoxes(6, 0);
            this.labelWidth = SpriteRenderer.getBoxes(4, 5)[0][2];
        }
        this.layoutOptions();
        this.reloadPending = false;
        // Keeps a return target set earlier; otherwise exits go to the main menu.
        if (this.returnScreen < 0) {
            this.returnScreen = GameMain.mainMenu.mainMenuId;
        }
        SpriteRenderer.setLayer(1);
        // A freshly created default profile goes straight to name entry; onChildEvent then clears
        // the flag and returns to screen 2.
        if (GameMain.defaultProfileCreated) {
            this.returnScreen = 2;
            this.showNameDialog();
        }
    }
    
    @Override
    public void onHide() {
        // One extra column and row so partial tiles reach the edges: width 240 and cellWidth 64
        // give 4 columns covering 256 pixels.
        final int columns = BaseScreen.width / this.cellWidth + 1;
        final int rows = BaseScreen.height / this.cellHeight + 1;
        int y = 0;
        for (int i = 0; i < rows; ++i) {
            int x = 0;
            for (int j = 0; j < columns; ++j) {
                SpriteRenderer.drawAnimation(1, 17, x, y);
                x += this.cellWidth;
            }
            y += this.cellHeight;
        }
        // Table value 86 equal to 1 selects a two-part header, with the second part pinned so its
        // bottom meets the screen bottom.
        if (ScreenConfig.getTableValue(86) == 1) {
            SpriteRenderer.drawAnimation(3, 0, 0, 0);
            SpriteRenderer.drawAnimation(3, 1, 0, MainCanvas.screenHeight - MainCanvas.nativeHeight);
        }
        else {
            SpriteRenderer.drawAnimation(3, GameMain.smallLayout, 0, 0);
        }
        final BitmapFont[] stages = GameMain.stages;
        // Button k draws in boxes[k + 1]; the third (remove) is skipped when only one slot exists.
        // Its highlight frame follows pressedIndex (a box index, k + 1) in pointer mode and
        // selectedIndex (k) otherwise.
        for (int k = 0; k < 3; ++k) {
            if (k != 2 || GameMain.saveSlots.length > 1) {
                SpriteRenderer.drawAnimation(4, GameMain.fastPuzzleEnabled ? ((BaseScreen.pressedIndex == k + 1) ? 1 : 0) : ((this.selectedIndex == k) ? 1 : 0), BaseScreen.boxes[k + 1][0], BaseScreen.boxes[k + 1][1]);
                SpriteRenderer.drawAnimation(4, k + 2, BaseScreen.boxes[k + 1][0], BaseScreen.boxes[k + 1][1]);
            }
        }
        if (Localization.langIndex > 0) {
            SpriteRenderer.drawAnimation(4, GameMain.fastPuzzleEnabled ? ((BaseScreen.pressedIndex == 5) ? 1 : 0) : ((this.selectedIndex == 3) ? 1 : 0), BaseScreen.boxes[5][0], BaseScreen.boxes[5][1]);
            SpriteRenderer.drawAnimation(4, 7, BaseScreen.boxes[5][0], BaseScreen.boxes[5][1]);
        }
        if (GameMain.fastPuzzleEnabled) {
            if (BaseScreen.pressedIndex > 0 && BaseScreen.pressedIndex < 4) {
                // Hint text ids run from 254 for the first button to 256 for the third; the
                // options button uses T502.
                stages[4].draw(Localization.get("T" + (254 + BaseScreen.pressedIndex - 1)), BaseScreen.boxes[4][0], BaseScreen.boxes[4][1], 0);
            }
            if (BaseScreen.pressedIndex == 5 && Localization.langIndex > 0) {
                stages[4].draw(Localization.get("T502"), BaseScreen.boxes[4][0], BaseScreen.boxes[4][1], 0);
            }
        }
        else {
            if (this.selectedIndex >= 0 && this.selectedIndex < 3) {
                stages[4].draw(Localization.get("T" + (254 + this.selectedIndex)), BaseScreen.boxes[4][0], BaseScreen.boxes[4][1], 0);
            }
            if (this.selectedIndex == 3 && Localization.langIndex > 0) {
                stages[4].draw(Localization.get("T502"), BaseScreen.boxes[4][0], BaseScreen.boxes[4][1], 0);
            }
        }
        final int length = GameMain.saveSlots.length;
        final int currentSlot = GameMain.currentSlot;
        for (int l = 0; l < length; ++l) {
            // The current slot's icon bobs along the sine table
            final int bob = (l == currentSlot) ? (ScreenConfig.getTableValue(92) * ScreenConfig.sineTable[this.tick % ScreenConfig.sineTable.length] / 1024) : 0;
            // Slot icons and names are centred on the slot box; the name is drawn at the box's
            // bottom edge with anchor 3.
            final int centerX = this.slotBounds[l][0] + (this.slotBounds[l][2] - this.slotBounds[l][0] >> 1);
            SpriteRenderer.drawAnimation(4, GameMain.saveSlots[l].iconId + 5, centerX - (this.labelWidth >> 1), bob + this.slotBounds[l][1]);
            if (l == currentSlot) {
                SpriteRenderer.drawAnimation(4, 8, centerX - (this.labelWidth >> 1), this.slotBounds[l][1]);
            }
            final BitmapFont bitmapFont = stages[4];
            final String name = GameMain.saveSlots[l].name;
            final int textX = centerX;
            final int textY = this.slotBounds[l][3];
            final int anchor = 3;
            bitmapFont.draw(name, textX, textY, anchor);
        }
        if (!GameMain.fastPuzzleEnabled && !this.dialogOpen) {
            // With shift 1 the frame is tick >> 2 & 1, so the cursor toggles every 4 ticks, offset
            // by table values 39 and 40 from the focused centre.
            SpriteRenderer.drawAnimation(7, this.tick >> this.shift >> 1 & 0x1, this.optionCenters[this.selectedIndex][0] + ScreenConfig.getTableValue(39), this.optionCenters[this.selectedIndex][1] + ScreenConfig.getTableValue(40));
        }
        // Back button in box 0, highlighted while it is pressed.
        SpriteRenderer.drawAnimation(2, (BaseScreen.pressedIndex == 0) ? 1 : 0, BaseScreen.boxes[0][0], BaseScreen.boxes[0][1]);
    }
    
    @Override
    public void onReset() {
        // Animations are off while a deferred action is in progress. State 0 shows the wait
        // dialog, 1 waits one more call, and 2 runs the action, so it runs on the third call after
        // scheduling.
        if (this.pendingState >= 0) {
            Widget.animEnabled = false;
            if (this.pendingState == 0) {
                if (!MainCanvas.isStateId(8)) {
                    this.showDialog(8);
                }
                ++this.pendingState;
            }
            else if (this.pendingState >= 2) {
                this.pendingState = -1;
                // Restores the animation setting from table value 78 once the action runs.
                Widget.animEnabled = (ScreenConfig.getTableValue(78) == 1);
                // popState removes the wait dialog before the result dialog opens. A result of
                // 9191, or 0 in the free version, goes back to the options list; 0 otherwise asks
                // via dialog 7; anything else is normalized and shown as an error.
                if (this.pendingAction == 1) {
                    GameMain.menuDisabled = true;
                    final int pollResult = Scoring.pollResult();
                    MainCanvas.popState();
                    if (pollResult == 9191) {
                        this.showDialog(3);
                    }
                    else if (pollResult == 0) {
                        if (GameMain.freeVersion) {
                            this.showDialog(3);
                        }
                        else {
                            this.showDialog(7);
                        }
                    }
                    else {
                        PlayerSelectScreen.errorCode = pollResult;
                        PlayerSelectScreen.errorCode = GameMain.normalizeTile(PlayerSelectScreen.errorCode);
                        this.showDialog(5);
                    }
                    GameMain.menuDisabled = false;
                }
                else if (this.pendingAction == 2) {
                    // The result of pollResult(true) is always shown through the error dialog,
                    // whatever its value.
                    GameMain.menuDisabled = true;
                    PlayerSelectScreen.errorCode = Scoring.pollResult(true);
                    PlayerSelectScreen.errorCode = GameMain.normalizeTile(PlayerSelectScreen.errorCode);
                    MainCanvas.popState();
                    this.showDialog(5);
                    GameMain.menuDisabled = false;
                }
            }
            else {
                ++this.pendingState;
            }
        }
        else {
            // The slot removal confirmed in dialog 0 is carried out here, followed by a relayout
            // since the slot count dropped.
            if (this.reloadPending) {
                GameMain.deleteSaveSlot(GameMain.currentSlot);
                this.reloadPending = false;
                this.layoutOptions();
            }
            // tick drives the slot bob and the cursor blink.
            ++this.tick;
        }
    }
    
    /**
     * Choosing the current slot leaves the screen for the default menu; any other existing slot
     * writes the current slot, loads the new one and saves. Indices at or past the slot count are
     * ignored.
     */
    private void switchPlayer(final int slot) {
        if (slot == GameMain.currentSlot) {
            GameMain.setMenuMode(MenuScreen.defaultMenuId);
        }
        if (slot < GameMain.saveSlots.length && slot != GameMain.currentSlot) {
            GameMain.vibrateIfEnabled();
            GameMain.playSound(0);
            GameMain.writeSaveSlot(GameMain.currentSlot);
            GameMain.loadSaveSlot(GameMain.currentSlot = slot);
            GameMain.saveGame();
        }
    }
    
    private void addPlayer() {
        // The new slot is named PLAYER plus the old count, e.g. "PLAYER2" when two slots exist.
        // Centres are rebuilt before the name dialog opens so the new slot can take focus.
        if (GameMain.saveSlots.length < this.slotBounds.length) {
            GameMain.addSaveSlot(String.valueOf("PLAYER") + Integer.toString(GameMain.saveSlots.length), 0);
            this.layoutOptions();
            this.showDialog(1);
        }
    }
    
    private void showNameDialog() {
        this.showDialog(1);
    }
    
    private void confirmRemove() {
        // Only offered with more than one slot; clearing reloadPending drops any earlier removal
        // that has not yet run.
        if (GameMain.saveSlots.length > 1) {
            this.reloadPending = false;
            this.showDialog(0);
        }
    }
    
    private void showDialog(final int dialogId) {
        // Each widget's last argument is its kind, equal to dialogId, which onChildEvent switches
        // on.
        this.dialogOpen = true;
        if (dialogId == 0) {
            MainCanvas.setState(new Widget(this, BaseScreen.width >> 1, BaseScreen.height / 3, Localization.get("T258"), Localization.get("T259"), new int[] { 14, 15 }, 0));
        }
        else if (dialogId == 1) {
            final NameEntryScreen nameEntryScreen = new NameEntryScreen(this, 5, 1);
            nameEntryScreen.name = GameMain.activeSave.name;
            nameEntryScreen.selectedTab = GameMain.activeSave.iconId;
            MainCanvas.setState(nameEntryScreen);
        }
        else if (dialogId == 3) {
            // The first options entry reads 504 for a purchased save and 503 otherwise.
            if (Localization.langIndex > 0) {
                if (GameMain.activeSave.purchased) {
                    PlayerSelectScreen.menuIds[0] = 504;
                }
                else {
                    PlayerSelectScreen.menuIds[0] = 503;
                }
                MainCanvas.setState(new Widget(this, 0, 0, Localization.get("T502"), null, PlayerSelectScreen.menuIds, null, null, 1, 0, 3));
            }
        }
        else if (dialogId == 4) {
            if (Localization.langIndex > 0) {
                MainCanvas.setState(new Widget(this, BaseScreen.width, BaseScreen.height << 1, Localization.get("T502"), Localization.get("YCR_TXT"), new int[] { 14, 15 }, 4));
            }
        }
        else if (dialogId == 5) {
            if (Localization.langIndex > 0) {
                MainCanvas.setState(new Widget(this, BaseScreen.width >> 1, BaseScreen.height / 3, Localization.get("T502"), Localization.get("er" + PlayerSelectScreen.errorCode), new int[] { 104 }, 5));
            }
        }
        else if (dialogId == 6) {
            if (Localization.langIndex > 0) {
                MainCanvas.setState(new Widget(this, BaseScreen.width >> 1, BaseScreen.height / 3, Localization.get("T502"), Localization.get("T513"), new int[] { 104 }, 6));
            }
        }
        else if (dialogId == 7) {
            MainCanvas.setState(new Widget(this, BaseScreen.width >> 1, BaseScreen.height / 3, Localization.get("T502"), Localization.get("T522"), new int[] { 14, 15 }, 7));
        }
        else if (dialogId == 8) {
            // The wait dialog shown while pendingState counts up is put in place with switchState
            // rather than setState.
            MainCanvas.switchState(new Widget(this, ScreenConfig.getTableValue(101), BaseScreen.height >> 2, Localization.get("T502"), Localization.get("T314"), 0, 8), 1);
        }
    }
    
    @Override
    public void setAnchorIndex(final int keyCode) {
        // Action 6 leaves the screen, 4 activates the focused entry, and 0 to 3 move focus to the
        // nearest centre in that direction.
        final int action = Gamelet.game.mapKeyToAction(keyCode);
        if (action == 6) {
            GameMain.vibrateIfEnabled();
            GameMain.setMenuMode(this.returnScreen);
            this.returnScreen = -1;
        }
        else if (action == 4) {
            if (this.selectedIndex == 0) {
                GameMain.vibrateIfEnabled();
                this.addPlayer();
            }
            else if (this.selectedIndex == 1) {
                GameMain.vibrateIfEnabled();
                this.showNameDialog();
            }
            else if (this.selectedIndex == 2 && GameMain.saveSlots.length > 1) {
                GameMain.vibrateIfEnabled();
                this.confirmRemove();
            }
            else if (this.selectedIndex == 3 && Localization.langIndex != 0) {
                GameMain.vibrateIfEnabled();
                this.openOptions();
            }
            else if (this.selectedIndex >= ((Localization.langIndex == 0) ? 3 : 4)) {
                this.switchPlayer(this.selectedIndex - ((Localization.langIndex == 0) ? 3 : 4));
            }
        }
        else if (action == 1 || action == 0 || action == 2 || action == 3) {
            this.selectedIndex = MathUtil.findNearest(this.selectedIndex, action, this.optionCenters, new int[] { 1, 1, 1, 1 });
        }
    }
    
    @Override
    public void updateFocus(final int x, final int y) {
        // Press hit-test over the button boxes; remove is disabled with one slot and options with
        // langIndex 0.
        BaseScreen.pressedIndex = SpriteRenderer.findLargestOverlap(BaseScreen.boxes, x, y);
        if (BaseScreen.pressedIndex == 3 && GameMain.saveSlots.length <= 1) {
            BaseScreen.pressedIndex = -1;
        }
        if (Localization.langIndex <= 0 && BaseScreen.pressedIndex == 5) {
            BaseScreen.pressedIndex = -1;
        }
        // Slots act on press, not release: a touch outside every button switches straight to the
        // slot under it.
        if (BaseScreen.pressedIndex < 0) {
            final int slot = SpriteRenderer.findLargestOverlap(this.slotBounds, x, y);
            if (slot >= 0) {
                this.switchPlayer(slot);
            }
        }
        if (BaseScreen.pressedIndex >= 0) {
            // Feedback is given only when a button box was hit.
            GameMain.vibrateIfEnabled();
            GameMain.playSound(0);
        }
    }
    
    @Override
    public void onPointerRelease(final int x, final int y) {
        // A button fires only if the release lands on the box that was pressed; box 0 leaves the
        // screen. pressedIndex is cleared on every release.
        BaseScreen.releasedIndex = SpriteRenderer.findLargestOverlap(BaseScreen.boxes, x, y);
        if (Localization.langIndex <= 0 && BaseScreen.releasedIndex == 5) {
            BaseScreen.pressedIndex = -1;
        }
        if (BaseScreen.releasedIndex == 3 && GameMain.saveSlots.length <= 1) {
            BaseScreen.pressedIndex = -1;
        }
        if (BaseScreen.releasedIndex != BaseScreen.pressedIndex) {
            BaseScreen.releasedIndex = -1;
        }
        if (BaseScreen.releasedIndex == 0) {
            GameMain.setMenuMode(this.returnScreen);
            this.returnScreen = -1;
        }
        else if (BaseScreen.releasedIndex > 0) {
            if (BaseScreen.releasedIndex == 1) {
                this.addPlayer();
            }
            else if (BaseScreen.releasedIndex == 2) {
                this.showNameDialog();
            }
            else if (BaseScreen.releasedIndex == 3) {
                this.confirmRemove();
            }
            else if (BaseScreen.releasedIndex == 5 && Localization.langIndex != 0) {
                this.openOptions();
            }
        }
        BaseScreen.pressedIndex = -1;
    }
    
    @Override
    public void onChildEvent(final Widget widget, final int choice) {
        // The finished widget is always popped first, so any dialog opened below sits on this
        // screen.
        this.dialogOpen = false;
        MainCanvas.popState();
        if (widget.kind == 0) {
            // Choice 0 confirms removal; the deletion itself waits for onReset.
            if (choice == 0) {
                this.reloadPending = true;
            }
        }
        else if (widget.kind == 1) {
            final String name = ((NameEntryScreen)widget).name;
            // The name matching this literal starts a new game when cheatEnabled is set; the name
            // is still stored afterwards.
            if (name.equals("IDKFA") && GameMain.cheatEnabled) {
                GameMain.startNewGame();
            }
            GameMain.activeSave.name = name;
            GameMain.activeSave.iconId = ((NameEntryScreen)widget).selectedTab;
            GameMain.saveGame();
            // Completes the first-run flow started in onLoad and returns to returnScreen.
            if (GameMain.defaultProfileCreated) {
                GameMain.defaultProfileCreated = false;
                MenuScreen.firstRun = true;
                GameMain.setMenuMode(this.returnScreen);
                this.returnScreen = -1;
            }
        }
        else if (widget.kind == 3) {
            // Choice 0 opens dialog 4, the last choice closes, and a middle choice exists only in
            // the three-entry list and needs a purchased save.
            if (choice == 0) {
                this.showDialog(4);
            }
            else if (choice != PlayerSelectScreen.menuIds.length - 1) {
                if (GameMain.activeSave.purchased) {
                    GameMain.menuDisabled = true;
                    this.loadFromStorage();
                    GameMain.menuDisabled = false;
                }
                else {
                    this.showDialog(6);
                }
            }
        }
        else if (widget.kind == 4) {
            // Choice 0 schedules pendingAction 1 for onReset; choice 1 returns to the options
            // list.
            if (choice == 0) {
                this.pendingState = 0;
                this.pendingAction = 1;
            }
            else if (choice == 1) {
                this.showDialog(3);
            }
        }
        else if (widget.kind == 5) {
            // After an error, only langIndex 2 returns to the options list.
            if (choice == 0 && Localization.langIndex == 2) {
                this.showDialog(3);
            }
        }
        else if (widget.kind == 6 && choice == 0) {
            this.showDialog(3);
        }
        // This test stands apart from the chain above, which never matches kind 7: choice 0
        // schedules pendingAction 2 and any other choice reopens the options list.
        if (widget.kind == 7) {
            if (choice == 0) {
                this.pendingState = 0;
                this.pendingAction = 2;
            }
            else {
                this.showDialog(3);
            }
        }
    }
    
    private void openOptions() {
        this.showDialog(3);
    }
    
    private void loadFromStorage() {
        // Deactivates the Gamelet instance when a non-null code is read and MainCanvas reports
        // that feature.
        final String readCode = Scoring.readCode();
        if (readCode != null && MainCanvas.hasFeature(readCode)) {
            Gamelet.instance.setActive(false);
        }
    }
    
    public static final int randomOffset() {
        // nextInt() % 30111 lies in -30110..30110, so after abs the sum falls in 290876..320986.
        return Math.abs(PlayerSelectScreen.random.nextInt() % 30111) + 290876;
    }
    
    // Compares an application property with a decoded stored value and records the outcome in the table
    static int verifyVendor(final MIDlet midlet, final Hashtable hashtable, final String stringKey, final int mode) {
        // Result is capped at a quarter of sessionTimeout; a cap of zero or less makes it
        // non-positive, and it is then replaced by 10.
        int result = Math.abs(randomOffset());
        result = Math.min(result, GameMain.sessionTimeout >> 2);
        String stored = null;
        try {
            // The String from encodedKeyB serves both as the property name read here and as the
            // hashtable key written below.
            final String vendorKey = new String(PlayerSelectScreen.encodedKeyB);
            final String appProperty = midlet.getAppProperty(vendorKey);
            // The stored value comes from Localization.strings under stringKey and is decoded with
            // the given mode before comparing.
            stored = (String)Localization.strings.get(stringKey);
            final String decoded = new String(Crypto.decode(stored, mode, false));
            if (result <= 0) {
                result = 10;
            }
            else if (appProperty.equals(decoded)) {
                hashtable.put(vendorKey, new StringBuilder().append(result).toString());
                if (midlet.getAppProperty(new String(PlayerSelectScreen.encodedKeyG)).equals("1.1")) {
                    hashtable.put(vendorKey, "1.1");
                }
                else {
                    hashtable.put(vendorKey, "1.0");
                }
                if (midlet.getAppProperty(new String(PlayerSelectScreen.encodedKeyJ)).equals("1.0")) {
                    hashtable.put(vendorKey, "1.0");
                }
                else {
                    hashtable.put(vendorKey, "2.0");
                }
            }
            else if (midlet.getAppProperty(new String(PlayerSelectScreen.encodedKeyD)).equals(decoded)) {
                hashtable.put(vendorKey, new StringBuilder().append(-result).toString());
            }
        }
        catch (Exception ex) {
            // getAppProperty returns null for a missing property, so equals on it throws; only
            // when no stored string was found is the negated result recorded, and it is also
            // returned.
            if (stored == null) {
                result = -result;
                hashtable.put(new String(PlayerSelectScreen.encodedKeyB), new StringBuilder().append(result).toString());
            }
        }
        return result;
    }
    
    static {
        // The arrays stay raw and become Strings only where used; random is seeded from the clock.
        PlayerSelectScreen.encodedKeyA = new byte[] { 100, 39, 127, 76, 75, 39, 69, 124, 93, 59, 6, 72, 53, 57, 103, 103 };
        PlayerSelectScreen.encodedKeyB = new byte[] { 77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114 };
        PlayerSelectScreen.encodedKeyC = new byte[] { 77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110 };
        PlayerSelectScreen.encodedKeyD = new byte[] { 55, 102, 6, 89, 22, 72, 92, 8, 3, 36, 56, 14, 67, 16, 122, 36 };
        PlayerSelectScreen.encodedKeyE = new byte[] { 109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109 };
        PlayerSelectScreen.encodedKeyF = new byte[] { 77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110 };
        PlayerSelectScreen.encodedKeyG = new byte[] { 77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67 };
        PlayerSelectScreen.encodedKeyH = new byte[] { 77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101 };
        PlayerSelectScreen.encodedKeyI = new byte[] { 77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76 };
        PlayerSelectScreen.encodedKeyJ = new byte[] { 77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80 };
        scrambledKey = new byte[] { 15, 18, 81, 9, 14, 21, 34, 30, 97, 17 };
        PlayerSelectScreen.encodedPathL = new byte[] { 47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70 };
        PlayerSelectScreen.encodedPrefixFile = new byte[] { 102, 105, 108, 101, 58, 47, 47 };
        PlayerSelectScreen.encodedPrefixHttp = new byte[] { 104, 116, 116, 112, 58, 47, 47 };
        PlayerSelectScreen.encodedPrefixHttps = new byte[] { 104, 116, 116, 112, 115, 58, 47, 47 };
        PlayerSelectScreen.encodedCodeQ = new byte[] { 65, 67, 68, 70, 78 };
        random = new Random(System.currentTimeMillis());
    }
}
