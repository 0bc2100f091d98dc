/*
 * Animates one board tile in pixel coordinates through a per-frame update(dt) that acts on an
 * integer mode: 0 idle, 1 falling, 2 straight move, 6 two-leg path, 4, 7 and 8 countdowns, 9
 * frozen. Calls such as moveTo, startPath, startTimer, startDelayedTurn, stop and setIdle set the
 * mode and its parameters, and update advances that mode until it returns to 0. Pieces share one
 * neighbours array; an idle or falling piece scans it for the nearest piece below in its column to
 * decide whether to fall and where to land. The static tileSize must be set before any piece is
 * built, because the constructor divides by it.
 */
package com.jalrorel.game.montezuma2;

/**
  * Movable piece on the board. Its behaviour in update() depends
  * on the current mode.
  */
public class BoardPiece
{
    /**
     * Pixel size of one grid cell, shared by all pieces; rows and columns are a position divided
     * by tileSize, so it must be nonzero before construction.
     */
    public static int tileSize;
    /**
     * Acceleration rate, used only when GameSession.activeGame is 2; it is scaled by dt through
     * MathUtil.divFixed and added to accel.
     */
    public static int speed;
    public int posX;
    public int posY;

    /**
      * Target X of the current move.
      */
    public int targetX;

    /**
      * Target Y of the current move.
      */
    public int targetY;
    
    public int blockIndex;

    /**
      * Column of the piece (posX / tileSize).
      */
    private int column;

    /**
      * Horizontal movement direction (-1, 0 or 1); end X of a path in mode 6.
      */
    private int deltaX;
    /**
      * Vertical movement direction (-1, 0 or 1); end Y of a path in mode 6.
      */
    private int deltaY;

    /**
     * Cleared to 0 when a mode 8 countdown ends.
     */
    public int hold;

    /**
      * Set when the mode 4 timer runs out.
      */
    public boolean finished;

    public boolean moving;
    /**
     * Fractional bits (12) of the mode 6 distances, so pathSplit and totalDist are pixel lengths
     * times 4096.
     */
    private int shiftBits;

    /**
     * Per-update step cap for mode 2 moves, derived in the constructor.
     */
    private int maxStep;

    /**
     * Per-update step cap while falling in mode 1.
     */
    private int maxStepFast;

    /**
     * All pieces of the board, possibly including nulls and this piece itself; findNearestAhead
     * scans it for the piece below.
     */
    private BoardPiece neighbours[];

    /**
      * Current fall speed, accumulated on each update.
      */
    private int accel;

    /**
      * Number of updates to wait before a move starts.
      */
    private int delay;

    /**
     * Copied into facing when a mode 7 countdown ends.
     */
    public int turnTarget;

    public int facing;

    public int mode;

    /**
     * Mode before the last moveTo call; a value of 3 makes a finished mode 2 move head back to
     * startX, startY and leaves column unchanged at the far end.
     */
    private int prevMode;

    /**
     * Countdown in updates for modes 4, 7 and 8; it ends only once it drops below zero, so a value
     * of n lasts n + 1 updates (3 leaves 2, 1, 0, -1 and ends on the fourth).
     */
    private int timer;

    /**
     * -1 until a mode 8 countdown copies pendingX here.
     */
    public int queuedState;

    public int queuedY;

    /**
     * Start of the current mode 6 leg, and the return point of a mode 3 round trip.
     */
    private int startX;

    private int startY;

    /**
     * Held during a mode 8 countdown, then copied to queuedState and queuedY.
     */
    private int pendingX;

    private int pendingY;

    /**
     * Whole mode 6 path length in fixed point; pathSplit covers start to hold point and the
     * remainder covers hold point to end.
     */
    private int totalDist;

    private int pathSplit;

    /**
     * Mode 6 progress, in the same units as totalDist.
     */
    private int elapsed;

    /**
     * Set to 1 once the second leg of a mode 6 path has captured its start.
     */
    private int pathStarted;

    public BoardPiece(int posX, int posY, int facing, BoardPiece neighbours[])
    {
        shiftBits = 12;
        this.posX = posX;
        this.posY = posY;
        column = posX / tileSize;
        this.facing = facing;
        this.neighbours = neighbours;
        blockIndex = -1;
        accel = 0;
        maxStepFast = maxStep = tileSize >> 1;
        if(LocalizedStrings.vibrateOn)
            maxStep <<= 1;
        maxStepFast = maxStep;
        // Example with tileSize 32 and vibrateOn off: outside activeGame 2, maxStep grows from 16
        // to 24 and maxStepFast becomes 16 + (24 >> 2) = 22; in activeGame 2 both stay 16.
        if(GameSession.activeGame != 2)
        {
            maxStep += maxStep >> 1;
            maxStepFast = maxStepFast + (maxStep >> 2);
        }
        queuedState = -1;
        mode = 0;
        prevMode = mode;
    }

    /**
     * dt is elapsed milliseconds; only the activeGame 2 accelerations and the mode 6 progress use
     * it, while countdowns and delay count whole updates.
     */
    public void update(long dt)
    {
        // A start delay set by moveTo uses up whole updates before any mode runs.
        if(delay > 0)
        {
            delay--;
            return;
        }
        int tileSize2 = tileSize;
        // Straight move: the vertical leg is finished first, then the horizontal one.
        if(mode == 2)
        {
            int nextX = posX;
            if(posY != targetY)
            {
                int step = 0;
                // Outside activeGame 2 the step grows per update whatever dt is: with maxStep 24
                // it goes 6, 18, then 30, which is capped to 24.
                if(GameSession.activeGame != 2)
                {
                    if(accel == 0)
                        accel = maxStep >> 2;
                    else
                        accel += maxStep >> 1;
                    step = accel;
                } else
                {
                    // In activeGame 2, accel is a fixed-point speed built from speed and dt, and
                    // its integer part (accel >> 16) sets the step.
                    accel += MathUtil.divFixed(speed * (int)dt, 1000);
                    step = MathUtil.divFixed((accel >> 16) * (int)dt, 1000) >> 16;
                }
                if(step > maxStep || LocalizedStrings.vibrateOn)
                    step = maxStep;
                if(deltaY > 0)
                    posY += step;
                else
                    posY -= step;
                // An overshoot snaps onto the target and ends the vertical leg.
                if(deltaY > 0 && posY >= targetY)
                {
                    accel = 0;
                    posY = targetY;
                    // Without a horizontal leg the move ends here; otherwise the next update
                    // starts moving along X.
                    if(posX == targetX)
                        mode = 0;
                } else
                if(deltaY < 0 && posY <= targetY)
                {
                    accel = 0;
                    posY = targetY;
                    if(posX == targetX)
                        mode = 0;
                }
            } else
            if(nextX != targetX)
            {
                int step = 0;
                if(GameSession.activeGame != 2)
                {
                    if(accel == 0)
                        accel = maxStep >> 2;
                    else
                        accel += maxStep >> 1;
                    step = accel;
                } else
                {
                    accel += MathUtil.divFixed(speed * (int)dt, 1000);
                    step = MathUtil.divFixed((accel >> 16) * (int)dt, 1000) >> 16;
                }
                if(step > maxStep || LocalizedStrings.vibrateOn)
                    step = maxStep;
                if(deltaX > 0)
                    posX += step;
                else
                    posX -= step;
                if(deltaX > 0 && posX >= targetX)
                {
                    accel = 0;
                    posX = targetX;
                    // At the far end of a mode 3 round trip column keeps its old value, since the
                    // piece is about to turn back.
                    if(prevMode != 3)
                        column = posX / tileSize;
                    mode = 0;
                } else
                if(deltaX < 0 && posX <= targetX)
                {
                    accel = 0;
                    posX = targetX;
                    if(prevMode != 3)
                        column = posX / tileSize;
                    mode = 0;
                }
            } else
            {
                mode = 0;
            }
            // A round trip turns around here: moveTo now records prevMode 0, so the return leg
            // updates column when it arrives.
            if(mode == 0 && prevMode == 3)
                moveTo(startX, startY);
        } else
        if(mode == 6)
        {
            // elapsed grows by totalDist per 1000 ms of dt, so a path takes about one second
            // whatever its length; with pathSplit 131072, totalDist 393216 and dt 16, each update
            // adds 6291, which reaches the hold point after 21 updates and the end after 63.
            elapsed += (int)(((long)totalDist * dt) / 1000L);
            if(elapsed >= totalDist)
            {
                // Landing exactly on the end point avoids interpolation rounding and refreshes
                // column.
                posX = deltaX;
                posY = deltaY;
                column = posX / tileSize;
                mode = 0;
            } else
            if(elapsed >= pathSplit)
            {
                // On entering the second leg, the current position becomes its start and the end
                // point becomes its target, so the motion continues from where the first leg
                // stopped.
                if(pathStarted == 0)
                {
                    pathStarted = 1;
                    startX = posX;
                    startY = posY;
                    targetX = deltaX;
                    targetY = deltaY;
                }
                posX = startX + ((elapsed - pathSplit) * (targetX - startX)) / (totalDist - pathSplit);
                posY = startY + ((elapsed - pathSplit) * (targetY - startY)) / (totalDist - pathSplit);
            } else
            {
                // First leg: linear interpolation from the start to the hold point over elapsed
                // values 0 to pathSplit.
                posX = startX + (elapsed * (targetX - startX)) / pathSplit;
                posY = startY + (elapsed * (targetY - startY)) / pathSplit;
            }
        } else
        if(mode == 4)
        {
            timer--;
            if(timer < 0)
            {
                finished = true;
                mode = 0;
            }
        } else
        if(mode == 7)
        {
            timer--;
            if(timer < 0)
            {
                mode = 0;
                facing = turnTarget;
            }
        } else
        if(mode == 8)
        {
            // After the countdown the pending values are published in queuedState and queuedY and
            // sound 5 plays.
            timer--;
            if(timer < 0)
            {
                mode = 0;
                queuedState = pendingX;
                queuedY = pendingY;
                hold = 0;
                GameSession.playSound(5);
            }
        } else
        if(mode != 9 && posY / tileSize2 < 7)
        {
            if(mode == 1)
            {
                // Index of the nearest piece at or below this one in the same column, or -1 when
                // there is none.
                int leftest = findNearestAhead();
                int delta = 0;
                // Same acceleration as in mode 2, but capped by maxStepFast.
                if(GameSession.activeGame != 2)
                {
                    if(accel == 0)
                        accel = maxStepFast >> 2;
                    else
                        accel += maxStepFast >> 1;
                    delta = accel;
                } else
                {
                    accel += MathUtil.divFixed(speed * (int)dt, 1000);
                    delta = MathUtil.divFixed((accel >> 16) * (int)dt, 1000) >> 16;
                }
                if(delta > maxStepFast || LocalizedStrings.vibrateOn)
                    delta = maxStepFast;
                posY += delta;
                // Reaching row 7 snaps posY to 7 * tileSize and ends the fall.
                if(posY / tileSize2 >= 7)
                {
                    accel = 0;
                    posY = 7 * tileSize2;
                    mode = 0;
                    GameSession.playSound(8);
                } else
                if(leftest >= 0)
                {
                    BoardPiece pieceBelow = neighbours[leftest];
                    // While this piece is still wholly above the board and the piece below rests
                    // in row 0, it stops instead of falling onto the board.
                    if(posY + tileSize2 < 0 && pieceBelow.posY / tileSize2 == 0 && pieceBelow.mode != 1)
                    {
                        mode = 0;
                        accel = 0;
                    } else
                    if(pieceBelow.mode == 0)
                    {
                        // Landing on a resting piece puts this one in the row above it: with
                        // tileSize 32 and pieceBelow.posY 160, posY becomes 128.
                        if(posY + tileSize2 >= pieceBelow.posY)
                        {
                            posY = (pieceBelow.posY / tileSize2) * tileSize2 - tileSize;
                            accel = 0;
                            mode = 0;
                            GameSession.playSound(8);
                        }
                    } else
                    if(pieceBelow.mode == 2 || pieceBelow.prevMode == 3)
                    {
                        // When the piece below is moving, or returning from a round trip, this one
                        // lands above that piece's target if it is moving up, else above its start
                        // if the start lies higher, else it snaps to its own row.
                        if(pieceBelow.targetY < pieceBelow.posY)
                        {
                            if(posY + tileSize2 >= pieceBelow.targetY)
                            {
                                posY = (pieceBelow.targetY / tileSize2) * tileSize2 - tileSize;
                                accel = 0;
                                mode = 0;
                                GameSession.playSound(8);
                            }
                        } else
                        if(pieceBelow.startY < pieceBelow.posY)
                        {
                            if(posY + tileSize2 >= pieceBelow.startY)
                            {
                                posY = (pieceBelow.startY / tileSize2) * tileSize2 - tileSize;
                                accel = 0;
                                mode = 0;
                                GameSession.playSound(8);
                            }
                        } else
                        if(posY + tileSize2 >= pieceBelow.posY)
                        {
                            posY = (posY / tileSize2) * tileSize2;
                            accel = 0;
                            mode = 0;
                            GameSession.playSound(8);
                        }
                    } else
                    if(posY + tileSize2 >= pieceBelow.posY)
                    {
                        posY = pieceBelow.posY - tileSize2;
                        accel = pieceBelow.accel;
                    }
                }
            } else
            if(mode == 0)
            {
                // An idle piece starts falling when nothing is below it, or when the gap to the
                // piece below exceeds one tile and that piece is falling or has posY > 0; with
                // tileSize 32, posY 64 and a piece at 160, the gap of 96 starts a fall.
                accel = 0;
                int leftest = findNearestAhead();
                if(leftest < 0)
                {
                    mode = 1;
                } else
                {
                    BoardPiece pieceBelow = neighbours[leftest];
                    if(pieceBelow.mode == 1 && pieceBelow.posY - posY > tileSize)
                        mode = 1;
                    else
                    if(pieceBelow.posY - posY > tileSize && pieceBelow.posY > 0)
                        mode = 1;
                }
            }
        }
    }

    /**
     * Scans every neighbour in the same column, skipping nulls and this piece, for the smallest
     * posY not above this one; on equal posY the lower index wins, and 10000 bounds the first
     * comparison.
     */
    private int findNearestAhead()
    {
        int leftest = -1;
        int lowestY = 10000;
        int totalCount = neighbours.length;
        for(int i = 0; i < totalCount; i++)
        {
            BoardPiece b = neighbours[i];
            if(b != this && b != null && b.column == column && b.posY >= posY && b.posY < lowestY)
            {
                lowestY = b.posY;
                leftest = i;
            }
        }

        return leftest;
    }

    /**
     * Starts a straight mode 2 move after delay updates; the current position is saved as startX,
     * startY only when called from idle, so a start saved by moveToWithMode is kept, and deltaX
     * and deltaY keep just the sign of each offset.
     */
    public void moveTo(int targetX, int targetY, int delay)
    {
        prevMode = mode;
        mode = 2;
        if(prevMode == 0)
        {
            startX = posX;
            startY = posY;
        }
        accel = 0;
        this.targetX = targetX;
        this.targetY = targetY;
        if(posX < this.targetX)
            deltaX = 1;
        else
        if(posX > this.targetX)
            deltaX = -1;
        else
            deltaX = 0;
        if(posY < this.targetY)
            deltaY = 1;
        else
        if(posY > this.targetY)
            deltaY = -1;
        else
            deltaY = 0;
        this.delay = delay;
    }

    public void moveTo(int targetX, int targetY)
    {
        moveTo(targetX, targetY, 0);
    }

    /**
     * Saves the current position and sets mode 3, so moveTo records prevMode 3 and the piece goes
     * to the target and then comes back here.
     */
    public void moveToWithMode(int targetX, int targetY)
    {
        startX = posX;
        startY = posY;
        mode = 3;
        moveTo(targetX, targetY, 0);
    }

    public void startTimer(int timer)
    {
        mode = 4;
        this.timer = timer;
    }

    public void setFacing(int facing)
    {
        mode = 0;
        this.facing = facing;
    }

    /**
     * After delay + 1 updates, targetState and targetY are published in queuedState and queuedY.
     */
    public void startDelayedTurn(int targetState, int targetY, int delay)
    {
        mode = 8;
        pendingX = targetState;
        pendingY = targetY;
        timer = delay;
    }

    /**
     * Mode 9 freezes the piece: update neither moves it nor applies gravity.
     */
    public void stop()
    {
        mode = 9;
    }

    public void setIdle()
    {
        mode = 0;
    }

    /**
     * Each leg length is at least tileSize and carries shiftBits fractional bits; with tileSize
     * 32, legs of 20 and 64 pixels give pathSplit 32 << 12 = 131072 and totalDist 131072 + 262144
     * = 393216.
     */
    public void startPath(int holdX, int holdY, int endX, int endY)
    {
        mode = 6;
        startX = posX;
        startY = posY;
        targetX = holdX;
        targetY = holdY;
        deltaX = endX;
        deltaY = endY;
        int innerDist = MathUtil.sqrt((holdX - posX) * (holdX - posX) + (holdY - posY) * (holdY - posY));
        if(innerDist < tileSize)
            innerDist = tileSize;
        pathSplit = innerDist << shiftBits;
        int outerDist = MathUtil.sqrt((endX - holdX) * (endX - holdX) + (endY - holdY) * (endY - holdY));
        if(outerDist < tileSize)
            outerDist = tileSize;
        totalDist = (outerDist << shiftBits) + pathSplit;
        elapsed = 0;
        pathStarted = 0;
    }

    /**
     * True in every mode except 0, including the frozen mode 9.
     */
    public boolean isMoving()
    {
        return mode != 0;
    }

    public boolean isMovingTo()
    {
        return mode == 2;
    }
}
