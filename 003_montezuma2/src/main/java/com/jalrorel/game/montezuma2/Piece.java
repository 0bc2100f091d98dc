/*
 * Moves one game piece in pixel coordinates through a small state machine driven by update(dt),
 * called once per tick. Callers start motions with startMove, slideTo, startArc, waitFor or
 * beginRemove. An idle piece above row 7 falls on its own and stops on the floor at row 7 or on
 * the nearest piece below it in the same column, found in the shared others array. The static
 * tileSize and speedScale must be set before pieces are built, and isMoving reports any non-idle
 * state.
 */
package com.jalrorel.game.montezuma2;

public final class Piece {
    private int accel;
    public int cellX;
    public int cellY;
    /**
     * Column index posX / tileSize, used to match pieces in findBlockerIndex; set at construction
     * and when a horizontal move or an arc finishes.
     */
    private int column;
    public boolean ended;
    /**
     * Number of update calls skipped before any state logic runs.
     */
    private int delay;
    public int posX;
    public int posY;
    private int prevState;
    public int state;
    public int targetX;
    public int targetY;
    /**
     * Step direction signs for startMove; during an arc they hold the arc's end point instead.
     */
    private int dirX;
    private int dirY;
    /**
     * Shared array of pieces scanned for blockers; null slots and this piece itself are skipped.
     */
    private Piece[] others;
    private int startX;
    private int startY;
    public int waitTicks;
    public int stackIndex;
    /**
     * Countdown for states 4, 7 and 8, decremented once per update; the state ends when it drops
     * below zero, i.e. after timer + 1 updates.
     */
    private int timer;
    private int arcStarted;
    /**
     * Arc lengths and progress, in pixels scaled by 2^scaleShift (4096) so progress keeps
     * fractions.
     */
    private int totalLen;
    private int firstLegLen;
    private int elapsed;
    private int nextCellX;
    private int nextCellY;
    public int pendingAction;
    public boolean blocked;
    public static int tileSize;
    public static int speedScale;
    private int scaleShift = 12;
    /**
     * Per-tick movement caps: maxStep for commanded moves, maxStepFast for falling.
     */
    private int maxStep;
    private int maxStepFast;

    public Piece(int posX, int posY, int waitTicks, Piece[] others) {
        this.posX = posX;
        this.posY = posY;
        this.column = posX / tileSize;
        this.waitTicks = waitTicks;
        this.others = others;
        this.stackIndex = -1;
        this.accel = 0;
        this.maxStep = tileSize >> 1;
        if (Strings.debugMode) {
            this.maxStep <<= 1;
        }
        this.maxStepFast = this.maxStep;
        // maxStepFast keeps the base value and gains a quarter of the enlarged maxStep: tileSize
        // 32 gives 16, then maxStep 24 and maxStepFast 16 + 6 = 22.
        if (Game.levelType != 2) {
            this.maxStep += this.maxStep >> 1;
            this.maxStepFast += this.maxStep >> 2;
        }
        this.cellX = -1;
        this.prevState = this.state = 0;
    }

    /**
     * Returns the index of the other piece in the same column with the smallest posY not above
     * this one, or -1; pieces at posY 10000 or more are never found.
     */
    private int findBlockerIndex() {
        int n = this.others.length;
        int bestY = 10000;
        int idx = -1;
        for (int i = 0; i < n; ++i) {
            Piece p = this.others[i];
            if (p == this || p == null || p.column != this.column || p.posY < this.posY || p.posY >= bestY) continue;
            bestY = p.posY;
            idx = i;
        }
        return idx;
    }

    /**
     * After ticks + 1 updates, state 4 sets ended and returns the piece to idle.
     */
    public final void waitFor(int ticks) {
        this.state = 4;
        this.timer = ticks;
    }

    /**
     * Records the start before startMove; with state 3 set, startMove stores prevState 3, which
     * makes update send the piece back here on arrival.
     */
    public final void slideTo(int newX, int newY) {
        this.startX = this.posX;
        this.startY = this.posY;
        this.state = 3;
        this.startMove(newX, newY, 0);
    }

    /**
     * startX/startY are refreshed only when starting from idle, so a slide keeps the point slideTo
     * recorded; delay counts update calls, not time.
     */
    public final void startMove(int newX, int newY, int delay) {
        this.prevState = this.state;
        this.state = 2;
        if (this.prevState == 0) {
            this.startX = this.posX;
            this.startY = this.posY;
        }
        this.accel = 0;
        this.targetX = newX;
        this.targetY = newY;
        if (this.posX < this.targetX) {
            this.dirX = 1;
        } else if (this.posX > this.targetX) {
            this.dirX = -1;
        } else {
            this.dirX = 0;
        }
        if (this.posY < this.targetY) {
            this.dirY = 1;
        } else if (this.posY > this.targetY) {
            this.dirY = -1;
        } else {
            this.dirY = 0;
        }
        this.delay = delay;
    }

    /**
     * Two straight legs, first to (newX, newY), then to (mx, my), which is kept in dirX/dirY. Each
     * leg counts as at least tileSize long, both are scaled by 2^12, and totalLen is their sum.
     */
    public final void startArc(int newX, int newY, int mx, int my) {
        this.state = 6;
        this.startX = this.posX;
        this.startY = this.posY;
        this.targetX = newX;
        this.targetY = newY;
        this.dirX = mx;
        this.dirY = my;
        this.firstLegLen = MathUtil.sqrtInt((newX - this.posX) * (newX - this.posX) + (newY - this.posY) * (newY - this.posY));
        if (this.firstLegLen < tileSize) {
            this.firstLegLen = tileSize;
        }
        this.firstLegLen <<= this.scaleShift;
        this.totalLen = MathUtil.sqrtInt((mx - newX) * (mx - newX) + (my - newY) * (my - newY));
        if (this.totalLen < tileSize) {
            this.totalLen = tileSize;
        }
        this.totalLen = (this.totalLen <<= this.scaleShift) + this.firstLegLen;
        this.elapsed = 0;
        this.arcStarted = 0;
    }

    public final void update(long dt) {
        Piece other;
        int step;
        // The delay is checked before everything else, so a delayed piece neither moves nor falls.
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        int ts = tileSize;
        // A commanded move finishes the vertical leg first, then the horizontal one.
        if (this.state == 2) {
            if (this.posY != this.targetY) {
                // Outside level type 2 the step grows per tick: first maxStep/4, then +maxStep/2
                // each tick, capped at maxStep; with maxStep 24 the steps are 6, 18, 24, 24.
                if (Game.levelType != 2) {
                    if (this.accel == 0) {
                        this.accel = this.maxStep >> 2;
                    } else {
                        this.accel += this.maxStep >> 1;
                    }
                    step = this.accel;
                } else {
                    // accel carries 16 fractional bits (hence >> 16), and both its growth and the
                    // step are scaled by dt through MathUtil.fixedFromPermille.
                    this.accel += MathUtil.fixedFromPermille(speedScale * (int)dt, 1000);
                    step = this.accel >> 16;
                    step = MathUtil.fixedFromPermille(step * (int)dt, 1000);
                    step >>= 16;
                }
                // Debug mode always takes the full cap.
                if (step > this.maxStep || Strings.debugMode) {
                    step = this.maxStep;
                }
                this.posY = this.dirY > 0 ? this.posY + step : this.posY - step;
                // On overshoot the piece snaps onto the target and goes idle unless it still has to move horizontally.
                if (this.dirY > 0 && this.posY >= this.targetY) {
                    this.accel = 0;
                    this.posY = this.targetY;
                    this.state = this.posX == this.targetX ? 0 : 2;
                } else if (this.dirY < 0 && this.posY <= this.targetY) {
                    this.accel = 0;
                    this.posY = this.targetY;
                    this.state = this.posX == this.targetX ? 0 : 2;
                }
            } else if (this.posX != this.targetX) {
                if (Game.levelType != 2) {
                    if (this.accel == 0) {
                        this.accel = this.maxStep >> 2;
                    } else {
                        this.accel += this.maxStep >> 1;
                    }
                    step = this.accel;
                } else {
                    this.accel += MathUtil.fixedFromPermille(speedScale * (int)dt, 1000);
                    step = this.accel >> 16;
                    step = MathUtil.fixedFromPermille(step * (int)dt, 1000);
                    step >>= 16;
                }
                if (step > this.maxStep || Strings.debugMode) {
                    step = this.maxStep;
                }
                this.posX = this.dirX > 0 ? this.posX + step : this.posX - step;
                if (this.dirX > 0 && this.posX >= this.targetX) {
                    this.accel = 0;
                    this.posX = this.targetX;
                    // The outgoing leg of a slide leaves column unchanged.
                    if (this.prevState != 3) {
                        this.column = this.posX / tileSize;
                    }
                    this.state = 0;
                } else if (this.dirX < 0 && this.posX <= this.targetX) {
                    this.accel = 0;
                    this.posX = this.targetX;
                    if (this.prevState != 3) {
                        this.column = this.posX / tileSize;
                    }
                    this.state = 0;
                }
            } else {
                this.state = 0;
            }
            // a slide (state 3) moves back to its start once the target is reached
            if (this.state == 0 && this.prevState == 3) {
                // startMove then records prevState 0, so the return leg ends the slide instead of
                // bouncing again.
                this.startMove(this.startX, this.startY, 0);
            }
        } else if (this.state == 6) {
            // Progress grows by totalLen * dt / 1000 per update, so a whole arc takes about 1000
            // units of dt whatever its length; e.g. dt 20 needs about 50 updates.
            this.elapsed = (int)((long)this.elapsed + (long)this.totalLen * dt / 1000L);
            // On completion the piece snaps onto the end point and its column follows.
            if (this.elapsed >= this.totalLen) {
                this.posX = this.dirX;
                this.posY = this.dirY;
                this.column = this.posX / tileSize;
                this.state = 0;
            } else if (this.elapsed >= this.firstLegLen) {
                // The second leg starts from wherever the first leg left the piece, with
                // targetX/targetY reused for the end point.
                if (this.arcStarted == 0) {
                    this.arcStarted = 1;
                    this.startX = this.posX;
                    this.startY = this.posY;
                    this.targetX = this.dirX;
                    this.targetY = this.dirY;
                }
                this.posX = this.startX + (this.targetX - this.startX) * (this.elapsed - this.firstLegLen) / (this.totalLen - this.firstLegLen);
                this.posY = this.startY + (this.targetY - this.startY) * (this.elapsed - this.firstLegLen) / (this.totalLen - this.firstLegLen);
            } else {
                this.posX = this.startX + (this.targetX - this.startX) * this.elapsed / this.firstLegLen;
                this.posY = this.startY + (this.targetY - this.startY) * this.elapsed / this.firstLegLen;
            }
        } else if (this.state == 4) {
            --this.timer;
            if (this.timer < 0) {
                this.ended = true;
                this.state = 0;
            }
        } else if (this.state == 7) {
            --this.timer;
            if (this.timer < 0) {
                this.state = 0;
                this.waitTicks = 0;
            }
        } else if (this.state == 8) {
            // When the timer runs out the piece takes its new cell, clears pendingAction and plays
            // effect 5.
            --this.timer;
            if (this.timer < 0) {
                this.state = 0;
                this.cellX = this.nextCellX;
                this.cellY = this.nextCellY;
                this.pendingAction = 0;
                Game.playEffect(5);
            }
        } else if (this.state != 9 && this.posY / ts < 7) {
            // Falling uses maxStepFast with the same acceleration rules as commanded moves.
            if (this.state == 1) {
                int otherIdx = this.findBlockerIndex();
                if (Game.levelType != 2) {
                    if (this.accel == 0) {
                        this.accel = this.maxStepFast >> 2;
                    } else {
                        this.accel += this.maxStepFast >> 1;
                    }
                    step = this.accel;
                } else {
                    this.accel += MathUtil.fixedFromPermille(speedScale * (int)dt, 1000);
                    step = this.accel >> 16;
                    step = MathUtil.fixedFromPermille(step * (int)dt, 1000);
                    step >>= 16;
                }
                if (step > this.maxStepFast || Strings.debugMode) {
                    step = this.maxStepFast;
                }
                this.posY += step;
                // Reaching row 7 lands the piece exactly on ts * 7, e.g. 224 for tileSize 32.
                if (this.posY / ts >= 7) {
                    this.accel = 0;
                    this.posY = ts * 7;
                    this.state = 0;
                    Game.playEffect(8);
                } else if (otherIdx >= 0) {
                    other = this.others[otherIdx];
                    // A piece still wholly above the top (posY + ts < 0) stops when the piece
                    // below sits in row 0 and is not falling, so it cannot enter a full column.
                    if (this.posY + ts < 0 && other.posY / ts == 0 && other.state != 1) {
                        this.state = 0;
                        this.accel = 0;
                    } else if (other.state == 0) {
                        if (this.posY + ts >= other.posY) {
                            this.posY = ts * (other.posY / ts) - tileSize;
                            this.accel = 0;
                            this.state = 0;
                            Game.playEffect(8);
                        }
                    } else if (other.state == 2 || other.prevState == 3) {
                        if (other.targetY < other.posY) {
                            if (this.posY + ts >= other.targetY) {
                                this.posY = ts * (other.targetY / ts) - tileSize;
                                this.accel = 0;
                                this.state = 0;
                                Game.playEffect(8);
                            }
                        } else if (other.startY < other.posY) {
                            if (this.posY + ts >= other.startY) {
                                this.posY = ts * (other.startY / ts) - tileSize;
                                this.accel = 0;
                                this.state = 0;
                                Game.playEffect(8);
                            }
                        } else if (this.posY + ts >= other.posY) {
                            this.posY = ts * (this.posY / ts);
                            this.accel = 0;
                            this.state = 0;
                            Game.playEffect(8);
                        }
                    } else if (this.posY + ts >= other.posY) {
                        this.posY = other.posY - ts;
                        this.accel = other.accel;
                    }
                }
            } else if (this.state == 0) {
                this.accel = 0;
                int idx = this.findBlockerIndex();
                if (idx < 0) {
                    this.state = 1;
                } else {
                    other = this.others[idx];
                    if (other.state == 1 && other.posY - this.posY > tileSize) {
                        this.state = 1;
                    } else if (other.posY - this.posY > tileSize && other.posY > 0) {
                        this.state = 1;
                    }
                }
            }
        }
    }

    public final boolean isMoving() {
        return this.state != 0;
    }

    /**
     * The cell change happens 11 updates later, when state 8 runs out.
     */
    public final void beginRemove(int toCellX, int toCellY, int action) {
        this.state = 8;
        this.nextCellX = toCellX;
        this.nextCellY = toCellY;
        this.timer = 10;
    }
}
