/*
 * Runs a find-the-items screen over a per-level background. Tapping an unsolved bubble rect marks
 * it solved and queues a task that flies it into the panel at boxes[3]; when the animation ends it
 * becomes completed, which can unlock one of five bubble groups. update advances a seconds clock,
 * the hint countdown and the task pool, and opens the results panel once every bubble is
 * completed. onInit allocates the task pool and onLoad builds the layout, so both must run before
 * draw or update. serialize and the byte[] constructor save and restore progress.
 */
package unnamed;

public class PuzzleBoard extends BaseScreen {
	public int status;
	/**
	 * Pool of 20 reusable task arrays; the first taskCount are active. doneTasks is scratch space
	 * for compaction.
	 */
	private int[][] tasks;
	private int[] currentTask;
	private int[][] doneTasks;
	private int taskCount;
	private long elapsedMs;
	/**
	 * Time of the current frame from GameCore.lastTimeMs; it drives the clock, the hint countdown
	 * and flight speed.
	 */
	private long frameDelta;
	private int frame;
	private int[][] bubbleRects;
	private int[][] iconRects;
	private int[][] iconOffsets;
	private int[] textSize;
	private boolean[] unlocked = new boolean[5];
	public int level;
	/**
	 * Hint countdown in milliseconds; while positive, the bubble at selected shows a pointer.
	 */
	private int flashTime;
	private final int flashDuration = 5000;
	/**
	 * frame >> shift makes looping animations advance every second frame.
	 */
	private int shift = 1;
	private boolean finished;
	public int seconds;
	/**
	 * solved means tapped; completed means its flight animation has arrived. Both have one entry
	 * per bubble rect.
	 */
	private boolean[] solved;
	private int selected;
	private boolean firstVisit;
	/**
	 * Counts every tap in the bubble area, hits and misses. percent is bubbles * 100 / total, so
	 * 21 bubbles over 30 taps gives 70.
	 */
	private int total;
	/**
	 * Per level, the sizes of five consecutive bubble groups in index order; level 0's groups
	 * cover 21 bubbles.
	 */
	private int[][] stageCounts = { { 5, 4, 4, 4, 4 }, { 4, 6, 5, 5, 5 },
			{ 4, 4, 4, 4, 4 }, { 3, 4, 4, 4, 5 }, { 4, 4, 5, 5, 4 } };
	private boolean[] completed;
	private final int typeOne = 1;
	private final int typeTwo = 2;
	private final int typeThree = 3;
	private final int typeEight = 8;
	private final int typeThirteen = 13;
	private final int typeFourteen = 14;
	private final int typeSixteen = 16;
	private final int typeSeventeen = 17;
	public String timeText;
	public javax.microedition.lcdui.ab background;
	public int levelTime;
	public int percent;
	private int[] levelTimes = { 1000, 1000, 1000, 1000, 1000 };

	@Override
	public void onLoad() {
		Renderer.release();
		if (background == null) {
			background = loadImage("/img" + (ScreenConfig.screenClass >= 12 ? "Big" : "") + "/bl"
					+ Integer.toString(level + 1) + ".png");
		}
		Renderer.loadSection("/g.l", 6);
		// The layout is built only once, while boxes is null, so later reloads keep it.
		if (boxes == null) {
			boxes = Renderer.getBoxes(0, GameCore.smallLayout);
			// On short screens of class 12, buttons 1 to 3 move up by 600 - height - 15; a
			// 560-pixel screen moves them 25.
			if (ScreenConfig.screenClass == 12 && ScreenStack.screenHeight < 590) {
				int offset = 600 - ScreenStack.screenHeight - 15;
				boxes[1][1] -= offset;
				boxes[1][3] -= offset;
				boxes[2][1] -= offset;
				boxes[2][3] -= offset;
				boxes[3][1] -= offset;
				boxes[3][3] -= offset;
			}
			bubbleRects = Renderer.getBoxes(level + 3, GameCore.smallLayout);
			if (ScreenConfig.screenClass == 12 && ScreenStack.screenHeight < 600) {
				for (int idx = 0; idx < bubbleRects.length; ++idx) {
					// Bubbles that reach below the panel's top are raised to end 10 pixels above
					// it.
					if (bubbleRects[idx][3] > boxes[3][1]) {
						int overlap = bubbleRects[idx][3] - boxes[3][1] + 10;
						bubbleRects[idx][1] -= overlap;
						bubbleRects[idx][3] -= overlap;
					}
				}
			}
			// Bubbles past the right edge are shifted left so they end 5 pixels inside the screen.
			for (int idx = 0; idx < bubbleRects.length; ++idx) {
				if (bubbleRects[idx][2] > width) {
					int overlap = bubbleRects[idx][2] - (width - 5);
					bubbleRects[idx][0] -= overlap;
					bubbleRects[idx][2] -= overlap;
				}
			}

			iconRects = Renderer.getBoxes(typeThirteen, 0);
			iconOffsets = Renderer.getBoxes(level + 8, 0);
			int[][] textBoxes = Renderer.getBoxes(typeFourteen, 0);
			this.textSize = new int[2];
			this.textSize[0] = textBoxes[0][2];
			this.textSize[1] = textBoxes[0][3];
		}
		selected = -1;
		// The arrays are created here only when the byte[] constructor has not already restored
		// them.
		if (solved == null) {
			this.solved = new boolean[this.bubbleRects.length];
			this.completed = new boolean[this.bubbleRects.length];
		}
		updateUnlocks();
		Renderer.setLayer(16);
		status = -1;
		// Level 4 shows a hint and an info box on its first visit only.
		if (level == 4 && firstVisit) {
			selected = findFirstUnsolved();
			if (selected >= 0) {
				flashTime = 5000;
			}
			firstVisit = false;
			openScreen(1);
		}
		GameCore.playMusic(5);
	}

	private javax.microedition.lcdui.ab loadImage(String path) {
		javax.microedition.lcdui.ab image = null;
		try {
			// Scales the image to screen size; any failure deactivates Gamelet and returns null.
			image = javax.microedition.lcdui.ab.a(
					MathUtil.scaleImage(javax.microedition.lcdui.ab.a(path), width, height),
					width, height, false);
		} catch (Throwable e) {
			Gamelet.instance.setActive(false);
		}
		return image;
	}

	@Override
	public void onInit() {
		// Every slot starts null; addTask allocates an array the first time it uses a slot.
		tasks = new int[20][];
		doneTasks = new int[20][];
		updateTimeText();
		initLayout();
	}

	@Override
	public void draw() {
		Renderer.drawImage(background, 0, 0, 0);

		int length = bubbleRects.length;
		for (int idx = 0; idx < length; idx++) {
			if (!solved[idx])
				Renderer.drawAnimationFit(level + 8, idx + 1, bubbleRects[idx][0],
						bubbleRects[idx][1]);
		}

		if (selected >= 0) {
			int textX = bubbleRects[selected][0]
					+ (bubbleRects[selected][2] - bubbleRects[selected][0] - textSize[0])
					/ 2;
			Renderer.drawAnimation(typeFourteen, (frame >> shift & 3) + 1, textX,
					bubbleRects[selected][1] - textSize[1]);
		}
		Renderer.drawAnimation(typeThirteen, level + 1, boxes[3][0], boxes[3][1]);
		for (int idx = 0; idx < length; idx++) {
			if (completed[idx]) {
				Renderer.drawAnimation(level + 8, idx + 1, boxes[3][0], boxes[3][1]);
			}
		}
		for (int idx = 0; idx < 5; idx++) {
			if (unlocked[idx]) {
				Renderer.drawAnimation(typeSeventeen,
						(frame + idx >> shift) % 11,
						boxes[3][0] + iconRects[idx][0], boxes[3][1]
								+ iconRects[idx][1]);
			}
		}
		Renderer.drawAnimation(typeOne,
				pressedIndex == 0 ? 1 : 0, boxes[0][0], boxes[0][1]);
		Renderer.drawAnimation(typeTwo,
				pressedIndex == 1 ? 1 : 0, boxes[1][0], boxes[1][1]);
		Renderer.drawAnimation(typeTwo, 2, boxes[1][0], boxes[1][1]);
		int hover = pressedIndex == 2 ? 1 : 0;
		Renderer.drawAnimation(typeTwo, flashTime > 0 ? 0 : hover,
				boxes[2][0], boxes[2][1]);
		if (flashTime == 0) {
			Renderer.drawAnimation(typeTwo, 3, boxes[2][0], boxes[2][1]);
		}
		drawBubbles();
	}

	@Override
	public void update() {
		this.frameDelta = GameCore.lastTimeMs;
		this.elapsedMs += this.frameDelta;
		// At most one second is counted per frame; any remainder stays in elapsedMs. The clock
		// stops once finished.
		if (this.elapsedMs >= 1000L) {
			this.elapsedMs -= 1000L;
			if (!this.finished) {
				++this.seconds;
			}
		}

		if (flashTime > 0) {
			flashTime = (int) (flashTime - this.frameDelta);
			if (flashTime <= 0) {
				flashTime = 0;
				selected = -1;
			}
		}

		// Checked every frame until the first time every bubble is completed; finished then stops
		// both this check and the clock.
		if (!this.finished) {
			boolean allCompleted = true;

			for (int idx = 0, length = this.bubbleRects.length; idx < length; ++idx) {
				if (!this.completed[idx]) {
					allCompleted = false;
					break;
				}
			}

			if (allCompleted) {
				status = 0;
				this.finished = true;
				levelTime = levelTimes[level];
				percent = bubbleRects.length * 100 / total;
				updateTimeText();
				GameCore.playSound(3);
				openScreen(0);
			}
		}

		updateTasks();
		if (pendingKey != 0) {
			int action = Gamelet.game.mapKeyToAction(pendingKey);
			// Action 6 from a pending key leaves for the main menu; the key is consumed either
			// way.
			if (action == 6) {
				ScreenStack.setState((BaseScreen) GameCore.mainMenu);
			}

			pendingKey = 0;
		}

		++this.frame;
	}

	private void updateTimeText() {
		timeText = MathUtil.formatMinutes(this.seconds);
	}

	/**
	 * Clears progress, hints and tasks but keeps the level and the layout.
	 */
	private void reset() {
		this.finished = false;
		this.seconds = 0;

		for (int idx = 0, length = this.bubbleRects.length; idx < length; ++idx) {
			this.solved[idx] = false;
			this.completed[idx] = false;
		}

		for (int idx = 0; idx < 5; ++idx) {
			this.unlocked[idx] = false;
		}

		this.flashTime = 0;
		this.selected = -1;
		this.total = 0;
		this.clearTasks();
	}

	private int findFirstUnsolved() {
		for (int idx = 0, length = this.bubbleRects.length; idx < length; ++idx) {
			if (!this.solved[idx]) {
				return idx;
			}
		}

		return -1;
	}

	private boolean isStageUnlocked(int stage) {
		// Sums earlier group sizes to find where the group starts. Level 1, group 2 starts at 4 +
		// 6 = 10 and covers indices 10 to 14.
		int start = 0;
		for (int idx = 0; idx < stage; ++idx) {
			start += this.stageCounts[level][idx];
		}

		int count = this.stageCounts[level][stage];

		for (int idx = 0; idx < count; ++idx) {
			if (!this.completed[start + idx]) {
				return false;
			}
		}

		return true;
	}

	private void updateUnlocks() {
		for (int idx = 0; idx < 5; ++idx) {
			// Unlocks are sticky: once set, a group is never rechecked.
			if (!this.unlocked[idx]) {
				this.unlocked[idx] = this.isStageUnlocked(idx);
			}
		}
	}

	private void drawBubbles() {
		if (this.taskCount != 0) {
			int count = this.taskCount;

			for (int idx = 0; idx < count; ++idx) {
				int[] task = this.tasks[idx];
				switch (task[0]) {
				case 0:
					int slot = task[2];
					int halfW = this.bubbleRects[slot][2]
							- this.bubbleRects[slot][0] >> 1;
					int halfH = this.bubbleRects[slot][3]
							- this.bubbleRects[slot][1] >> 1;

					// Four trail copies (progress slots 11 to 14) lag behind the leading bubble
					// and are drawn only while short of the end point. Positions are interpolated
					// from start to end by progress over distance.
					for (int k = 1; k < 5; ++k) {
						if (task[9] != task[k + 10]) {
							int bx = MathUtil.interpolate(task[3],
									task[5], task[9],
									task[k + 10]);
							int by = MathUtil.interpolate(task[4],
									task[6], task[9],
									task[k + 10]);
							Renderer.drawAnimation(15,
									(frame >> shift) % 3,
									bx - halfW, by - halfH);
						}
					}

					int tx = MathUtil.interpolate(task[3],
							task[5], task[9],
							task[10]);
					int ty = MathUtil.interpolate(task[4],
							task[6], task[9],
							task[10]);
					Renderer.drawAnimationFit(level + 8,
							task[2] + 1, tx - halfW,
							ty - halfH);
					// When the leader arrives, a two-frame sparkle plays over it.
					if (task[10] == task[9]) {
						Renderer.drawAnimation(15,
								(frame >> shift & 1) + 3,
								tx - halfW, ty - halfH);
					}
				}
			}
		}

	}

	private void initTask() {
		int[] task = this.currentTask;
		task[1] = 1;
		switch (task[0]) {
		case 0:
			// Path length in pixels; every progress value runs from 0 to this distance.
			task[9] = MathUtil.sqrt(
					(task[5] - task[3]) * (task[5] - task[3]) + (task[6] - task[4])
							* (task[6] - task[4]));

			for (int k = 0; k < 5; ++k) {
				task[k + 10] = 0;
			}
		}
	}

	private void updateTask() {
		int[] task = this.currentTask;
		switch (task[0]) {
		case 0:
			// Pixels to move this frame: a 200-pixel path with duration 1000 moves 10 in a 50 ms
			// frame, and at least 1 whenever time passed.
			int step = (int) ((this.frameDelta * (long) task[9]) / task[7]);
			if (step == 0 && this.frameDelta > 0) {
				step = 1;
			}
			task[10] += step;
			// Each trail moves 12% slower than the one ahead; a step of 10 gives 9, 8, 7 and 6.
			task[11] += step - (step * 12) / 100;
			task[12] += step - (step * 24) / 100;
			task[13] += step - (step * 36) / 100;
			task[14] += step - (step * 48) / 100;
			boolean all = true;

			for (int k = 0; k < 5; ++k) {
				if (task[k + 10] >= task[9]) {
					task[k + 10] = task[9];
				} else {
					all = false;
				}
			}

			// Once all five reach the end, the slot is freed, the bubble counts as completed and
			// unlocks are rechecked.
			if (all) {
				task[0] = -1;
				this.completed[task[2]] = true;
				updateUnlocks();
			}
		}
	}

	private void updateTasks() {
		if (this.taskCount != 0) {
			int count = this.taskCount;
			boolean compact = false;

			for (int idx = 0; idx < count; ++idx) {
				this.currentTask = this.tasks[idx];
				// Phase 0 tasks are initialised and phase 1 tasks advanced; freed slots trigger
				// one compaction after the loop.
				if (this.currentTask[0] == -1) {
					compact = true;
				} else if (this.currentTask[1] == 0) {
					initTask();
				} else if (this.currentTask[1] == 1) {
					updateTask();
				}
			}

			if (compact) {
				compactTasks();
			}
		}

	}

	// Task slots: [0] type (-1 = free), [1] phase, [2] bubble index,
	// [3..6] start and end points, [7] duration, [9] distance, [10..14] trail progress.
	public void addTask(int[] spec) {
		int[] task;
		if (this.tasks[this.taskCount] == null) {
			task = new int[16];
			this.tasks[this.taskCount] = task;
		} else {
			task = this.tasks[this.taskCount];
		}

		// The slot stays marked free while it is filled and is set to its type only at the end.
		// spec holds type, bubble, start x and y, end x and y, and duration.
		task[0] = -1;
		switch (spec[0]) {
		case 0:
			task[2] = spec[1];
			task[3] = spec[2];
			task[4] = spec[3];
			task[5] = spec[4];
			task[6] = spec[5];
			task[7] = spec[6];
		}

		task[0] = spec[0];
		task[1] = 0;
		this.taskCount++;
	}

	private void compactTasks() {
		if (taskCount != 0) {
			int count = taskCount;
			int kept = 0;

			// Stable partition: active tasks keep their order at the front and freed arrays
			// follow, so every array is kept. Slots [A, free, B] become [A, B, free] with
			// taskCount 2.
			for (int read = 0; read < count; ++read) {
				if (tasks[read][0] != -1) {
					doneTasks[kept++] = tasks[read];
				}
			}

			taskCount = kept;

			for (int read = 0; read < count; ++read) {
				if (tasks[read][0] == -1) {
					doneTasks[kept++] = tasks[read];
				}
			}

			for (int k = 0; k < 20; ++k) {
				tasks[k] = doneTasks[k];
			}
		}
	}

	private void clearTasks() {
		for (int idx = 0; idx < 20; ++idx) {
			if (this.tasks[idx] != null) {
				this.tasks[idx][0] = -1;
			}
		}

		this.taskCount = 0;
	}

	private void openScreen(int screen) {
		if (screen == 0) {
			// Screen 0 is the results panel, 1 an info box with one choice and 2 a two-choice
			// restart box; onChildEvent tells them apart by kind.
			StatsPanel statsPanel = new StatsPanel(this, 0, 0);
			SystemControl.shutdownApp();
			SystemControl.setScreenLock(true, -1, 5);
			ScreenStack.setState(statsPanel);
		} else if (screen == 1) {
			ScreenStack.setState(new Widget(this, width >> 1, height / 3,
					Localization.get("T118"), Localization.get("T119"), new int[] { 104 }, 1));
		} else if (screen == 2) {
			ScreenStack.setState(new Widget(this, width >> 1, height / 3,
					Localization.get("T117"), Localization.get("T282"), new int[] { 14, 15 }, 2));
		}

	}

	public PuzzleBoard(int level) {
		this.level = level;
		this.firstVisit = true;
	}

	/**
	 * Reads the layout written by serialize: level, seconds and total as ints, then a count byte
	 * and one flag byte per bubble. firstVisit stays false, so no intro is shown.
	 */
	public PuzzleBoard(byte[] data) {
		ByteStream stream = new ByteStream(data);
		this.level = stream.readInt();
		this.seconds = stream.readInt();
		this.total = stream.readInt();
		int count = stream.readUnsignedByte();
		this.solved = new boolean[count];
		this.completed = new boolean[count];

		for (int idx = 0; idx < count; ++idx) {
			int flags = stream.readUnsignedByte();
			// Bit 0 of each flag holds solved and bit 1 holds completed.
			this.solved[idx] = (flags & 1) == 1;
			this.completed[idx] = (flags & 2) == 2;
		}

	}

	public byte[] serialize() {
		ByteStream stream = new ByteStream(512);
		stream.writeInt(this.level);
		stream.writeInt(this.seconds);
		stream.writeInt(this.total);
		int length = this.bubbleRects.length;
		// The count is written as one byte and read back unsigned.
		stream.writeByte((byte) length);

		for (int idx = 0; idx < length; ++idx) {
			int flags = 0;
			if (solved[idx]) {
				flags = 1;
			}

			if (completed[idx]) {
				flags |= 2;
			}

			stream.writeByte((byte) flags);
		}

		return stream.toByteArray();
	}

	@Override
	public void onPointerPressed(int x, int y) {
		pressedIndex = Renderer.findLargestOverlap(this.boxes, x, y);
		// Bubbles are tested only when no button (or button 0) is under the pointer.
		if (this.pressedIndex <= 0) {
			int hit = Renderer.findLargestOverlap(this.bubbleRects,
					this.pointerX, this.pointerY);
			if (hit >= 0 && !this.solved[hit]) {
				GameCore.vibrateIfEnabled();
				GameCore.playSound(0);
				int halfW = this.bubbleRects[hit][2]
						- this.bubbleRects[hit][0] >> 1;
				int halfH = this.bubbleRects[hit][3]
						- this.bubbleRects[hit][1] >> 1;
				addTask(new int[] {0,
						hit,
						this.bubbleRects[hit][0] + halfW,
						this.bubbleRects[hit][1] + halfH,
						this.boxes[3][0] + this.iconOffsets[hit][0] + halfW,
						this.boxes[3][1] + this.iconOffsets[hit][1] + halfH,
						1000 });
				// pressedIndex is cleared so the release does not trigger a button.
				this.solved[hit] = true;
				this.selected = -1;
				this.pressedIndex = -1;
				GameCore.playSound(10);
				this.total++;
			} else if (this.pressedIndex == 0) {
				GameCore.vibrateIfEnabled();
				GameCore.playSound(0);
			} else {
				this.total++;
			}
		}

		if (this.pressedIndex > 0) {
			GameCore.vibrateIfEnabled();
			GameCore.playSound(0);
		}

	}

	@Override
	public void onPointerReleased(int x, int y) {
		releasedIndex = Renderer.findLargestOverlap(this.boxes, x, y);
		// A button acts only if the pointer is released over the same box it was pressed on.
		if (this.releasedIndex != this.pressedIndex) {
			this.releasedIndex = -1;
		}

		if (this.releasedIndex == 0) {
			GameCore.openMainMenu();
		} else if (this.releasedIndex == 1) {
			openScreen(2);
		} else if (this.releasedIndex == 2) {
			// A hint starts only when none is running, and only if an unsolved bubble exists.
			if (this.flashTime == 0) {
				this.selected = findFirstUnsolved();
				if (this.selected >= 0) {
					this.flashTime = 5000;
					GameCore.playSound(11);
				}
			}
		}

		pressedIndex = -1;
	}

	@Override
	public void onChildEvent(Widget widget, int choice) {
		// Kind 0 is the results panel: the screen lock is released, then choice 0 resumes and
		// choice 1 resets and closes. Kind 2 resets only for choice 0.
		if (widget.kind == 0) {
			SystemControl.setScreenLock(false, -1, -1);
			if (choice == 0) {
				GameCore.resumeGame();
			} else if (choice == 1) {
				reset();
				ScreenStack.popState();
			}
		} else if (widget.kind == 1) {
			ScreenStack.popState();
		} else if (widget.kind == 2) {
			if (choice == 0) {
				reset();
			}

			ScreenStack.popState();
		}

	}
}
