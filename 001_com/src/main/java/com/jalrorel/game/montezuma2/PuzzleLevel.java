/*
 * A placement puzzle: tapping a piece in its slot starts a flight animation to its place on the
 * board, and only when the flight lands does the slot count as filled. Consecutive groups of
 * filled slots turn on looping effects, and the level is solved once every slot is filled. enter
 * loads images and hitboxes and fits them to the screen, onPaint advances the clock, the hint
 * timer and the flights, and onHide draws the scene. Flights live in a reusable pool of int arrays
 * run by addTask, updateTasks and compactTasks. serialize and the byte-array constructor save and
 * restore the level.
 */
package com.jalrorel.game.montezuma2;

public class PuzzleLevel extends BaseScreen
{
    /**
     * Flight records, each int[16]: [0] type (0 flight, -1 finished), [1] state (0 needs init, 1
     * running), [2] slot, [3..6] start and end centre x,y, [7] time divisor, [8] division
     * remainder, [9] path length, [10] piece progress, [11..14] trailing dot progress. Only the
     * first taskCount entries are live.
     */
    private int[][] tasks;
    private int[] currentTask;
    private int taskCount;
    /**
     * Scratch array of the same length as tasks, used by compactTasks to reorder entries.
     */
    private int[][] compactedTasks;
    private int tick;
    public GameImage2 background;
    /**
     * Animation frames use tick >> shift, so with 1 they advance every second tick.
     */
    private int shift;
    public int levelIndex;
    private int[][] slots;
    public int seconds;
    private int activeSlot;
    private int hintTimer;
    private final int hintDuration = 5000;
    /**
     * One flag per slot group; it becomes true once all of the group's slots are filled and stays
     * true until reset.
     */
    private boolean[] ready = new boolean[5];
    private int[][] pieceOffsets;
    private int[][] slotOffsets;
    /**
     * slotDone is set when a piece is tapped and its flight starts; slotFilled is set only when
     * that flight lands.
     */
    private boolean[] slotDone;
    private boolean[] slotFilled;
    private long frameTime;
    private boolean solved;
    public int selected2;
    private int moves;
    private long elapsedMs;
    public int progress;
    public int par;
    public String hintText;
    private boolean firstRun;
    private int[] arrowSize;
    /**
     * Per level, how many consecutive slots form each of the five groups; isUnlockable sums these
     * to find where a group starts.
     */
    private int[][] groupSizes = {{5, 4, 4, 4, 4},{4, 6, 5, 5, 5},{4, 4, 4, 4, 4},{3, 4, 4, 4, 5},{4, 4, 5, 5, 4}};
    private final int BACK_BUTTON_IMG = 1;
    private final int BUTTON_IMG = 2;
    private final int SLOT_HITBOX_BASE = 3;
    private final int SLOT_IMG = 8;
    private final int BOARD_IMG = 13;
    private final int ARROW_IMG = 14;
    private final int TILE_IMG = 16;
    private final int PIECE_IMG = 17;
    private int[] parTimes;
    
    /**
     * firstRun is true only here, so the level-4 intro in enter is skipped for a level restored
     * from bytes.
     */
    public PuzzleLevel(int level)
    {
        parTimes = new int[] {1000, 1000, 1000, 1000, 1000};
        shift = 1;
        this.levelIndex = level;
        this.firstRun = true;
    }

    public PuzzleLevel(byte[] data)
    {
        parTimes = new int[] {1000, 1000, 1000, 1000, 1000};
        shift = 1;
        DataBuffer buf = new DataBuffer(data);

        this.levelIndex = buf.readInt();
        this.seconds = buf.readInt();
        this.moves = buf.readInt();

        // The slot count is one unsigned byte, matching the byte written by serialize.
        int count = buf.readUnsignedByte();
        this.slotDone = new boolean[count];
        this.slotFilled = new boolean[count];

        for (int i = 0; i < count; ++i)
        {
            // Bit 1 means tapped and bit 2 means landed. Flights are not saved, so a slot counts
            // as tapped only if its piece had also landed; mask 1 (mid-flight) restores both flags
            // as false and the piece can be tapped again.
            int mask = buf.readUnsignedByte();
            this.slotDone[i] = (mask & 1) == 1 && (mask & 2) == 2;
            this.slotFilled[i] = (mask & 2) == 2;
        }
    }

    public byte[] serialize()
    {
        int i;
        DataBuffer buf = new DataBuffer(512);

        buf.writeInt(this.levelIndex);
        buf.writeInt(this.seconds);
        buf.writeInt(this.moves);

        // slots must already have been loaded by enter.
        int count = this.slots.length;
        buf.writeByte((byte) count);

        for (i = 0; i < count; ++i)
        {
            int mask = 0;
            if (this.slotDone[i]) mask |= 1;
            if (this.slotFilled[i]) mask |= 2;

            buf.writeByte((byte) mask);
        }

        return buf.toByteArray();
    }
    
    @Override
    public void init()
    {
        // Room for 20 flight animations at first, grown by addTask when full; finished arrays are
        // reused rather than reallocated.
        tasks = new int[20][];
        compactedTasks = new int[20][];
        buildHint();
        activate();
    }
    
    @Override
    public void enter()
    {
        TileMapRenderer.unloadLevel();

        if (background == null) {
            // Loaded only once; loadImage returns null on failure, so the next enter tries again.
            // "Big" images are used when margin is at least 12, and the file number is levelIndex
            // + 1.
            background = loadImage("/img" + (LayoutConfig.margin >= 12 ? "Big" : "") + "/bl" + Integer.toString((levelIndex + 1)) + ".png");
        }

        TileMapRenderer.loadLevel("/g.l", 6);

        // Hitboxes are read and adjusted only on the first enter. Each rect is [left, top, right,
        // bottom]; tiles[0] is the back button, [1] the button that opens the reset dialog, [2]
        // the hint button and [3] the board.
        if (tiles == null)
        {
            tiles = TileMapRenderer.readHitboxes(0, GameSession.smallLayout);

	    if(LayoutConfig.margin == 12) 
	    {
	        if(GameCanvas.screenHeight < 590)
                {
		    // On short screens with margin 12, the three lower tiles move up; a height of 560
		    // gives 600 - 560 - 15 = 25 pixels.
		    int offset = (600 - GameCanvas.screenHeight) - 15;
		    tiles[1][1] -= offset;
		    tiles[1][3] -= offset;
		    tiles[2][1] -= offset;
		    tiles[2][3] -= offset;
		    tiles[3][1] -= offset;
		    tiles[3][3] -= offset;		
                }
	    }

            slots = TileMapRenderer.readHitboxes(PuzzleLevel.this.levelIndex + SLOT_HITBOX_BASE, GameSession.smallLayout);
        
	    if(LayoutConfig.margin == 12)
	    {
                if(GameCanvas.screenHeight < 600)
		{
		    int offset2;
		    // A slot whose bottom lies below the board's top is lifted to end 10 pixels above it;
		    // bottom 520 with board top 500 moves up 30, to 490.
		    for (int i = 0; i < slots.length; ++i)
		    {
			if (slots[i][3] > tiles[3][1])
			{
			    offset2 = slots[i][3] - tiles[3][1];
		            offset2 += 10;
			    slots[i][1] -= offset2;
			    slots[i][3] -= offset2;
		        }
		    }
		}
	    }
            
            // keep slots inside the screen width
            for(int i = 0; i < slots.length; i ++) {
                // A slot running past the right edge is shifted left to end 5 pixels inside; with
                // width 480 and right 500, t is 25 and right becomes 475.
                if(slots[i][2] > width) {
                    int t = slots[i][2] - (width - 5);
                    slots[i][0] -= t;
                    slots[i][2] -= t;
                }
            }
            
            // Group effect offsets and per-slot target offsets, both added to the board's top-left
            // when drawing or aiming flights.
            pieceOffsets = TileMapRenderer.readHitboxes(BOARD_IMG, 0);
            slotOffsets = TileMapRenderer.readHitboxes(SLOT_IMG + PuzzleLevel.this.levelIndex, 0);
            int[][] arrow = TileMapRenderer.readHitboxes(ARROW_IMG, 0);
            arrowSize = new int[2];
            // The first arrow rect's third and fourth values serve as the arrow's width and height
            // when it is centred above a slot.
            arrowSize[0] = arrow[0][2];
            arrowSize[1] = arrow[0][3];
        }

        activeSlot = -1;

        // Null only for a fresh level; the byte-array constructor has already sized these from
        // saved data.
        if (slotDone == null)
        {
            slotDone = new boolean[slots.length];
            slotFilled = new boolean[slots.length];
        }

        // A restored save may already have complete groups, so their effects are switched on here.
        refreshReady();
        TileMapRenderer.setBankZero(TILE_IMG);
        selected2 = -1;

        // On the first entry to level index 4, the hint arrow points at the first untapped slot
        // for 5000 ms and the intro dialog opens.
        if (PuzzleLevel.this.levelIndex == 4 && firstRun)
        {
            activeSlot = findFreeSlot();

            if (activeSlot >= 0)
            {
                hintTimer = 5000;
            }
            
            firstRun = false;
            openScreen(1);
        }
        
        GameSession.playMusic(5);
    }
    
    private GameImage2 loadImage(String name)
    {
        // Scales the image to the screen size; on any Throwable it unpauses the game and returns
        // null, which enter treats as not yet loaded.
        GameImage2 res = null;

        try
        {
            int[] image2 = MathUtil.scaleImage(GameImage2.createImage(name), width, height);
            res = GameImage2.createRGBImage(image2, width, height, false);
        }
        catch (Throwable th)
        {
            Gamelet.instance.setPaused(false);
        }

        return res;
    }
    
    @Override
    public void onHide()
    {
        int i, count;        
        // Draw order sets the layering: background, untapped pieces at their slots, hint arrow,
        // board, landed pieces, group effects, buttons, then flights on top.
        TileMapRenderer.drawImage(background, 0, 0, 0);
        count = slots.length;

        for (i = 0; i < count; ++i)
        {
            if (!slotDone[i]) {
                TileMapRenderer.animateFrameQuick(SLOT_IMG + levelIndex, i + 1, slots[i][0], slots[i][1]);
            }
        }
        
        if(activeSlot >= 0) {
            // Centres the arrow over the slot and sets it just above the slot's top; a slot
            // spanning 100 to 160 with a 20-wide arrow gives x = 120. Frames 1 to 4 cycle with
            // tick.
            int roundx = slots[activeSlot][0] + (slots[activeSlot][2] - slots[activeSlot][0] - arrowSize[0])/2;
            TileMapRenderer.animateFrame(ARROW_IMG, 1 + ((tick >> shift) & (4-1)), roundx, slots[activeSlot][1] - arrowSize[1]);
        }

        TileMapRenderer.animateFrame(BOARD_IMG, 1 + levelIndex, tiles[3][0], tiles[3][1]);
        
        for (i = 0; i < count; ++i) {
            if (slotFilled[i])
            {
                // Landed pieces are drawn at the board's origin, using the slot's frame.
                TileMapRenderer.animateFrame(SLOT_IMG + levelIndex, i + 1, tiles[3][0], tiles[3][1]);
            }
        }

        for (i = 0; i < 5; ++i) {
            if (ready[i])
            {
                // Each ready group shows an 11-frame loop, offset by its index so the groups stay
                // out of step.
                TileMapRenderer.animateFrame(PIECE_IMG, ((tick + i) >> shift) % 11, tiles[3][0]+pieceOffsets[i][0], tiles[3][1]+pieceOffsets[i][1]);
            }
        }

        TileMapRenderer.animateFrame(BACK_BUTTON_IMG, (selected == 0 ? 1 : 0), tiles[0][0], tiles[0][1]);
        TileMapRenderer.animateFrame(BUTTON_IMG, (selected == 1 ? 1 : 0), tiles[1][0], tiles[1][1]);
        // Frame 2 is drawn over this button in both states, as its icon.
        TileMapRenderer.animateFrame(BUTTON_IMG, 2, tiles[1][0], tiles[1][1]);
        i = (selected == 2 ? 1 : 0);

        // While a hint runs, the hint button shows frame 0 and has no frame-3 overlay; the overlay
        // appears only when hintTimer is 0.
        TileMapRenderer.animateFrame(BUTTON_IMG, (hintTimer > 0 ? 0 : i), tiles[2][0], tiles[2][1]);
        
        if (hintTimer == 0) {
            TileMapRenderer.animateFrame(BUTTON_IMG, 3, tiles[2][0], tiles[2][1]);
        }
        drawAnimations();
    }

    @Override
    public void onPaint()
    {
        // lastTimeMs serves as this frame's elapsed time for the clock, the hint timer and the
        // flights.
        frameTime = GameSession.lastTimeMs;
        int i;
        elapsedMs += frameTime;
        // At most one second is counted per frame and the rest carries over; a 2500 ms frame adds
        // one second and leaves 1500 for later frames.
        if (elapsedMs >= 1000)
        {
            elapsedMs -= 1000;
            if (!solved)
            {
                seconds++;
            }
        }

        if (hintTimer > 0)
        {
            hintTimer -= frameTime;

            if (hintTimer <= 0)
            {
                hintTimer = 0;
                activeSlot = -1;
            }
        }

        // Solving checks slotFilled, so the level completes when the last flight lands, not when
        // the last piece is tapped.
        if (!solved)
        {
            int count = slots.length;
            boolean allDone = true;

            for (i = 0; i < count; ++i)
            {
                if (!slotFilled[i]) {
                    allDone = false;
                    break;
                }
            }
            
            if (allDone)
            {
                selected2 = 0;
                solved = true;
                par = parTimes[levelIndex];
                // Progress is slots per move as a percentage; 20 slots in 25 moves gives 80.
                progress = (slots.length * 100) / moves;
                buildHint();
                GameSession.playSound(3);
                openScreen(0);
            }
        }

        updateTasks();

        // Key 6 from mapKeyCode returns to the main menu; any other key is dropped.
        if (focus != 0)
        {
            if (Gamelet.game.mapKeyCode(focus) == 6)
            {
                GameCanvas.setNextScreen((BaseScreen) GameSession.mainMenu);
            }

            focus = 0;
        }
        
        tick++;
    }
    
    private void buildHint()
    {
        hintText = MathUtil.formatMinutes(seconds);
    }

    /**
     * Returns the level to an unplayed state; live flights are discarded, so none lands after the
     * reset.
     */
    private void reset() {
        solved=false;
        seconds=0;
        int count = slots.length;
        for (int i = 0; i < count; ++i)
        {
            slotDone[i] = false;
            slotFilled[i] = false;
        }
        for (int i = 0; i < 5; ++i)
            ready[i] = false;
        hintTimer = 0;
        activeSlot = -1;
        moves = 0;
        clearTasks();
    }
    
    /**
     * Returns the first untapped slot in index order, or -1 once every piece is tapped.
     */
    private int findFreeSlot()
    {
        int count = slots.length;

        for (int i = 0; i < count; ++i)
        {
            if (!slotDone[i])
            {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Group slots are consecutive; for level 0 with sizes {5,4,4,4,4}, group 2 starts at 5 + 4 = 9
     * and covers slots 9 to 12.
     */
    private boolean isUnlockable(int group)
    {
        int offset = 0;
        for(int i = 0; i < group; i ++) {
            offset += groupSizes[levelIndex][i];
        }
        int count = groupSizes[levelIndex][group];
        for(int i = 0; i < count; i ++) {
            if( ! slotFilled[offset + i] )
                return false;
        }
        return true;
    }
    
    /**
     * Flags only go from false to true here; reset is what clears them.
     */
    private void refreshReady()
    {
        for (int i = 0; i < 5; ++i)
        {
            if (!ready[i]) {
                ready[i] = isUnlockable(i);
            }
        }
    }
    
    private void drawAnimations()
    {
        if(taskCount != 0)
        for(int i = 0; i < taskCount; i ++) {
            // Task coordinates are centres, so half the slot size is subtracted to draw from the
            // top-left.
            int[] t = tasks[i];
            switch(t[0]) {
                case 0:
                    int slot = t[2];
                    int srcx = slots[slot][2] - slots[slot][0], srcy = slots[slot][3] - slots[slot][1];
                    int offx = srcx>>1, offy = srcy>>1;

                    // trailing dots that have not arrived yet
                    for(int dot = 1; dot < 5; dot ++) {
                        // The four dots use t[11] to t[14]; each stops being drawn once its
                        // progress reaches the path length t[9].
                        if(t[9] != t[dot + 10]) {
                            // track position
                            int x = MathUtil.lerp(t[3], t[5], t[9], t[dot + 10]);
                            int y = MathUtil.lerp(t[4], t[6], t[9], t[dot + 10]);
                            TileMapRenderer.animateFrame(15, (tick>>shift)%3, x - offx, y - offy);
                        }
                    }

                    // moving piece
                    {
                        // track position
                        int x = MathUtil.lerp(t[3], t[5], t[9], t[10]);
                        int y = MathUtil.lerp(t[4], t[6], t[9], t[10]);
                        TileMapRenderer.animateFrameQuick(SLOT_IMG + levelIndex, t[2] + 1, x - offx, y - offy);
                        // arrival effect
                        if(t[10] == t[9])
                            TileMapRenderer.animateFrame(15, 3 + ((tick>>shift)&1), x - offx, y - offy);
                    }

                    break;
            }
        }
    }

    /**
     * Runs the frame after addTask, so movement starts the frame after that. t[9] is the
     * straight-line distance, so (0,0) to (30,40) gives 50.
     */
    private void initTask() {
        int[] t = currentTask;
        t[1] = 1;

        switch(t[0]) {
            case 0:
                t[9] = MathUtil.sqrt((t[5] - t[3]) * (t[5] - t[3]) + (t[6] - t[4]) * (t[6] - t[4]));
                t[8] = 0;
                for(int dot = 0; dot < 5; dot ++) {
                    t[dot + 10] = 0;
                }
                break;
        }
    }
    
    private void updateTask() {
        int[] t = currentTask;
        boolean complete = true;
        switch(t[0]) {
            case 0:
                    // compute difference
                    long total = frameTime * t[9] + t[8];
                    // The piece covers t[9] in t[7] ms: with t[9] 300, t[7] 1000 and a 16 ms
                    // frame, total is 4800, so it moves 4 and 800 carries to the next frame.
                    int change = (int) (total / t[7]);
                    t[8] = (int) (total % t[7]);

                    t[10] += change;
                    // Each dot gets a smaller share of the step, in integer steps: with change 25
                    // the dots gain 22, 19, 16 and 13; with change 4 they gain 4, 4, 3 and 3.
                    t[11] += change - change*12/100;
                    t[12] += change - change*24/100;
                    t[13] += change - change*36/100;
                    t[14] += change - change*48/100;

                    for(int dot = 0; dot < 5; dot ++) {
                        // Progress is clamped to the path length, and the flight completes only
                        // when the piece and all four dots have arrived.
                        if(t[dot + 10] >= t[9])
                            t[dot + 10] = t[9];
                        else complete = false;
                    }

                    // Marking the record finished lets compactTasks drop it; the slot becomes
                    // filled and the group effects are rechecked.
                    if(complete) {
                        t[0] = -1;
                        slotFilled[t[2]] = true;
                        refreshReady();
                    }
                break;
        }
    }
    
    private void updateTasks()
    {
        boolean clear = false;
        // Finished records are only noted during the loop and removed afterwards, so the array is
        // never reordered while it is being walked.
        if (taskCount != 0)
        {
            for (int i = 0; i < taskCount; ++i)
            {
                currentTask = tasks[i];
                if (currentTask[0] == -1)
                {
                    clear = true;
                }
                else if (currentTask[1] == 0)
                {
                    initTask();
                }
                else if (currentTask[1] == 1)
                {
                    updateTask();
                }
            }

            if (clear)
            {
                compactTasks();
            }
        }
    }
    
    public void addTask(int[] mask) {
        int[] t;
        // A full pool doubles, 20 to 40 for example, and compactedTasks is reallocated to match
        // because compactTasks copies every live entry through it.
        if(taskCount == tasks.length) {
            int[][] grown = new int[taskCount * 2][];
            System.arraycopy(tasks, 0, grown, 0, taskCount);
            tasks = grown;
            compactedTasks = new int[grown.length][];
        }
        // Arrays left past taskCount by compaction are reused here.
        if(tasks[taskCount] == null) {
            t = new int[16];
            tasks[taskCount] = t;
        } else {
            t = tasks[taskCount];
        }
        // mask is [type, slot, startX, startY, endX, endY, divisor], and only type 0 copies
        // fields. State 0 makes updateTasks call initTask on the next pass.
        t[0] = -1;
        switch(mask[0]) {
        case 0:
            t[2] = mask[1];
            t[3] = mask[2];
            t[4] = mask[3];
            t[5] = mask[4];
            t[6] = mask[5];
            t[7] = mask[6];
        }
        t[0] = mask[0];
        t[1] = 0;
        taskCount ++;
    }
    
    /**
     * Stable partition of the first taskCount entries, live records first and finished ones after,
     * so no array is lost; [A, done, B] becomes [A, B, done] with taskCount 2.
     */
    private void compactTasks() {
        if (taskCount != 0)
        {
            int next = 0;

            int capacity = this.taskCount;
            for (int i = 0; i < capacity; ++i)
            {
                if (tasks[i][0] != -1)
                {
                    compactedTasks[next++] = tasks[i];
                }
            }

            this.taskCount = next;

            for (int i = 0; i < capacity; ++i)
            {
                if (tasks[i][0] == -1)
                {
                    compactedTasks[next++] = tasks[i];
                }
            }

            for (int i = 0; i < capacity; ++i)
            {
                tasks[i] = compactedTasks[i];
            }
        }
    }
    
    private void clearTasks() {
        // Marks the first 20 stored records finished and empties the count; addTask and initTask
        // rewrite the fields a reused record needs.
        for (int i = 0; i < 20; i++)
            if (tasks[i] != null)
                tasks[i][0] = -1;
        taskCount = 0;
    }
    
    private void openScreen(int screenId)
    {
        // Screen 0 is the result screen with an ad refreshed and shown; 1 and 2 are dialogs placed
        // at half the width and a third of the height, whose last arguments match the styleType
        // values onEvent handles.
        if (screenId == 0) {
            ResultScreen screen = new ResultScreen(this, 0, 0);
            Bootstrap.refreshAds();
            Bootstrap.setAdVisible(true, -1, 5);
            GameCanvas.showState(screen);
        }
        else if (screenId == 1) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T118"), LocalizedStrings.get("T119"), new int[]{104}, 1));
        }
        else if (screenId == 2) {
            GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, LocalizedStrings.get("T117"), LocalizedStrings.get("T282"), new int[]{14, 15}, 2));
        }
    }
    
    @Override
    public void onPressAt(int x, int y)
    {
        // Buttons are tested first; slots are tested only when no tile or just tile 0 was hit, and
        // they use lastX and lastY rather than x and y.
        PuzzleLevel.this.selected = TileMapRenderer.findBestRect(tiles, x, y);
        if (PuzzleLevel.this.selected <= 0)
        {
            int slot = TileMapRenderer.findBestRect(slots, lastX, lastY);

            if (slot >= 0 && !slotDone[slot])
            {
                GameSession.vibrateIfEnabled();
                GameSession.playSound(0);

                int offx = (slots[slot][2] - slots[slot][0]) >> 1;
                int offy = (slots[slot][3] - slots[slot][1]) >> 1;
                // The flight runs from the slot's centre to its target centre on the board: board
                // origin plus slotOffsets plus half the slot size, with divisor 1000.
                int[] mask = new int[]{0, slot,
                        slots[slot][0] + offx, slots[slot][1] + offy,
                        tiles[3][0] + slotOffsets[slot][0] + offx, tiles[3][1] + slotOffsets[slot][1] + offy,
                        1000};

                addTask(mask);
                // Marking the slot tapped at once stops a second flight for the same piece;
                // clearing selected keeps a back button under it from firing on release.
                slotDone[slot] = true;
                activeSlot = -1;
                PuzzleLevel.this.selected = -1;
                GameSession.playSound(10);
                ++moves;
            }
            else if(PuzzleLevel.this.selected == 0)
            {
                GameSession.vibrateIfEnabled();
                GameSession.playSound(0);
            }
            else
            {
                // Taps on empty space or on an already tapped piece still count as moves and lower
                // progress.
                ++moves;
            }
        }
        
        if(PuzzleLevel.this.selected > 0) {
            GameSession.vibrateIfEnabled();
            GameSession.playSound(0);
        }
    }
    
    @Override
    public void onReleaseAt(int x, int y)
    {
        // An action runs only when the release lands on the same tile as the press.
        PuzzleLevel.this.hovered = TileMapRenderer.findBestRect(tiles, x, y);

        if (PuzzleLevel.this.hovered != PuzzleLevel.this.selected)
        {
            PuzzleLevel.this.hovered = -1;
        }

        if (PuzzleLevel.this.hovered == 0)
        {
            GameSession.openMainMenu();
        }
        else if (PuzzleLevel.this.hovered == 1)
        {
            openScreen(2);
        }
        else if (PuzzleLevel.this.hovered == 2 && hintTimer == 0)
        {
            // A hint starts only when none is running, pointing at the first untapped slot for
            // 5000 ms.
            activeSlot = PuzzleLevel.this.findFreeSlot();
            
            if (activeSlot >= 0)
            {
                hintTimer = 5000;
                GameSession.playSound(11);
            }
        }
        
        PuzzleLevel.this.selected = -1;
    }

    @Override
    public void onEvent(MenuItem2 widget, int data)
    {
        // Type 0 hides the ad shown with the result screen, then resumes (data 0) or resets and
        // returns (data 1); type 1 just returns; type 2 resets only for data 0 and returns either
        // way.
        int type = widget.styleType;
        if (type == 0)
        {
            Bootstrap.setAdVisible(false, -1, -1);
            
            if (data == 0)
            {
                GameSession.resumeGame();
            }
            else if (data == 1)
            {
                reset();
                GameCanvas.restorePreviousState();
            }
        }
        else if (type == 1)
        {
            GameCanvas.restorePreviousState();
        }
        else if (type == 2)
        {
            if (data == 0)
            {
                reset();
            }

            GameCanvas.restorePreviousState();
        }
    }

}
