/*
 * Runs an upgrade screen for 16 slots, split into groups 0–6, 7–12 and 13–15, each slot holding a
 * bought level from 0 to 4 and an unlocked maximum. In mode 0 it paints a board of cards and
 * buttons that direction keys move across through hitBoxes; in mode 1 it paints a scrolling list
 * whose row order comes from slotOrder. A key press, tap or release leads to chooseUpgrade, which
 * picks a dialog state and opens it through showDialog. onChildEvent then turns the dialog's
 * button into another dialog or a purchase, which spends money or sends an SMS, rebuilds the order
 * or hit boxes and saves the game. onReset advances the animation, scroll snapping and money
 * counter on each tick, and serialize with the byte constructor stores levels and maxima packed
 * together.
 */
package unnamed;

import javax.microedition.lcdui.ab;

public class UpgradeScreen extends BaseScreen {
	/**
	 * Static flag set by showDialog and cleared in onChildEvent or after a billing purchase; while
	 * true, the selection pulse and the back button are not drawn.
	 */
	public static boolean dialogOpen;
	/**
	 * Static counter read by onLoad: in the free version, a value of 3 or more makes the screen
	 * open a random upgrade at once, and that path resets it to 0.
	 */
	public static int retryCount = 0;

	/**
	 * Lazily allocated scratch array reused by findRandomUpgrade; only its first count entries are
	 * valid after each call.
	 */
	private static int[] pickBuffer = null;

	/**
	 * Cost tables indexed [row][current level], so column n is the price of going from level n to
	 * n + 1; callers check the level is below 4 before reading.
	 */
	public static int[][] firstUpgradeCosts = {
		{80, 120, 200, 300}, 
		{80, 120, 200, 300},
		{80, 120, 200, 300},
		{80, 120, 200, 300},
		{80, 120, 200, 300},
		{80, 120, 200, 300},
		{80, 120, 200, 300}};

	public static int[][] secondUpgradeCosts = {
		{80, 120, 200, 300}, 
		{80, 120, 200, 300},
		{80, 120, 200, 300},
		{80, 120, 200, 300},
		{80, 120, 200, 300},
		{80, 120, 200, 300}};
	public static int[][] thirdUpgradeCosts = {
		{80, 120, 200, 300}, 
		{80, 120, 200, 300},
		{80, 120, 200, 300}};

	public static final int[][] ratingTable = {
		{0, 0, 0, 0}, 
		{0, 0, 0, 0},
		{0, 0, 0, 0},
		{6, 9, 12, 15},
		{0, 3, 7, 10},
		{1000, 1500, 2500, 3000},
		{9, 36, 56, 83}};

	public static final int[][] gainTable = {
		{0, 0, 0, 0}, 
		{0, 0, 0, 0}, 
		{0, 0, 0, 0}, 
		{3, 5, 7, 10},
		{10, 15, 20, 25},
		{15000, 20000, 25000, 30000}};

	public static final int[][] rewardTable = {
		{5,6,7,8}, 
		{15000,20000,25000,30000},
		{10,15,50,60}
	};
	/**
	 * Unlock ids: an id found at column n raises the unlocked maximum of that row to n + 1.
	 */
	public static final int[][] firstUnlockIds = {{25, 41,70,96}, {2,23,27,77}, {7,17,47,81}, {24,33,63,85}, {9,20,38,76}, {21,30,58,87}, {9,36,56,83}};
	/**
	 * Same column rule as firstUnlockIds and read by applyUnlock; 14 sits in rows 3 and 5, so one
	 * id can raise two rows.
	 */
	public static final int[][] secondUnlockIds = {{1,8,29,60}, {12,21,43,91}, {3,16,45,80}, {14,35, 68,90}, {6,26,66,88}, {14,49,74,93}};
	/**
	 * Third-group unlock ids; 2 also appears in firstUnlockIds, so applyUnlock(2) raises a row in
	 * both groups.
	 */
	public static final int[][] thirdUnlockIds = {{2,12,22,32} ,{5,15,25,35},{3,13,23,33}};
	/**
	 * Static slot permutation: paintUpgrades draws cards in this order, so later entries paint
	 * over earlier ones, and in mode 1 row r shows slot slotOrder[r]; refreshSlotOrder and
	 * fillSlotOrder overwrite it in place.
	 */
	private static int[] slotOrder = {13,14,5,6,10,11,3,0, 12,2,8,9,1,  15,4,7};
	/**
	 * Loaded only in mode 0 and kept across later loads.
	 */
	public ab backgroundImage;
	/**
	 * Last state passed to showDialog; previousChoice takes its value before each new dialog so a
	 * cancel in the purchase prompt can reopen the one before it.
	 */
	private int savedChoice;
	/**
	 * Vertical offset of a list row's icon from the row top in mode 1.
	 */
	private int itemIconDy;
	private int scrollHandleHeight;
	private int scrollBarX;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Set when a mode 1 press lands inside barRect; cleared on release or when a drag leaves the
	 * box.
	 */
	private boolean dragging;
	/**
	 * Becomes true once a drag moves more than 10 px; until then a release counts as a tap on the
	 * row.
	 */
	private boolean scrolling;
	/**
	 * Pixel scroll of the list, kept in 0..maxScroll.
	 */
	private int scrollOffset;
	private int maxScroll;
	/**
	 * Latest pointer y from drag events; onReset compares it with touchY, the last y already
	 * applied to the scroll.
	 */
	private int lastTouchY;
	private int touchY;
	/**
	 * Sign and size of the last nonzero drag step; seeds the snapping speed once the finger is
	 * lifted.
	 */
	private int lastScrollDelta;
	/**
	 * Snapping speed used by onReset; nonzero while the list is moving toward a row boundary, and
	 * key navigation waits for it to reach 0.
	 */
	private int pendingScroll;
	/**
	 * True from a press inside the list until the drag turns into a scroll, so a plain tap opens
	 * the row's dialog on release.
	 */
	private boolean justTapped;
	/**
	 * Mode 0 card rectangles per slot as {x0, y0, x1, y1}.
	 */
	private int[][] slotBounds;
	/**
	 * Per-slot drop offsets in pixels; a negative value means the card is still falling toward its
	 * rest position.
	 */
	private int[] slotAnimOffset;
	private int[] slotAnimSpeed;
	/**
	 * Zero-based slot the open dialog refers to, or -1.
	 */
	private int pendingIndex;
	private int[][] labelPositions;
	private int labelDx;
	private int labelDy;
	/**
	 * Centre points for key navigation: the first rects.length - 1 entries belong to the slot
	 * buttons, the rest to the cards; a null entry cannot be selected.
	 */
	private int[][] hitBoxes;
	/**
	 * In mode 0 an index into hitBoxes (16 and up means a card); in mode 1 a row index into
	 * slotOrder.
	 */
	private int selectedIndex;
	private int tickCounter;
	private int tickShift;
	/**
	 * Money shown on screen; it trails money by moneyDrain and onReset closes the gap.
	 */
	private int displayedMoney;
	private int moneyDrain;
	private int totalLabelX;
	private int totalLabelY;
	/**
	 * Clip and touch rectangle of the visible list rows as {x0, y0, x1, y1}.
	 */
	private int[] barRect;
	private int baseX;
	private int visibleRows;
	private int listX;
	private int listY;
	private int rowHeight;
	private int panelWidth;
	private int iconX;
	private int iconDy;
	private int iconGap;
	/**
	 * Pixels the scroll handle can travel: track height minus handle height.
	 */
	private int scrollTrackRange;
	/**
	 * 0 selects the board layout, 1 the scrolling list.
	 */
	public int mode;
	public int[] firstLevels;
	public int[] secondLevels;
	public int[] thirdLevels;
	public int[] maxFirstLevels;
	public int[] maxSecondLevels;
	public int[] maxThirdLevels;
	public int money;
	/**
	 * Sum of bought levels across all slots; paintProgressBar turns it into bar widths and a
	 * badge.
	 */
	public int totalLevels;
	private int previousChoice;
	/**
	 * Right shift applied to tickCounter for animation timing; with 1, animation frames change
	 * every second tick.
	 */
	private int animStep;
	/**
	 * Tip whose stage flag is set when its dialog closes, or -1.
	 */
	private int pendingUpgradeType;
	private int pulseCounter;

	/**
	 * Returns a zero-based slot below level 4 chosen at random, in slotOrder order before the
	 * draw, or -1. It first returns -1 when the current stage names a required slot (questStats
	 * column 12) whose level is still below the needed level (column 13), and it also returns -1
	 * when every slot is at level 4.
	 */
	private int findRandomUpgrade() {
		int stage = GameMain.questGame.levelIndex;
		if ((stage >= 0) && (stage < QuestData.questStats.length)) {
			int req = QuestData.questStats[stage][12];
			int need = QuestData.questStats[stage][13];
			if (req >= 0 && getLevel(req) < need) {
				retryCount = 0;
				return -1;
			}
		}
		if (pickBuffer == null) {
			pickBuffer = new int[16];
		}
		int count = 0;
		for (int s = 0; s < 16; s++) {
			int slot = slotOrder[s];
			if (slot < 7) {
				if (firstLevels[slot] < 4) pickBuffer[count++] = slot;
			} else if (slot < 13) {
				if (secondLevels[slot - 7] < 4) pickBuffer[count++] = slot;
			} else {
				if (thirdLevels[slot - 13] < 4) pickBuffer[count++] = slot;
			}
		}
		if (count < 1) return -1;
		// The random value indexes the first count entries of pickBuffer, so each eligible slot
		// has the same chance.
		return pickBuffer[MathUtil.nextRandom(count)];
	}

	/**
	 * Starts with every level and maximum at 0, money 0 and no dialog state.
	 */
	public UpgradeScreen() {
		firstLevels = new int[7];
		secondLevels = new int[6];
		thirdLevels = new int[3];
		maxFirstLevels = new int[7];
		maxSecondLevels = new int[6];
		maxThirdLevels = new int[3];
		savedChoice = -1;
		animStep = 1;
		pendingUpgradeType = -1;
		pulseCounter = 0;
		totalLevels = 0;
		for (int i = 0; i < 7; i++) {
			firstLevels[i] = 0;
			maxFirstLevels[i] = 0;
		}
		for (int i = 0; i < 6; i++) {
			secondLevels[i] = 0;
			maxSecondLevels[i] = 0;
		}
		for (int i = 0; i < 3; i++) {
			thirdLevels[i] = 0;
			maxThirdLevels[i] = 0;
		}
	}

	/**
	 * Reads money, totalLevels and the three level arrays in the same order serialize writes them.
	 * The read arrays replace the freshly allocated ones, and the loops below expect at least 7, 6
	 * and 3 entries.
	 */
	public UpgradeScreen(byte[] data) {
		firstLevels = new int[7];
		secondLevels = new int[6];
		thirdLevels = new int[3];
		maxFirstLevels = new int[7];
		maxSecondLevels = new int[6];
		maxThirdLevels = new int[3];
		savedChoice = -1;
		animStep = 1;
		pendingUpgradeType = -1;
		pulseCounter = 0;
		ByteStream in = new ByteStream(data);
		money = in.readInt();
		totalLevels = in.readInt();
		firstLevels = in.readIntArray();
		secondLevels = in.readIntArray();
		thirdLevels = in.readIntArray();
		// the high nibble holds the unlocked maximum, the low nibble the bought level
		for (int i = 0; i < 7; i++) {
			// A negative stored value is clamped to 0 before unpacking; e.g. a stored 50 (0x32)
			// gives maximum 3 and level 2.
			if (firstLevels[i] < 0) firstLevels[i] = 0;
			maxFirstLevels[i] = firstLevels[i] >> 4;
			firstLevels[i] = firstLevels[i] & 15;
			// The maximum is lifted to the bought level, so a stored 0x13 becomes level 3 with
			// maximum 3.
			if (maxFirstLevels[i] < firstLevels[i]) maxFirstLevels[i] = firstLevels[i];
		}
		for (int i = 0; i < 6; i++) {
			if (secondLevels[i] < 0) secondLevels[i] = 0;
			maxSecondLevels[i] = secondLevels[i] >> 4;
			secondLevels[i] = secondLevels[i] & 15;
			if (maxSecondLevels[i] < secondLevels[i]) maxSecondLevels[i] = secondLevels[i];
		}
		for (int i = 0; i < 3; i++) {
			if (thirdLevels[i] < 0) thirdLevels[i] = 0;
			maxThirdLevels[i] = thirdLevels[i] >> 4;
			thirdLevels[i] = thirdLevels[i] & 15;
			if (maxThirdLevels[i] < thirdLevels[i]) maxThirdLevels[i] = thirdLevels[i];
		}
	}

	/**
	 * Packs each entry as level | (maximum << 4) in place, writes money, totalLevels and the
	 * arrays, then masks the arrays back with & 15. The arrays are live state, so without that
	 * last step the screen would keep using packed values. E.g. level 2 with maximum 3 is written
	 * as 50.
	 */
	public byte[] serialize() {
		ByteStream out = new ByteStream(512);
		for (int i = 0; i < 7; i++) {
			firstLevels[i] = firstLevels[i] | (maxFirstLevels[i] << 4);
		}
		for (int i = 0; i < 6; i++) {
			secondLevels[i] = secondLevels[i] | (maxSecondLevels[i] << 4);
		}
		for (int i = 0; i < 3; i++) {
			thirdLevels[i] = thirdLevels[i] | (maxThirdLevels[i] << 4);
		}

		out.writeInt(money);
		out.writeInt(totalLevels);
		out.writeIntArray(firstLevels);
		out.writeIntArray(secondLevels);
		out.writeIntArray(thirdLevels);
		for (int i = 0; i < 7; i++) {
			firstLevels[i] = firstLevels[i] & 15;
		}
		for (int i = 0; i < 6; i++) {
			secondLevels[i] = secondLevels[i] & 15;
		}
		for (int i = 0; i < 3; i++) {
			thirdLevels[i] = thirdLevels[i] & 15;
		}
		return out.toByteArray();
	}


	@Override
	public void onInit() {
		mode = FeatureFlags.get(0x3a);
		if (GameMain.largeScreen) mode = 1;
		slotAnimOffset = new int[16];
		slotAnimSpeed = new int[16];
		if (GameMain.gameStateLoaded) {
			money = 20000;
			for (int i = 0; i < 7; i++) {
				maxFirstLevels[i] = 4;
			}
			for (int i = 0; i < 6; i++) {
				maxSecondLevels[i] = 4;
			}
			for (int i = 0; i < 3; i++) {
				maxThirdLevels[i] = 4;
			}
		}
		initialize();
	}

	/**
	 * Builds hitBoxes from centre points: a slot button is active when its maximum exceeds its
	 * level or in the free version, and a card is active when it has a bought level that has
	 * caught up with its maximum. Entry positions are kept even when inactive (null), so index i
	 * always means button i and 16 + n means card n. The first non-null entry becomes the
	 * selection, or -1 when none is active.
	 */
	private void buildHitBoxes() {
		int slotCount = rects.length;
		int cardCount = slotBounds.length;
		hitBoxes = new int[slotCount - 1 + cardCount][];
		int idx = 0;
		for (int i = 1; i < slotCount; i++) {
			int s = i - 1;
			boolean active;
			if (s < 7) {
				active = maxFirstLevels[s] > firstLevels[s] || GameMain.freeVersion;
			} else if (s < 13) {
				int s2 = s - 7;
				active = maxSecondLevels[s2] > secondLevels[s2] || GameMain.freeVersion;
			} else {
				int s3 = s - 13;
				active = maxThirdLevels[s3] > thirdLevels[s3] || GameMain.freeVersion;
			}
			if (active) {
				// Centre of a rectangle, e.g. {10, 20, 50, 60} gives (30, 40).
				hitBoxes[idx] = new int[]{rects[i][0] + ((rects[i][2] - rects[i][0]) >> 1), rects[i][1] + ((rects[i][3] - rects[i][1]) >> 1)};
			}
			idx++;
		}
		for (int i = 0; i < cardCount; i++) {
			boolean active;
			if (i < 7) {
				active = firstLevels[i] > 0 && maxFirstLevels[i] <= firstLevels[i];
			} else if (i < 13) {
				int i2 = i - 7;
				active = secondLevels[i2] > 0 && maxSecondLevels[i2] <= secondLevels[i2];
			} else {
				int i3 = i - 13;
				active = thirdLevels[i3] > 0 && maxThirdLevels[i3] <= thirdLevels[i3];
			}
			if (active) {
				hitBoxes[idx] = new int[]{slotBounds[i][0] + ((slotBounds[i][2] - slotBounds[i][0]) >> 1), slotBounds[i][1] + ((slotBounds[i][3] - slotBounds[i][1]) >> 1)};
			}
			idx++;
		}
		selectedIndex = -1;
		for (int i = 0; i < idx; i++) {
			if (hitBoxes[i] != null) {
				selectedIndex = i;
				break;
			}
		}
	}

	@Override
	public void onLoad() {
		Renderer.loadLayouts("/a.l", 4);
		TextLayout.lineGap = (FeatureFlags.get(7) << 1);
		if (rects == null) {
			rects = Renderer.loadSection(0, GameMain.smallLayout);
			// Falls back to layout 0 when the small-layout section is empty.
			if (rects.length == 0 && GameMain.smallLayout == 1) {
				rects = Renderer.loadSection(0, 0);
			}
			// Moves rects[0] to the bottom-right corner while keeping its size; e.g. width 480 and
			// a 60-wide box give x0 420 and x1 480.
			rects[0][0] = width - (rects[0][2] - rects[0][0]);
			rects[0][2] = width;
			rects[0][1] = height - (rects[0][3] - rects[0][1]);
			rects[0][3] = height;
			if (mode == 0) {
				// Starts from box 1 because box 0 was already placed against the screen corner.
				MathUtil.offsetBoxes(rects, 1, 0, GameMain.offsetY);
				slotBounds = Renderer.loadSection(0, GameMain.smallLayout + 2);
				// Card 14's top is saved before the offset and put back for one device and screen
				// case, so that card alone keeps its unshifted y.
				int keepY = slotBounds[14][1];
				MathUtil.offsetBoxes(slotBounds, 0, 0, GameMain.offsetY);
				if (FeatureFlags.deviceId == 16 && (MainCanvas.screenWidth < 1280 || MainCanvas.screenHeight == 720)) {
					slotBounds[14][1] = keepY;
				}
				labelPositions = Renderer.loadSection(0, GameMain.smallLayout + 4);
				if (!GameMain.fastPuzzleEnabled && FeatureFlags.deviceId == 5) {
					labelPositions[12][0] = labelPositions[12][0] + 23;
					labelPositions[12][2] = labelPositions[12][2] + 23;
				}
				MathUtil.offsetBoxes(labelPositions, 0, 0, GameMain.offsetY);
				// On short screens of one device, boxes are pulled up by the amount beyond a
				// margin; e.g. height 520 gives shift 80, so the first group moves up 30, the
				// second up 40, and rects[16] up 65 and right 70.
				if (FeatureFlags.deviceId == 12 && MainCanvas.screenHeight < 600) {
					int shift = 600 - MainCanvas.screenHeight;
					if (shift > 50) {
						slotBounds[15][1] = slotBounds[15][1] - (shift - 50);
						labelPositions[15][1] = labelPositions[15][1] - (shift - 50);
						labelPositions[15][3] = labelPositions[15][3] - (shift - 50);
						rects[2][1] = rects[2][1] - (shift - 50);
						rects[2][3] = rects[2][3] - (shift - 50);
						slotBounds[1][1] = slotBounds[1][1] - (shift - 50);
						labelPositions[1][1] = labelPositions[1][1] - (shift - 50);
						labelPositions[1][3] = labelPositions[1][3] - (shift - 50);
					}
					if (shift > 40) {
						rects[5][1] = rects[5][1] - (shift - 40);
						rects[5][3] = rects[5][3] - (shift - 40);
						slotBounds[4][1] = slotBounds[4][1] - (shift - 40);
						labelPositions[4][1] = labelPositions[4][1] - (shift - 40);
						labelPositions[4][3] = labelPositions[4][3] - (shift - 40);
					}
					if (shift > 15) {
						rects[16][1] = rects[16][1] - (shift - 15);
						rects[16][3] = rects[16][3] - (shift - 15);
						rects[16][0] = rects[16][0] + 70;
						rects[16][2] = rects[16][2] + 70;
					}
				}
				// Half the first label box's width and height; added to each label's top-left to
				// place the level number.
				labelDx = (labelPositions[0][2] - labelPositions[0][0]) >> 1;
				labelDy = (labelPositions[0][3] - labelPositions[0][1]) >> 1;
				if (GameMain.largeScreen) {
					totalLabelX = 42;
					totalLabelY = 17;
				} else {
					totalLabelX = FeatureFlags.get(6);
					totalLabelY = FeatureFlags.get(7);
				}
			} else {
				// Mode 1: rects[1] goes to the bottom-left corner, and rects[3] keeps its distance
				// from the bottom of the native layout height on the actual screen height.
				rects[1][0] = 0;
				rects[1][1] = height - (rects[1][3] - rects[1][1]);
				rects[1][3] = height;
				rects[2][1] = rects[2][1] + GameMain.offsetY;
				rects[2][3] = rects[2][3] + GameMain.offsetY;
				rects[3][1] = height - (MainCanvas.nativeHeight - rects[3][1]);
				rects[3][3] = height - (MainCanvas.nativeHeight - rects[3][3]);
				// Section rows used below: 0 is a list row, 1 its icon, 2 its label box and 3 its
				// text column.
				int[][] listLayout = Renderer.loadSection(25, 0);
				baseX = rects[2][0];
				visibleRows = FeatureFlags.get(0x40);
				if (GameMain.largeScreen) visibleRows = 8;
				listX = baseX + listLayout[0][0];
				listY = rects[2][1] + listLayout[0][1];
				panelWidth = listLayout[0][2] - listLayout[0][0];
				rowHeight = listLayout[0][3] - listLayout[0][1];
				itemIconDy = listLayout[1][1] - listLayout[0][1];
				itemWidth = listLayout[1][2] - listLayout[1][0];
				itemHeight = listLayout[1][3] - listLayout[1][1];
				labelDx = (listLayout[2][0] - listLayout[0][0]) + ((listLayout[2][2] - listLayout[2][0]) >> 1);
				labelDy = (listLayout[2][1] - listLayout[0][1]) + ((listLayout[2][3] - listLayout[2][1]) >> 1);
				iconX = baseX + listLayout[3][0];
				iconDy = listLayout[3][1] - listLayout[0][1];
				iconGap = listLayout[2][0] - listLayout[3][0];
				barRect = new int[4];
				barRect[0] = listX;
				barRect[1] = listY;
				barRect[2] = listX + panelWidth;
				barRect[3] = listY + rowHeight * visibleRows;
				// Scroll range for 16 rows; e.g. rowHeight 60 with 4 visible rows gives 720.
				maxScroll = rowHeight * (16 - visibleRows);
				int[][] barLayout = Renderer.loadSection(25, 3);
				scrollBarX = baseX + barLayout[0][0];
				scrollHandleHeight = barLayout[0][3] - barLayout[0][1];
				scrollTrackRange = (barRect[3] - barRect[1]) - scrollHandleHeight;
				// Flag 0x5b chooses the money text origin: the top-left of rects[3] or its centre,
				// matching the alignment paintList uses.
				if (FeatureFlags.get(0x5b) == 0) {
					if (GameMain.largeScreen) {
						totalLabelX = rects[3][0] + 42;
						totalLabelY = rects[3][1] + 17;
					} else {
						totalLabelX = rects[3][0] + FeatureFlags.get(6);
						totalLabelY = rects[3][1] + FeatureFlags.get(7);
					}
				} else if (GameMain.largeScreen) {
					totalLabelX = rects[3][0] + ((rects[3][2] - rects[3][0]) >> 1) + 42;
					totalLabelY = rects[3][1] + ((rects[3][3] - rects[3][1]) >> 1) + 17;
				} else {
					totalLabelX = rects[3][0] + ((rects[3][2] - rects[3][0]) >> 1) + FeatureFlags.get(6);
					totalLabelY = rects[3][1] + ((rects[3][3] - rects[3][1]) >> 1) + FeatureFlags.get(7);
				}
			}
		}
		dragging = false;
		scrolling = false;
		scrollOffset = 0;
		pendingScroll = 0;
		if (mode == 0 && backgroundImage == null) {
			try {
				backgroundImage = ab.a("/img/b1.png");
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < 16; i++) {
			slotAnimOffset[i] = 0;
		}
		// Shows the real balance at once, dropping any counter animation still pending.
		displayedMoney = money;
		moneyDrain = 0;
		if (mode == 0) {
			buildHitBoxes();
			int stage = GameMain.questGame.levelIndex;
			// On stages 9, 17, 25, 28 and 31 the preset button is selected only when it is the
			// stage's required slot and that slot is still below the needed level.
			if (stage == 9 || stage == 17 || stage == 25 || stage == 28 || stage == 31) {
				int req = QuestData.questStats[stage][12];
				int need = QuestData.questStats[stage][13];
				int initSel = 0;
				if (stage == 9 || stage == 31) initSel = 7;
				else if (stage == 17) initSel = 9;
				else if (stage == 25) initSel = 3;
				else if (stage == 28) initSel = 11;
				if (req >= 0 && req == initSel && getLevel(req) < need) {
					selectedIndex = initSel;
				}
			}
		} else {
			// The list starts at its first row with upgradeable slots ordered first.
			selectedIndex = 0;
			fillSlotOrder();
		}
		Renderer.prepare(1);
		Renderer.prepare(1, 22);
		// chooseUpgrade takes a 1-based index, hence idx + 1; returning here skips the tip check
		// below.
		if (GameMain.freeVersion && retryCount >= 3) {
			int idx = findRandomUpgrade();
			if (idx != -1) {
				retryCount = 0;
				chooseUpgrade(idx + 1);
				return;
			}
		}
		// Shows tip 11 once, while its stage flag is unset and slot 7 has an unlocked level still
		// unbought.
		if (GameMain.stageFlags[11] == 0 && maxSecondLevels[0] > secondLevels[0]) showTip(11);
	}

	// upgradeable slots first, then bought ones, then untouched ones
	private void refreshSlotOrder() {
		int idx = 0;
		for (int i = 0; i < 16; i++) {
			if (i < 7) {
				if (maxFirstLevels[i] > firstLevels[i]) slotOrder[idx++] = i;
			} else if (i < 13) {
				if (maxSecondLevels[i - 7] > secondLevels[i - 7]) slotOrder[idx++] = i;
			} else {
				if (maxThirdLevels[i - 13] > thirdLevels[i - 13]) slotOrder[idx++] = i;
			}
		}
		// Together the three passes place each slot once when levels are non-negative: the first
		// takes maximum > level, the second maximum <= level with level > 0, and the third level 0
		// with maximum 0. E.g. level 2 with maximum 4 lands in the first pass.
		if (idx < 16) {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					if (maxFirstLevels[i] > firstLevels[i] || firstLevels[i] <= 0) continue;
					slotOrder[idx++] = i;
					continue;
				}
				if (i < 13) {
					if (maxSecondLevels[i - 7] > secondLevels[i - 7] || secondLevels[i - 7] <= 0) continue;
					slotOrder[idx++] = i;
					continue;
				}
				if (maxThirdLevels[i - 13] > thirdLevels[i - 13] || thirdLevels[i - 13] <= 0) continue;
				slotOrder[idx++] = i;
			}
		}
		if (idx < 16) {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					if (firstLevels[i] >= 1 || maxFirstLevels[i] >= 1) continue;
					slotOrder[idx++] = i;
					continue;
				}
				if (i < 13) {
					if (maxSecondLevels[i - 7] >= 1 || secondLevels[i - 7] >= 1) continue;
					slotOrder[idx++] = i;
					continue;
				}
				if (maxThirdLevels[i - 13] >= 1 || thirdLevels[i - 13] >= 1) continue;
				slotOrder[idx++] = i;
			}
		}
	}

	// like refreshSlotOrder, but some stages put certain upgradeable groups first
	private void fillSlotOrder() {
		int idx = 0;
		int stage = GameMain.questGame.levelIndex;
		// On stages 9, 17, 28 and 31 the second group is listed first; stage 25 lists the first
		// group from slot 6 down to 0.
		if (stage == 9 || stage == 17 || stage == 28 || stage == 31) {
			for (int i = 7; i < 13; i++) {
				if (maxSecondLevels[i - 7] > secondLevels[i - 7]) slotOrder[idx++] = i;
			}
			for (int i = 0; i < 7; i++) {
				if (maxFirstLevels[i] > firstLevels[i]) slotOrder[idx++] = i;
			}
			for (int i = 13; i < 16; i++) {
				if (maxThirdLevels[i - 13] > thirdLevels[i - 13]) slotOrder[idx++] = i;
			}
		} else if (stage == 25) {
			for (int i = 6; i >= 0; i--) {
				if (maxFirstLevels[i] > firstLevels[i]) slotOrder[idx++] = i;
			}
			for (int i = 7; i < 13; i++) {
				if (maxSecondLevels[i - 7] > secondLevels[i - 7]) slotOrder[idx++] = i;
			}
			for (int i = 13; i < 16; i++) {
				if (maxThirdLevels[i - 13] > thirdLevels[i - 13]) slotOrder[idx++] = i;
			}
		} else {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					if (maxFirstLevels[i] > firstLevels[i]) slotOrder[idx++] = i;
				} else if (i < 13) {
					if (maxSecondLevels[i - 7] > secondLevels[i - 7]) slotOrder[idx++] = i;
				} else {
					if (maxThirdLevels[i - 13] > thirdLevels[i - 13]) slotOrder[idx++] = i;
				}
			}
		}
		// The second and third passes match refreshSlotOrder.
		if (idx < 16) {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					if (maxFirstLevels[i] > firstLevels[i] || firstLevels[i] <= 0) continue;
					slotOrder[idx++] = i;
					continue;
				}
				if (i < 13) {
					if (maxSecondLevels[i - 7] > secondLevels[i - 7] || secondLevels[i - 7] <= 0) continue;
					slotOrder[idx++] = i;
					continue;
				}
				if (maxThirdLevels[i - 13] > thirdLevels[i - 13] || thirdLevels[i - 13] <= 0) continue;
				slotOrder[idx++] = i;
			}
		}
		if (idx < 16) {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					if (firstLevels[i] >= 1 || maxFirstLevels[i] >= 1) continue;
					slotOrder[idx++] = i;
					continue;
				}
				if (i < 13) {
					if (maxSecondLevels[i - 7] >= 1 || secondLevels[i - 7] >= 1) continue;
					slotOrder[idx++] = i;
					continue;
				}
				if (maxThirdLevels[i - 13] >= 1 || thirdLevels[i - 13] >= 1) continue;
				slotOrder[idx++] = i;
			}
		}
	}

	/**
	 * Paints mode 0: the background, then bought cards in slotOrder order, then all 16 slot
	 * buttons, then the money total and the pulse on the selected hit box. Each card uses frame
	 * set group base (4, 11 or 17) plus row, with the level as the frame.
	 */
	private void paintUpgrades() {
		int imgW = backgroundImage.c();
		int imgH = backgroundImage.d();
		int anchor = FeatureFlags.get(0x1b);
		int ox = 0;
		// Flag bits place the background: 1 centres horizontally, 2 vertically, 8 aligns right and
		// 32 aligns bottom; a later check overrides an earlier one on the same axis.
		if ((anchor & 1) == 1) ox = (width - imgW) >> 1;
		int oy = 0;
		if ((anchor & 2) == 2) oy = (height - imgH) >> 1;
		if ((anchor & 8) == 8) ox = width - imgW;
		if ((anchor & 32) == 32) oy = height - imgH;

		Renderer.drawImage(backgroundImage, ox, oy, 0);
		BitmapFont heroFont = GameMain.stages[FeatureFlags.get(16)];
		for (int i = 0; i < 16; i++) {
			int ti = slotOrder[i];
			int cx = slotBounds[ti][0];
			int cy = slotBounds[ti][1];
			if (ti < 7) {
				if (firstLevels[ti] > 0) {
					Renderer.drawFrame(ti + 4, firstLevels[ti], cx, cy + slotAnimOffset[ti]);
					Renderer.drawFrame(3, 47, labelPositions[ti][0], labelPositions[ti][1]);
					String lvl = Integer.toString(firstLevels[ti]);
					heroFont.draw(lvl, labelPositions[ti][0] + labelDx, labelPositions[ti][1] + labelDy, 3);
				}
			} else if (ti < 13) {
				if (secondLevels[ti - 7] > 0) {
					int s = ti - 7;
					Renderer.drawFrame(s + 11, secondLevels[s], cx, cy + slotAnimOffset[ti]);
					Renderer.drawFrame(3, 47, labelPositions[ti][0], labelPositions[ti][1]);
					String lvl = Integer.toString(secondLevels[s]);
					heroFont.draw(lvl, labelPositions[ti][0] + labelDx, labelPositions[ti][1] + labelDy, 3);
				}
			} else if (thirdLevels[ti - 13] > 0) {
				int t = ti - 13;
				// Third-group cards are drawn without slotAnimOffset, so they do not take part in
				// the drop animation.
				Renderer.drawFrame(t + 17, thirdLevels[t], cx, cy);
				Renderer.drawFrame(3, 47, labelPositions[ti][0], labelPositions[ti][1]);
				String lvl = Integer.toString(thirdLevels[t]);
				heroFont.draw(lvl, labelPositions[ti][0] + labelDx, labelPositions[ti][1] + labelDy, 3);
			} 
		}
		// On device 5, slot 4 at level 4 is drawn a second time after all other cards, putting it
		// on top.
		if (FeatureFlags.deviceId == 5) {
			for (int i = 0; i < 16; i++) {
				int ti = slotOrder[i];
				int cx = slotBounds[ti][0];
				int cy = slotBounds[ti][1];
				if (ti == 4 && firstLevels[ti] == 4) {
					Renderer.drawFrame(ti + 4, firstLevels[ti], cx, cy + slotAnimOffset[ti]);
					Renderer.drawFrame(3, 47, labelPositions[ti][0], labelPositions[ti][1]);
					String lvl = Integer.toString(firstLevels[ti]);
					heroFont.draw(lvl, labelPositions[ti][0] + labelDx, labelPositions[ti][1] + labelDy, 3);
				}
			}
		}
		for (int i = 0; i < 16; i++) {
			paintSlot(rects[i + 1][0], rects[i + 1][1], i);
		}
		Renderer.drawFrame(20, 0, 0, 0);
		BitmapFont moneyFont = GameMain.stages[FeatureFlags.get(17)];
		String text = Integer.toString(displayedMoney);
		moneyFont.draw(text, totalLabelX, totalLabelY, 2);
		// The pulse frame flips between 0 and 1 every 4 ticks with animStep 1, since it uses bit 1
		// of tickCounter >> animStep.
		if (!GameMain.fastPuzzleEnabled && !dialogOpen && selectedIndex >= 0) {
			int pulseLeft = tickCounter >> animStep;
			Renderer.drawFrame(24, (pulseLeft >> 1) & 1, hitBoxes[selectedIndex][0], hitBoxes[selectedIndex][1]);
		}
	}

	/**
	 * Paints one slot button at (x, y). anim cycles an 11-frame overlay, and blink flips the
	 * border for the stage's required slot while it is below the needed level. Mode 0 draws only
	 * buttons with something to buy (or unbought slots in the free version); the mode 1 path draws
	 * the group frame for the current level plus the overlay when upgradeable.
	 */
	public void paintSlot(int x, int y, int slot) {
		int cycle = tickCounter >> animStep;
		int anim = cycle % 11;
		int blink = 0;
		int stage = GameMain.questGame.levelIndex;
		if (stage >= 0 && stage < QuestData.questStats.length) {
			int req = QuestData.questStats[stage][12];
			int need = QuestData.questStats[stage][13];
			if (req >= 0 && req == slot && getLevel(req) < need) {
				// Bit 2 of pulseCounter changes every 4 increments, giving a slow blink.
				blink = (pulseCounter >> 2) & 1;
			}
		}
		if (mode == 0) {
			if (slot < 7) {
				if (maxFirstLevels[slot] > firstLevels[slot] || GameMain.freeVersion && firstLevels[slot] == 0) {
					int border = blink == 0 ? 1 : 48;
					Renderer.drawFrame(3, border, x, y);
					// Each first-group slot uses its own art frame, slot * 2 + 8; e.g. slot 3 uses
					// frame 14.
					int art = slot * 2 + 7 + 1;
					Renderer.drawFrame(3, art, x, y);
					Renderer.drawFrame(23, anim, x, y);
				}
			} else if (slot < 13) {
				int s = slot - 7;
				if (maxSecondLevels[s] > secondLevels[s] || GameMain.freeVersion && secondLevels[s] == 0) {
					int border = blink == 0 ? 3 : 49;
					Renderer.drawFrame(3, border, x, y);
					// Second-group row 3 picks art by its unlocked maximum (39 plus maximum - 1),
					// and row 1 adds an overlay chosen the same way from 43.
					int art = s == 3 ? maxSecondLevels[s] - 1 + 39 : s * 2 + 21 + 1;
					Renderer.drawFrame(3, art, x, y);
					if (s == 1) {
						Renderer.drawFrame(3, maxSecondLevels[s] - 1 + 43, x, y);
					}
					Renderer.drawFrame(23, anim, x, y);
				}
			} else if (thirdLevels[slot - 13] < maxThirdLevels[slot - 13] || GameMain.freeVersion && thirdLevels[slot - 13] == 0) {
				int border = blink == 0 ? 3 : 50;
				Renderer.drawFrame(3, border, x, y);
				int art = (slot - 13) * 2 + 33 + 1;
				Renderer.drawFrame(3, art, x, y);
				Renderer.drawFrame(23, anim, x, y);
			}
			return;
		}
		if (slot < 7) {
			if (firstLevels[slot] > 0) {
				Renderer.drawFrame(slot + 4, firstLevels[slot], x, y);
			} else {
				Renderer.drawFrame(4, firstLevels[slot], x, y);
			}
			if (maxFirstLevels[slot] > firstLevels[slot]) {
				Renderer.drawFrame(23, anim, x, y);
			}
		} else if (slot < 13) {
			int s = slot - 7;
			if (secondLevels[s] > 0) {
				Renderer.drawFrame(s + 11, secondLevels[s], x, y);
			} else {
				Renderer.drawFrame(11, secondLevels[s], x, y);
			}
			if (maxSecondLevels[s] > secondLevels[s]) {
				Renderer.drawFrame(23, anim, x, y);
			}
		} else {
			int s = slot - 13;
			if (thirdLevels[s] > 0) {
				Renderer.drawFrame(s + 17, thirdLevels[s], x, y);
			} else {
				Renderer.drawFrame(s + 17, thirdLevels[s], x, y);
			}
			if (maxThirdLevels[s] > thirdLevels[s]) {
				Renderer.drawFrame(23, anim, x, y);
			}
		}
	}

	/**
	 * Paints mode 1: the backdrop, the visible rows of slotOrder clipped to barRect, the scroll
	 * handle, the money total and the buy button. Rows start at the pixel where scrolling left
	 * them; e.g. rowHeight 60 and scrollOffset 130 give top row 2 drawn 10 px above listY, with
	 * one extra row to fill the gap.
	 */
	private void paintList() {

		if (GameMain.largeScreen) {
			Renderer.drawFrame(26, 0, 0, (height - 400) / 2);
		} else {
			Renderer.drawFrame(26, 0, 0, (height - FeatureFlags.get(0x41)) / 2);
		}
		Renderer.drawFrame(25, 5, rects[2][0], rects[2][1]);
		BitmapFont[] fonts = GameMain.stages;
		BitmapFont headerFont = fonts[FeatureFlags.get(16)];
		int normalIdx = FeatureFlags.get(0x3b);
		if (GameMain.largeScreen) normalIdx = 1;
		BitmapFont normalFont = fonts[normalIdx];
		int topIdx = scrollOffset / rowHeight;
		int frac = scrollOffset % rowHeight;
		int rowY = listY - frac;
		int drawCount = visibleRows;
		if (frac != 0) drawCount++;
		Renderer.setClip(barRect[0], barRect[1], barRect[2] - barRect[0], barRect[3] - barRect[1]);
		int boxX = listX;
		int cycle = tickCounter >> animStep;
		int anim = cycle % 11;
		int stage = GameMain.questGame.levelIndex;
		for (int i = 0; i < drawCount; i++) {
			int idx = topIdx + i;
			if (idx > 16) break;
			// The selected row gets background frame 2.
			int bg = idx == selectedIndex ? 2 : 1;
			Renderer.drawFrame(25, bg, boxX, rowY);
			int ti = slotOrder[idx];
			int rowTextY = rowY + itemIconDy;
			int blink = 0;
			if (stage >= 0 && stage < QuestData.questStats.length) {
				int req = QuestData.questStats[stage][12];
				int need = QuestData.questStats[stage][13];
				if (req >= 0 && req == ti && getLevel(req) < need) {
					blink = (pulseCounter >> 2) & 1;
				}
			}
			if (ti < 7) {
				if (firstLevels[ti] != 0 || maxFirstLevels[ti] != 0) {
					// Frame 29 marks the row: 0 or 1 for the first group, 2 or 3 for the second
					// (blink + 2), 4 for the third.
					Renderer.drawFrame(29, blink, boxX, rowTextY);
					// An upgradeable row shows the frame of its unlocked maximum with the animated
					// overlay; otherwise it shows the bought level.
					if (maxFirstLevels[ti] > firstLevels[ti]) {
						Renderer.drawFrame(ti + 4, maxFirstLevels[ti], boxX, rowTextY);
						Renderer.drawFrame(23, anim, boxX, rowTextY);
					} else {
						Renderer.drawFrame(ti + 4, firstLevels[ti], boxX, rowTextY);
					}
					if (firstLevels[ti] > 0) {
						String lvl = Integer.toString(firstLevels[ti]);
						headerFont.draw(lvl, labelDx + boxX, labelDy + rowY, 3);
					}
				} else {
					Renderer.drawFrame(4, firstLevels[ti], boxX, rowTextY);
				}
			} else if (ti < 13) {
				int s = ti - 7;
				if (maxSecondLevels[s] != 0 || secondLevels[s] != 0) {
					blink += 2;
					Renderer.drawFrame(29, blink, boxX, rowTextY);
					if (maxSecondLevels[s] > secondLevels[s]) {
						Renderer.drawFrame(s + 11, maxSecondLevels[s], boxX, rowTextY);
						Renderer.drawFrame(23, anim, boxX, rowTextY);
					} else {
						Renderer.drawFrame(s + 11, secondLevels[s], boxX, rowTextY);
					}
					if (secondLevels[s] > 0) {
						String lvl = Integer.toString(secondLevels[s]);
						headerFont.draw(lvl, labelDx + boxX, labelDy + rowY, 3);
					}
				} else {
					Renderer.drawFrame(11, secondLevels[s], boxX, rowTextY);
				}
			} else {
				int s = ti - 13;
				if (thirdLevels[s] > 0) {
					Renderer.drawFrame(29, 4, boxX, rowTextY);
					Renderer.drawFrame(s + 17, thirdLevels[s], boxX, rowTextY);
					String lvl = Integer.toString(thirdLevels[s]);
					headerFont.draw(lvl, labelDx + boxX, labelDy + rowY, 3);
				} else {
					Renderer.drawFrame(s + 17, thirdLevels[s], boxX, rowTextY);
				}
				if (maxThirdLevels[s] > thirdLevels[s]) {
					Renderer.drawFrame(s + 17, 1, boxX, rowTextY);
					Renderer.drawFrame(23, anim, boxX, rowTextY);
				}
			}
			// Each slot has its own text key, "T" + (slot * 5 + 20); e.g. slot 3 uses "T35".
			String label = Localization.get("T" + (ti * 5 + 20));
			int lines = Renderer.countTextLines(label, normalIdx, iconX, 0, 0, iconGap, 0);
			int lineH = normalFont.getHeight();
			int totalH = lines * lineH;
			// Centres the wrapped label in the row; e.g. rowHeight 60 with 2 lines of 18 px starts
			// 12 px below the row top.
			int labelY = ((rowHeight - totalH) >> 1) + rowY;
			Renderer.drawText(label, normalIdx, iconX, labelY, 0, iconGap, 0);
			rowY += rowHeight;
		}
		Renderer.resetClip();
		if (maxScroll > 0) {
			// Maps scroll to handle travel; e.g. offset 360 of 720 with a 200 px track puts the
			// handle 100 px down.
			int handleY = barRect[1] + scrollOffset * scrollTrackRange / maxScroll;
			Renderer.drawFrame(25, 4, scrollBarX, handleY);
		}
		Renderer.drawFrame(20, 0, rects[3][0], rects[3][1]);
		int align = FeatureFlags.get(0x5b) == 1 ? 3 : 2;
		fonts[FeatureFlags.get(17)].draw(Integer.toString(displayedMoney), totalLabelX, totalLabelY, align);
		int btnState = pressedIndex == 1 ? 1 : 0;
		Renderer.drawFrame(27, btnState, rects[1][0], rects[1][1]);
	}

	@Override
	public void onHide() {
		if (mode == 0) {
			paintUpgrades();
		} else {
			paintList();
		}
		paintProgressBar();
		if (!dialogOpen) {
			int hover = pressedIndex == 0 ? 1 : 0;
			Renderer.drawFrame(2, hover, rects[0][0], rects[0][1]);
		}
	}

	/**
	 * Draws three cropped fill layers and a badge from totalLevels. Layer 1 covers totals 1 to 15,
	 * layer 2 starts above 16 and layer 3 above 32 over 30 steps. E.g. total 8 with segW 140 crops
	 * layer 1 to 7 * 140 / 14 = 70 px.
	 */
	private void paintProgressBar() {
		int ox;
		int oy;
		if (mode == 0) {
			ox = width - FeatureFlags.get(20);
			oy = 0;
		} else {
			ox = rects[4][0];
			oy = rects[4][1];
		}
		Renderer.drawFrame(21, 0, ox, oy);
		int segW = FeatureFlags.get(21);
		if (FeatureFlags.deviceId == 5 && mode == 1) segW = 40;
		if (totalLevels > 0) {
			int visible = totalLevels - 1;
			if (visible > 14) {
				Renderer.drawFrameCropped(21, 1, ox, oy, segW, -1, -1);
			} else {
				Renderer.drawFrameCropped(21, 1, ox, oy, visible * segW / 14, -1, -1);
			}
		}
		if (totalLevels > 16) {
			int visible = totalLevels - 17;
			if (visible > 14) {
				Renderer.drawFrameCropped(21, 2, ox, oy, segW, -1, -1);
			} else {
				Renderer.drawFrameCropped(21, 2, ox, oy, visible * segW / 14, -1, -1);
			}
		}
		if (totalLevels > 32) {
			int visible = totalLevels - 33;
			if (visible > 30) {
				Renderer.drawFrameCropped(21, 3, ox, oy, segW, -1, -1);
			} else {
				Renderer.drawFrameCropped(21, 3, ox, oy, segW * visible / 30, -1, -1);
			}
		}
		// The badge is chosen by range: 0, below 16, below 32, below 64, and 64 or more, which 16
		// slots at level 4 reach.
		if (totalLevels == 0) {
			Renderer.drawFrame(21, 4, ox, oy);
		} else if (totalLevels < 16) {
			Renderer.drawFrame(21, 5, ox, oy);
		} else if (totalLevels < 32) {
			Renderer.drawFrame(21, 6, ox, oy);
		} else if (totalLevels < 64) {
			Renderer.drawFrame(21, 7, ox, oy);
		} else {
			Renderer.drawFrame(21, 8, ox, oy);
		}
	}

	@Override
	public void onReset() {
		tickCounter++;
		// With animStep 1, bit 0 of tickCounter >> 1 is set on two ticks out of every four, so
		// pulseCounter rises at half the tick rate.
		pulseCounter += (tickCounter >> animStep) & 1;
		if (mode == 0) {
			long elapsed = GameMain.lastTimeMs;
			for (int i = 0; i < 16; i++) {
				if (slotAnimOffset[i] < 0) {
					// Velocity is in pixels per second and grows by 4 * height each second;
					// GameMain.lastTimeMs is scaled by 1 / 1000 as milliseconds. Reaching 0 stops
					// the card at rest.
					slotAnimOffset[i] = (int)(slotAnimOffset[i] + (slotAnimSpeed[i] * elapsed / 1000L));
					slotAnimSpeed[i] = (int)(slotAnimSpeed[i] + (height * 4 * elapsed / 1000L));
					if (slotAnimOffset[i] >= 0) {
						slotAnimOffset[i] = 0;
						slotAnimSpeed[i] = 1;
					}
				}
			}
		} else {
			if (dragging) {
				// touchY is the last applied y and lastTouchY the newest, so moving the finger up
				// gives a positive delta and scrolls the list forward.
				int delta = touchY - lastTouchY;
				if (delta != 0) lastScrollDelta = delta;
				// Past 10 px the press becomes a scroll, so justTapped is cleared and the release
				// will not open a dialog.
				if (!scrolling && MathUtil.abs(delta) > 10) {
					scrolling = true;
					justTapped = false;
					touchY = lastTouchY;
				}
				if (scrolling) {
					scrollOffset += delta;
					if (scrollOffset < 0) scrollOffset = 0;
					else if (scrollOffset >= maxScroll) scrollOffset = maxScroll;
					touchY = lastTouchY;
				}
			} else {
				// Once the finger is up, the list snaps to a row boundary; when it is aligned, the
				// selection is clamped into the visible window of rows topIdx to topIdx + 3, or +
				// 7 on large screens.
				int remainder = scrollOffset % rowHeight;
				if (remainder == 0) {
					pendingScroll = 0;
					int topIdx = scrollOffset / rowHeight;
					int shown = 3;
					if (GameMain.largeScreen) shown = 7;
					if (selectedIndex < topIdx) {
						selectedIndex = topIdx;
					} else if (selectedIndex > topIdx + shown) {
						selectedIndex = topIdx + shown;
					}
				} else {
					// The speed starts from the last drag step and doubles each tick until the
					// next step would cross a boundary. E.g. rowHeight 60, offset 130 and delta 4
					// go 134, 142, 158, then snap to 180.
					if (pendingScroll == 0) pendingScroll = lastScrollDelta;
					if (pendingScroll != 0) {
						if (pendingScroll + remainder <= 0) {
							scrollOffset -= remainder;
							pendingScroll = 0;
						} else if (pendingScroll + remainder >= rowHeight) {
							scrollOffset += rowHeight - remainder;
							pendingScroll = 0;
						} else {
							scrollOffset += pendingScroll;
						}
						if (scrollOffset < 0) scrollOffset = 0;
						else if (scrollOffset >= maxScroll) scrollOffset = maxScroll;
						if (pendingScroll != 0) pendingScroll *= 2;
					}
				}
			}
		}
		if (moneyDrain > 0) {
			// Counts down in steps of 50 while more than 50 remain, then 10; e.g. 120 goes to 70,
			// 20, 10, 0.
			int step = moneyDrain > 50 ? 50 : 10;
			if (moneyDrain < step) step = moneyDrain;
			displayedMoney -= step;
			moneyDrain -= step;
			if (moneyDrain <= 0) moneyDrain = 0;
		}
	}
	
	/**
	 * Returns a new {width, height}: the slot button's box in mode 0, or the shared list item size
	 * in mode 1.
	 */
	public int[] getSlotSize(int slot) {
		int[] wh = new int[2];
		if (mode == 0) {
			wh[0] = rects[slot + 1][2] - rects[slot + 1][0];
			wh[1] = rects[slot + 1][3] - rects[slot + 1][1];
		} else {
			wh[0] = itemWidth;
			wh[1] = itemHeight;
		}
		return wh;
	}

	/**
	 * Maps a slot 0 to 15 onto its group array; 16 or more would index past thirdLevels.
	 */
	public int getLevel(int slot) {
		if (slot < 7) return firstLevels[slot];
		if (slot < 13) return secondLevels[slot - 7];
		return thirdLevels[slot - 13];
	}

	/**
	 * Only raises a level, never lowers it, and leaves totalLevels and maxima untouched.
	 */
	public void raiseLevel(int slot, int value) {
		if (slot < 7) {
			if (firstLevels[slot] < value) firstLevels[slot] = value;
		} else if (slot < 13) {
			if (secondLevels[slot - 7] < value) secondLevels[slot - 7] = value;
		} else {
			int i = slot - 13;
			if (thirdLevels[i] < value) thirdLevels[i] = value;
		}
	}

	/**
	 * Scans every row of all three tables; the break only ends the current row, so one id can
	 * raise several rows. E.g. id 9 raises first-group rows 4 and 6 to at least 1. Maxima are only
	 * ever raised here.
	 */
	public void applyUnlock(int id) {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 4; j++) {
				if (firstUnlockIds[i][j] == id) {
					if (maxFirstLevels[i] < j + 1) maxFirstLevels[i] = j + 1;
					break;
				}
			}
		}
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 4; j++) {
				if (secondUnlockIds[i][j] == id) {
					if (maxSecondLevels[i] < j + 1) maxSecondLevels[i] = j + 1;
					break;
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				if (thirdUnlockIds[i][j] == id) {
					if (maxThirdLevels[i] < j + 1) maxThirdLevels[i] = j + 1;
					break;
				}
			}
		}
	}

	/**
	 * Returns a fresh snapshot of all 16 levels in slot order for achievement checks.
	 */
	private int[] getLevels() {
		int[] levels = new int[16];
		for (int i = 0; i < 16; i++) {
			levels[i] = getLevel(i);
		}
		return levels;
	}

	/**
	 * Returns the cost-table entry for a slot at the given level, not a level.
	 */
	public static int getMaxLevel(int slot, int level) {
		if (slot < 7) return firstUpgradeCosts[slot][level];
		if (slot < 13) return secondUpgradeCosts[slot - 7][level];
		return thirdUpgradeCosts[slot - 13][level];
	}

	/**
	 * Buys one zero-based slot through its group, then refreshes the view. In mode 0 the card
	 * restarts its drop from its bottom coordinate above rest, and hit boxes are rebuilt; if the
	 * selected button has gone inactive, the selection moves to the same slot's card at index +
	 * 16. Mode 1 reorders the list instead. Sound and save follow in both modes.
	 */
	private void purchase(int slot, boolean viaSms) {
		if (slot < 7) {
			buyFirst(slot, viaSms);
		} else if (slot < 13) {
			buySecond(slot - 7, viaSms);
		} else {
			buyThird(slot - 13, viaSms);
		}
		if (mode == 0) {
			slotAnimOffset[slot] = -slotBounds[slot][3];
			slotAnimSpeed[slot] = 1;
			int last = selectedIndex;
			buildHitBoxes();
			if (last < 16 && hitBoxes[last] == null) {
				selectedIndex = last + 16;
			} else {
				selectedIndex = last;
			}
		} else {
			refreshSlotOrder();
		}
		GameMain.playSound(1);
		GameMain.saveCurrentGame();
	}

	/**
	 * Builds the localized message, signing it and adding the suffix when set, and calls
	 * GameMain.finishIntro after a successful send.
	 */
	private boolean sendVipSms() {
		String msg = Localization.get("VIP_SMS_MSG");
		if (GameMain.signSms) {
			msg = GameMain.signString(msg);
		}
		if (GameMain.suffix != null) {
			msg = msg + GameMain.suffix;
		}
		boolean ok = SMSHandler.sendSms(Localization.get("VIP_SMS_NUM"), msg);
		if (ok) {
			GameMain.finishIntro();
		}
		return ok;
	}

	/**
	 * Acts only below level 4. An SMS purchase adds one level in the free version and otherwise
	 * fills to 4, adding the difference to totalLevels (level 1 gives +3). A failed send replaces
	 * the current state with a failure dialog of kind 6. A money purchase charges the cost at the
	 * current level; affordability was already checked by chooseUpgrade.
	 */
	private void buyFirst(int slot, boolean viaSms) {
		boolean purchased = false;
		if (firstLevels[slot] < 4) {
			if (viaSms) {
				boolean ok = sendVipSms();
				if (ok) {
					purchased = true;
					if (GameMain.freeVersion) {
						firstLevels[slot]++;
						totalLevels++;
					} else {
						int diff = 4 - firstLevels[slot];
						firstLevels[slot] = 4;
						totalLevels += diff;
					}
				} else {
					MainCanvas.popState();
					MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T286"), Localization.get("sms_fail"), new int[] {19}, 6));
				}
			} else {
				int price = firstUpgradeCosts[slot][firstLevels[slot]];
				money -= price;
				// money drops at once, while moneyDrain makes the shown counter count down to it
				// over the following ticks.
				moneyDrain += price;
				firstLevels[slot]++;
				totalLevels++;
				purchased = true;
			}
			if (purchased) {
				GameMain.stageFlags[10] = 1;
			}
			// Progress is recorded whenever the slot was below 4, whether or not a purchase
			// happened.
			AchievementScreen.recordProgress(15, firstLevels);
			AchievementScreen.recordProgress(24, getLevels());
		}
	}

	/**
	 * Same flow as buyFirst for a second-group row, with its own achievement id.
	 */
	private void buySecond(int slot, boolean viaSms) {
		boolean purchased = false;
		if (secondLevels[slot] < 4) {
			if (viaSms) {
				boolean ok = sendVipSms();
				if (ok) {
					purchased = true;
					if (GameMain.freeVersion) {
						secondLevels[slot]++;
						totalLevels++;
					} else {
						int diff = 4 - secondLevels[slot];
						secondLevels[slot] = 4;
						totalLevels += diff;
					}
				} else {
					MainCanvas.popState();
					MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T286"), Localization.get("sms_fail"), new int[] {19}, 6));
				}
			} else {
				int price = secondUpgradeCosts[slot][secondLevels[slot]];
				money -= price;
				moneyDrain += price;
				secondLevels[slot]++;
				totalLevels++;
				purchased = true;
			}
			if (purchased) {
				GameMain.stageFlags[10] = 1;
			}
			AchievementScreen.recordProgress(14, secondLevels);
			AchievementScreen.recordProgress(24, getLevels());
		}
	}

	/**
	 * Same flow as buyFirst for a third-group row, with its own achievement id.
	 */
	private void buyThird(int slot, boolean viaSms) {
		boolean purchased = false;
		if (thirdLevels[slot] < 4) {
			if (viaSms) {
				boolean ok = sendVipSms();
				if (ok) {
					purchased = true;
					if (GameMain.freeVersion) {
						thirdLevels[slot]++;
						totalLevels++;
					} else {
						int diff = 4 - thirdLevels[slot];
						thirdLevels[slot] = 4;
						totalLevels += diff;
					}
				} else {
					MainCanvas.popState();
					MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T286"), Localization.get("sms_fail"), new int[] {19}, 6));
				}
			} else {
				int price = thirdUpgradeCosts[slot][thirdLevels[slot]];
				money -= price;
				moneyDrain += price;
				thirdLevels[slot]++;
				totalLevels++;
				purchased = true;
			}
			if (purchased) {
				GameMain.stageFlags[10] = 1;
			}
			AchievementScreen.recordProgress(12, thirdLevels);
			AchievementScreen.recordProgress(24, getLevels());
		}
	}

	/**
	 * Takes a 1-based index: 1–7 first group, 8–13 second, 14–16 third. In mode 0 a value above
	 * rects.length is a card, shifted back and handled as help. State 0 opens info for a bought
	 * slot, 1 the purchase, 2 the too-expensive dialog, and -1 opens nothing. E.g. with 17 rects,
	 * card 3 arrives as 21 and becomes slot 3.
	 */
	private void chooseUpgrade(int index) {
		boolean helpMode = false;
		int state = -1;
		pendingIndex = -1;
		if (mode == 0 && index > rects.length) {
			index -= rects.length;
			helpMode = true;
		}
		if (index < 8) {
			int slot = index - 1;
			if (helpMode && firstLevels[slot] > 0) state = 0;
			else if (maxFirstLevels[slot] <= firstLevels[slot] && (!GameMain.freeVersion || firstLevels[slot] >= 4)) {
				if (firstLevels[slot] > 0) state = 0;
			} else if (money >= firstUpgradeCosts[slot][firstLevels[slot]]) state = 1;
			else state = 2;
		} else if (index < 14) {
			int slot = index - 8;
			if (helpMode && secondLevels[slot] > 0) state = 0;
			else if (maxSecondLevels[slot] <= secondLevels[slot] && (!GameMain.freeVersion || secondLevels[slot] >= 4)) {
				if (secondLevels[slot] > 0) state = 0;
			} else if (money >= secondUpgradeCosts[slot][secondLevels[slot]]) state = 1;
			else state = 2;
		} else {
			int slot = index - 14;
			if (helpMode && thirdLevels[slot] > 0) state = 0;
			else if (maxThirdLevels[slot] <= thirdLevels[slot] && (!GameMain.freeVersion || thirdLevels[slot] >= 4)) {
				if (thirdLevels[slot] > 0) state = 0;
			} else if (money >= thirdUpgradeCosts[slot][thirdLevels[slot]]) state = 1;
			else state = 2;
		}
		if (state >= 0) {
			GameMain.resetInput();
			GameMain.playSound(0);
			pendingIndex = index - 1;
			showDialog(state);
		}
	}

	@Override
	public void setAnchorIndex(int anchorIdx) {
		int action = Gamelet.instance.getAction(anchorIdx);
		if (action == 6) {
			GameMain.resetInput();
			MainCanvas.setState(GameMain.questGame);
		} else if (action == 4 || (action == 8 && mode != 0)) {
			if (selectedIndex < 16) {
				if (mode == 0) {
					pressedIndex = selectedIndex + 1;
				} else {
					pressedIndex = slotOrder[selectedIndex] + 1;
				}
			} else {
				pressedIndex = selectedIndex - 16 + 1 + rects.length;
			}
			if (pressedIndex > 0) {
				chooseUpgrade(pressedIndex);
			}
		} else {
			if (mode == 0) {
				if (action == 1 || action == 0 || action == 2 || action == 3) {
					// Moves to the nearest non-null hit box in the pressed direction.
					selectedIndex = MathUtil.findNearest(selectedIndex, action, hitBoxes, new int[]{1, 1, 1, 1});
				}
			} else if (action == 2 && selectedIndex > 0 && pendingScroll == 0) {
				selectedIndex--;
				int topIdx = scrollOffset / rowHeight;
				if (selectedIndex < topIdx) {
					// Moving above the top row nudges the scroll by rowHeight / 16 and sets a
					// negative delta, so onReset snapping finishes the move. E.g. 120 becomes 117,
					// then 113, 105, 89 and 60.
					lastScrollDelta = -4;
					scrollOffset -= rowHeight >> 4;
					if (scrollOffset < 0) scrollOffset = 0;
				}
			} else if (action == 3 && selectedIndex < 15 && pendingScroll == 0) {
				selectedIndex++;
				int topIdx = scrollOffset / rowHeight;
				if (selectedIndex >= topIdx + visibleRows) {
					lastScrollDelta = 4;
					scrollOffset += rowHeight >> 4;
					if (scrollOffset >= maxScroll) scrollOffset = maxScroll;
				}
			}
		}
	}

	/**
	 * Inclusive test against the list rectangle.
	 */
	private boolean containsPoint(int x, int y) {
		return x >= barRect[0] && y >= barRect[1] && x <= barRect[2] && y <= barRect[3];
	}

	@Override
	public void updateFocus(int x, int y) {
		if (mode == 0) {
			pressedIndex = Renderer.hitTest(rects, x, y);
			if (pressedIndex == 0) {
				GameMain.resetInput();
				GameMain.playSound(0);
			}
			if (pressedIndex < 0) {
				pressedIndex = Renderer.hitTest(slotBounds, x, y);
				if (pressedIndex >= 0) pressedIndex += rects.length + 1;
			}
			if (pressedIndex > 0) {
				chooseUpgrade(pressedIndex);
			}
		} else {
			pressedIndex = Renderer.hitTest(rects, x, y);
			if (pressedIndex == 0) {
				GameMain.resetInput();
				GameMain.playSound(0);
			}
			// A new press stops any snapping in progress.
			pendingScroll = 0;
			if (pressedIndex == 2) {
				dragging = containsPoint(x, y);
				if (dragging) {
					justTapped = true;
					selectedIndex = (scrollOffset + y - barRect[1]) / rowHeight;
				}
				lastTouchY = y;
				touchY = y;
				GameMain.resetInput();
				if (!dragging) {
					GameMain.playSound(0);
				}
			}
		}
	}

	@Override
	public void onPointerDrag(int sx, int sy) {
		if (dragging) {
			dragging = containsPoint(sx, sy);
			if (!dragging) {
				scrolling = false;
			}
			lastTouchY = sy;
		}
	}

	@Override
	public void onPointerRelease(int x, int y) {
		releasedIndex = Renderer.hitTest(rects, x, y);
		if (releasedIndex != pressedIndex) {
			releasedIndex = -1;
		}
		if (releasedIndex == 0) {
			MainCanvas.setState(GameMain.questGame);
		}
		if (mode == 1) {
			if (dragging) {
				lastTouchY = y;
				dragging = false;
				scrolling = false;
			}
			if (releasedIndex == 1 || justTapped) {
				chooseUpgrade(slotOrder[selectedIndex] + 1);
			}
		}
		pressedIndex = -1;
		justTapped = false;
	}

	/**
	 * Opens the dialog for a state: 0 to 2 open a LevelMenuItem of that kind, 3 a notice that
	 * leads back to 2, and 4 the purchase prompt. With market billing, state 4 hands the purchase
	 * over and closes at once. Otherwise, in the free version, the first "4" in the prompt text
	 * becomes the next level; e.g. level 2 shows 3.
	 */
	private void showDialog(int result) {
		dialogOpen = true;
		previousChoice = savedChoice;
		if (result == 0) {
			MainCanvas.setState(new LevelMenuItem(this, 0, FeatureFlags.get(0x16), FeatureFlags.get(0x17), pendingIndex, 1, 0));
		} else if (result == 1) {
			MainCanvas.setState(new LevelMenuItem(this, 1, FeatureFlags.get(0x16), FeatureFlags.get(0x17), pendingIndex, 1, 1));
		} else if (result == 2) {
			MainCanvas.setState(new LevelMenuItem(this, 2, FeatureFlags.get(0x16), FeatureFlags.get(0x17), pendingIndex, 1, 2));
		} else if (result == 3) {
			MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T16"), Localization.get("T17"), new int[] {104}, 3));
		} else if (result == 4) {
			if (GameMain.marketBilling != null) {
				GameMain.purchaseItem(pendingIndex);
				pendingIndex = -1;
				dialogOpen = false;
			} else {
				String body = Localization.get("T287");
				if (GameMain.freeVersion) {
					int target = -1;
					if (pendingIndex < 7) {
						if (firstLevels[pendingIndex] < 4) target = firstLevels[pendingIndex] + 1;
					} else if (pendingIndex < 13) {
						if (secondLevels[pendingIndex - 7] < 4) target = secondLevels[pendingIndex - 7] + 1;
					} else if (thirdLevels[pendingIndex - 13] < 4) target = thirdLevels[pendingIndex - 13] + 1;
					if (target != -1) {
						String lvlStr = Integer.toString(4);
						int pos = body.indexOf(lvlStr);
						if (pos != -1) {
							body = body.substring(0, pos) + target + body.substring(pos + lvlStr.length());
						}
					}
				}
				MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T286"), body, new int[] {18, 105}, 4));
			}
		}
		savedChoice = result;
	}

	@Override
	public void onChildEvent(Widget dialog, int button) {
		dialogOpen = false;
		int purpose = dialog.kind;
		MainCanvas.popState();
		if (purpose == 0) {
			if (button == 2) {
				showDialog(4);
			}
		} else if (purpose == 1) {
			if (button == 1) {
				purchase(pendingIndex, false);
			} else if (button == 2) {
				showDialog(4);
			}
		} else if (purpose == 2) {
			if (button == 1) {
				showDialog(3);
			} else if (button == 2) {
				showDialog(4);
			}
		} else if (purpose == 3) {
			showDialog(2);
		} else if (purpose == 4) {
			if (button == 1) {
				if (previousChoice >= 0) {
					showDialog(previousChoice);
				}
			} else if (button == 0) {
				purchase(pendingIndex, true);
				pendingIndex = -1;
			}
		} else if (dialog.kind == 5) {
			GameMain.stageFlags[pendingUpgradeType] = 1;
			if (pendingUpgradeType == 11) {
				showTip(14);
			} else {
				pendingUpgradeType = -1;
			}
		} else if (dialog.kind == 6) {
			// The message failure dialog needs nothing more once closed.
		}
	}

	/**
	 * Shows tip 11 or 14 only while its stage flag is unset and GameMain.soundReleased is false.
	 * The arrow points at the centre of rects[8], the button for slot 7, in mode 0, or at the
	 * first list item in mode 1.
	 */
	private void showTip(int type) {
		int x;
		int y;
		int arrow;

		if (GameMain.soundReleased) return;

		pendingUpgradeType = type;
		if (type == 11 && GameMain.stageFlags[11] == 0) {
			if (mode == 0) {
				x = rects[8][0] + ((rects[8][2] - rects[8][0]) / 2);
				y = rects[8][1] + ((rects[8][3] - rects[8][1]) / 2);
			} else {
				x = listX + (itemWidth / 2);
				y = listY + (itemHeight / 2);
			}
		}
		else if (type == 14 && GameMain.stageFlags[14] == 0) {
			if (mode == 0) {
				x = rects[8][0] + ((rects[8][2] - rects[8][0]) / 2);
				y = rects[8][1] + ((rects[8][3] - rects[8][1]) / 2);
			} else {
				x = listX + (itemWidth / 2);
				y = listY + (itemHeight / 2);
			}
		} else {
			return;
		}
		arrow = (mode == 0) ? 25 : 28;
		MainCanvas.setState(new ListDialog(this, x, y,
			FeatureFlags.get(0x5f),  
			FeatureFlags.get(0x60),  
			GameMain.textIds[pendingUpgradeType],    
			arrow, 5));
	}

	@Override
	public void onPrepare() {
		pendingUpgradeType = -1;
	}
}
